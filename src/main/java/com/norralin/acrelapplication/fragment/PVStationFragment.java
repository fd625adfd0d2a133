/*
 * Hosts one web page of the app in a WebView and gives that page a JavaScript bridge named
 * android. initWebview builds the start URL from the saved base address, the saved H5 version path
 * and the actionUrl argument passed through newInstance. onResume and the refreshAlarm event bring
 * the view back to that URL, and refreshBadge calls the page's fillData. getBaseUrl, getBaiduAK,
 * getToken, getIpAddress, getUserid, getSpItem and setSpItem answer only while
 * WebPageUtil.isAppPage accepts pageUrl, which onPageStarted keeps current, against that URL. The
 * host activity must implement BottomNavigationListener, which the page drives to hide or show the
 * bottom bar.
 */
package com.norralin.acrelapplication.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.activity.AlarmWebViewActivity;
import com.norralin.acrelapplication.activity.ToDoListActivityIn;
import com.norralin.acrelapplication.activity.VideoActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.util.GoMapUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PVStationFragment extends Fragment {

    /**
     * Host activity cast in onAttach; the page reaches it through hideBottomTabBar and
     * showBottomTabBar.
     */
    private BottomNavigationListener bottomNavigationListener;
    @BindView(R.id.status_bar)
    View statusBar;

    @BindView(R.id.webContainer)
    WebView webView;
    private Unbinder unbinder;

    @BindView(R.id.container)
    LinearLayout mLinearLayout;

    private String menuId;
    private String actionUrl;
    private String menuName;
    private String firstUrl;
    /**
     * Written on the UI thread by onPageStarted and read by bridge methods, which WebView runs on
     * its own background thread; volatile makes each new page address visible there.
     */
    private volatile String pageUrl;
    /**
     * Set true for each new view in onCreateView and cleared at the end of the first onResume, so
     * that resume does not reload the page onViewCreated has just requested.
     */
    private boolean isFirstLoading; //是否是第一次加载fragment


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // This cast makes BottomNavigationListener a precondition for the host; a host without
            // it fails at attach, with a message naming the context.
            bottomNavigationListener = (BottomNavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomNavigationListener");
        }
    }

    private void showBottomNavigation() {
        // The listener is null only before onAttach has run, so calls made then are dropped.
        if (bottomNavigationListener != null) {
            bottomNavigationListener.showBottomNavigation();
        }
    }

    private void hideBottomNavigation() {
        if (bottomNavigationListener != null) {
            bottomNavigationListener.hideBottomNavigation();
        }
    }

    public interface BottomNavigationListener {
        void showBottomNavigation();

        void hideBottomNavigation();
    }

    public PVStationFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pv, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so each view lifetime holds one
        // registration; EventBus rejects registering the same object twice.
        EventBus.getDefault().register(this);

        isFirstLoading = true;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Kept as text for the bridge and the activities it starts; a bundle without the key
            // yields "0", because getInt defaults to 0.
            menuId = String.valueOf(bundle.getInt("menuId"));
            menuName = bundle.getString("menuName");
            actionUrl = bundle.getString("actionUrl");
        }

        //设置状态栏高度
        int height = QMUIStatusBarHelper.getStatusbarHeight(MyApplication.getMyApplication());
        // The cast holds only while statusBar's parent is a LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = height;// 控件的高强制设成状态栏高度
        statusBar.setLayoutParams(linearParams); //使设置好的布局参数应用到控件上

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after ButterKnife has bound webView in onCreateView, so the WebView is configured
        // and the start page requested once per created view.
        initWebview();
    }

    public void initWebview() {
        Consts.isDebug = 0;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the address of each page as it starts, including the local error page;
                // the bridge checks compare it with firstUrl.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later the overload below handles errors, so this one returns there to
                // avoid loading the error page a second time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                // 加载本地的错误提示页面
                webView.loadUrl("file:///android_asset/devices/showErrorFromAlarm.html");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself switches to the error page; a failed image or
                // script inside a working page leaves that page shown.
                if (request.isForMainFrame()) {
                    // 加载本地的错误提示页面
                    webView.loadUrl("file:///android_asset/devices/showErrorFromAlarm.html");
                }
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Turns on the crash-report library's JavaScript monitoring for this WebView at
                // each progress update.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, progress);
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        // Fixed at 100 percent, so the page text ignores the system font-size setting.
        setting.setTextZoom(100);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setJavaScriptCanOpenWindowsAutomatically(true); //支持JS打开新窗口
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Consts.isDebug == 0) {
            String ipStr = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "BaseIpAddress", "");
            String H5_4versionURL = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "versionURL4", "");

            // With base address A, version path V and actionUrl p.html, firstUrl becomes
            // A/V/p.html; the parts are joined with single slashes exactly as stored, so a
            // trailing slash in A gives a double slash.
            firstUrl = ipStr + "/" + H5_4versionURL + "/" + actionUrl;

        } else {
            firstUrl = "file:///android_asset/devices/" + actionUrl;
        }
        // firstUrl is the address that onResume, refreshAlarm and the bridge page checks all
        // compare against.
        webView.loadUrl(firstUrl);
        // Exposes WebAppInterface to page scripts as window.android, with the hosting activity as
        // its context.
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "android");
    }

    /**
     * Delivered on the main thread whatever thread posted the event, which the WebView calls below
     * need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent2(EventBusCarrier eventBusCarrier) {
        if (eventBusCarrier.getEventType().equals("refreshAlarm")) {
            // When the view is already on the start page it reloads to refresh the data; anywhere
            // else it goes back to the start page.
            if (webView.getUrl().equals(firstUrl)) {
                webView.reload();
            } else {
                webView.loadUrl(firstUrl);
            }

        }

        // Calls the page's own fillData function without reloading the page.
        if (eventBusCarrier.getEventType().equals("refreshBadge")) {
            webView.loadUrl("javascript:fillData()");
        }

    }

    /**
     * menuId must not be null, because putInt unboxes it.
     */
    public static PVStationFragment newInstance(Integer menuId, String menuName, String actionUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("menuId", menuId);
        bundle.putString("menuName", menuName);
        bundle.putString("actionUrl", actionUrl);
        PVStationFragment fragment = new PVStationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbind stops events from reaching handleEvent2 once webView has
        // been cleared.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        // Undoes the webView.onPause from onPause before any reload below starts.
        webView.onResume();

        super.onResume();

        if (!isFirstLoading) { //不是第一次进入，则刷新
            if (webView.getUrl().equals(firstUrl)) {
                webView.reload();
            } else {
                webView.loadUrl(firstUrl);
            }
        }
        isFirstLoading = false;


    }

    @Override
    public void onDestroy() {

        if (webView != null) {
            // Blanks the page and its history, then takes the view out of its parent before
            // destroy(), which expects a WebView that is no longer attached.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }


    public class WebAppInterface {
        private Context mContext;

        /**
         * Instantiate the interface and set the context
         *
         * @param c
         */
        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {//通过 window.android.getBaseUrl() 在js中调用此方法
            // Returns an empty string unless WebPageUtil.isAppPage accepts the current page
            // against firstUrl; the same guard opens getBaiduAK, getToken, getIpAddress,
            // getUserid, getSpItem and setSpItem.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = (String) SharedPreferencesUtils.getParam(mContext, "baseUrl", "");
            return baseUrl;
        }

        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String BAIDU_AK = (String) SharedPreferencesUtils.getParam(mContext, "baidu_ak", "");
            return BAIDU_AK;
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String token_cache = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            return token_cache;
        }

        @JavascriptInterface
        public String getAppId() {
            // Read from the application object; the cast requires the app's Application class to
            // be MyApplication.
            String appId = ((MyApplication) mContext.getApplicationContext()).appId;
            return appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            String serviceId = String.valueOf(((MyApplication) mContext.getApplicationContext()).lbsServiceId);
            return serviceId;
        }

        /**
         * 获取用户当前使用的ip
         *
         * @return
         */
        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
            return ipAddress;
        }

        @JavascriptInterface
        public String getShowLastData() {
            // Returns the stored text, or an empty string if nothing was saved.
            String showLastData = (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
            return showLastData;
        }

        @JavascriptInterface
        public void getAlarmNum(int alarmNum) {

            // The count travels as a boxed Integer on a showBadge event; because this posts from
            // the bridge thread, each subscriber's thread mode decides where it is handled.
            EventBusCarrier eventBusCarrier = new EventBusCarrier();
            eventBusCarrier.setEventType("showBadge");
            eventBusCarrier.setObject(alarmNum);
            EventBus.getDefault().post(eventBusCarrier);
        }

        /**
         * 菜单ID
         */
        @JavascriptInterface
        public String getMenuId() {
            // The menu id as text from onCreateView, or null if the fragment had no arguments.
            return menuId;
        }

        @JavascriptInterface
        public void goToWebActivity(String titleName, String loadUrl) {
            // Opens AlarmWebViewActivity with the title and address the page chose; this is the
            // fragment's startActivity, so the fragment must still be attached.
            Intent in = new Intent(mContext, AlarmWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("titleName", titleName);
            bundle.putString("loadUrl", loadUrl);
            bundle.putString("menuId", menuId); //将菜单id传入，供后续使用
            in.putExtras(bundle);
            startActivity(in);
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String userId = (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
            return userId;
        }


        @JavascriptInterface
        public void setSpItem(String key, String value) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            // Stores value under key in the same preferences that getSpItem reads.
            SharedPreferencesUtils.setParam(mContext, key, value);
        }

        @JavascriptInterface
        public String getSpItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            // A key that was never stored gives an empty string.
            String value = (String) SharedPreferencesUtils.getParam(mContext, key, "");
            return value;
        }


        @JavascriptInterface
        public void videoWatch(String subId) {
            // subId reaches VideoActivity as the videoSubId extra.
            Intent in = new Intent(getActivity(), VideoActivity.class);
            in.putExtra("videoSubId", subId);
            startActivity(in);
        }


        /**
         * 显示地图导航选项
         */
        @JavascriptInterface
        public void goToMap(String lat, String lon, String address) {
            GoMapUtil.showMapGoOption(getActivity(), lat, lon, address);
        }

        @JavascriptInterface
        public void callPhone(String phoneNum) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToIn() {
            Intent in = new Intent(mContext, ToDoListActivityIn.class);
            startActivity(in);
        }

        @JavascriptInterface
        public void hideBottomTabBar() {
            // Runs on the bridge thread and goes straight to the host's listener.
            hideBottomNavigation();

        }

        @JavascriptInterface
        public void showBottomTabBar() {
            showBottomNavigation();
        }

        @JavascriptInterface
        public String projectType() {
            return String.valueOf(Consts.projectType);
        }

        @JavascriptInterface
        public String postLanguage() {
            // Any language other than English is reported as zh.
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }


    }

}
