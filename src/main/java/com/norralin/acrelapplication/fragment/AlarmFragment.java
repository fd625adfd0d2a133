/*
 * Shows one server-hosted web page inside a WebView and connects it to the app in both directions.
 * onCreateView reads the menu arguments and binds the views, and onViewCreated then builds the
 * page URL and loads it. The page calls back into the app through the "android" JavaScript object,
 * WebAppInterface, to read stored settings or open another screen. EventBus messages from
 * elsewhere in the app reload the page or make it refresh its badge data. The page is loaded again
 * on every resume except the first.
 */
package com.norralin.acrelapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.activity.AlarmWebViewActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The menu arguments and firstUrl are set up before any page loads, and every later reload goes
 * back to firstUrl.
 */
public class AlarmFragment extends Fragment {
    @BindView(R.id.status_bar)
    View statusBar;
    @BindView(R.id.webContainer)
    WebView webView;
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    private Unbinder unbinder;
    private String menuId;
    private String menuName;
    private String actionUrl;
    private String firstUrl;
    /**
     * Written on the UI thread in onPageStarted and read by the JavaScript bridge methods, which
     * the WebView calls on a background thread, so it is volatile.
     */
    private volatile String pageUrl;
    /**
     * Stays true until the first onResume, so the page that initWebview has just loaded is not
     * loaded a second time.
     */
    private boolean isFirstLoading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alarm, container, false);
        // Must run before statusBar is used below, because ButterKnife fills the @BindView fields
        // here.
        unbinder = ButterKnife.bind(this, root);
        // Paired with the unregister in onDestroyView, so events are only delivered while the view
        // exists.
        EventBus.getDefault().register(this);
        isFirstLoading = true;
        Bundle bundle = this.getArguments();//得到从Activity传来的数据
        if (bundle != null) {
            // getInt returns 0 when the key is missing, so menuId becomes "0". It stays null only
            // when there are no arguments at all.
            menuId = String.valueOf(bundle.getInt("menuId"));
            menuName = bundle.getString("menuName");
            actionUrl = bundle.getString("actionUrl");
        }
        // Sets the placeholder view to the system status bar height, so the page content starts
        // below the status bar.
        int height = QMUIStatusBarHelper.getStatusbarHeight(MyApplication.getMyApplication());
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        linearParams.height = height;
        statusBar.setLayoutParams(linearParams);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWebview();
    }

    //实例化WebSettings，实现对WebSetting的实例化；
    public void initWebview() {
        // With isDebug forced to 0, the check further down always takes the server branch.
        Consts.isDebug = 0;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the URL of every page that starts loading. The bridge methods compare it
                // with firstUrl before returning stored values.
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
                // On API 23 and above the WebResourceRequest overload below handles errors, so
                // this older callback only shows the error page on earlier versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                webView.loadUrl("file:///android_asset/devices/showErrorFromAlarm.html");
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page with the local error page, so a
                // failing image or script leaves the current page in place.
                if (webView != null && request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showErrorFromAlarm.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Runs on every progress change and turns on Bugly's JavaScript crash monitoring
                // for this WebView.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, i);
            }
        });

        WebSettings setting = webView.getSettings();
        //实现对的设置Setting的多种属性；
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true); // 关键点
        setting.setLoadWithOverviewMode(true);    // 关键点
        setting.setTextZoom(100); //字体缩放
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode( WebSettings.LOAD_DEFAULT);
        if(Consts.isDebug == 0){
            String ip = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "BaseIpAddress", "");
            String versionURL2 = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "versionURL2", "");
            // For example, ip "A", versionURL2 "B" and actionUrl "c.html" give "A/B/c.html".
            // Missing preferences become empty strings, which leaves a URL starting with "/".
            firstUrl = ip + "/" + versionURL2 + "/" + actionUrl;
        }else {
            firstUrl = "file:///android_asset/devices/" + actionUrl;
        }
        webView.loadUrl(firstUrl);
        // The page reaches WebAppInterface as the global "android" object, and getActivity()
        // supplies its Context.
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "android");
    }

    /**
     * 事件监听
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent2(EventBusCarrier mEventBusCarrier) {
        // "refreshAlarm" reloads the page when it is still on firstUrl, and otherwise goes back to
        // firstUrl.
        if (mEventBusCarrier.getEventType().equals("refreshAlarm")) {
            if (webView.getUrl().equals(firstUrl)) {
                webView.reload();
            } else {
                webView.loadUrl(firstUrl);
            }
        }
        if (mEventBusCarrier.getEventType().equals("refreshBadge")) {
            // "refreshBadge" runs the page's own fillData() JavaScript function without reloading
            // the page.
            webView.loadUrl("javascript:fillData()");
        }
    }

    /**
     * Use this factory to create the fragment. onCreateView reads back the three argument keys set
     * here.
     */
    public static AlarmFragment newInstance(Integer menuId, String menuName, String actionUrl) {
        Bundle args = new Bundle();
        // Unboxing menuId throws a NullPointerException if it is null.
        args.putInt("menuId", menuId);
        args.putString("menuName", menuName);
        args.putString("actionUrl", actionUrl);
        AlarmFragment alarmFragment = new AlarmFragment();
        alarmFragment.setArguments(args);
        return alarmFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Clears the bound fields, so webView is already null by the time onDestroy runs.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's own processing while the fragment is not visible.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
        // Every resume after the first shows fresh content, either by reloading firstUrl or by
        // going back to it from any page reached inside the WebView.
        if (!isFirstLoading) {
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
        // webView is null here once unbind in onDestroyView has cleared it, and this check covers
        // that case.
        if (webView != null) {
            // Loads an empty page and clears the history so the WebView holds no content before it
            // is detached and destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    //调用@JavascriptInterface方法的地方
    public class WebAppInterface {
        /**
         * The Activity passed in from initWebview. Preferences are read through it and the next
         * Activity is started from it.
         */
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * 获取baseUrl的方法
         * <p>Description:</p>
         * @return
         */
        @JavascriptInterface
        public String getBaseUrl() {
            // Like getIpAddress, getBaiduAK, getToken, getBaseUrl and getUserid, this returns an
            // empty string unless WebPageUtil.isAppPage accepts the current pageUrl against
            // firstUrl.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = (String) SharedPreferencesUtils.getParam(mContext, "baseUrl", "");
            return baseUrl;
        }
        /**
         * 获取baiduAK的方法
         * <p>Description:</p>
         * @return
         */
        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String) SharedPreferencesUtils.getParam(mContext, "baidu_ak", "");
            return baiduAK;
        }

        /**
         * 获取插件的token方法
         * <p>Description:</p>
         * @return
         */
        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String accessToken = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            return accessToken;
        }

        /**
         * 获取appId
         * <p>Description:</p>
         * @return
         */
        @JavascriptInterface
        public String getAppId() {
            // Not gated by isAppPage, as with getServiceId, getShowLastData, getMenuId and
            // postLanguage. The value comes from the MyApplication instance.
            String appId = ((MyApplication) mContext.getApplicationContext()).appId;
            return appId;
        }

        /**
         * 获取serviceId
         * <p>Description:</p>
         * @return
         */
        @JavascriptInterface
        public String getServiceId() {
            // lbsServiceId is turned into a string so the page receives text.
            String serviceId = String.valueOf(((MyApplication) mContext.getApplicationContext()).lbsServiceId);
            return serviceId;
        }

        /**
         * 获取Ip地址
         * <p>Description:</p>
         * @return
         */
        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
            return ipAddress;
        }


        /**
         * 显示最新实时数据的方法
         * <p>Description:</p>
         * @return
         */
        @JavascriptInterface
        public String getShowLastData() {
            String showLastData = (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
            return showLastData;
        }

        /**
         * 消息数量的提示
         * <p>Description:</p>
         * @param num
         */
        @JavascriptInterface
        public void getAlarmNum(int num) {
            // Passes the page's alarm count to the rest of the app as a "showBadge" event, with
            // the count as the event object.
            EventBusCarrier mEvent = new EventBusCarrier();
            mEvent.setEventType("showBadge");
            mEvent.setObject(num);
            EventBus.getDefault().post(mEvent);
        }

        /**
         * 在html中获取menuId的方法
         * <p>Description:</p>
         * @return
         */
        @JavascriptInterface
        public String getMenuId() {
            // Gives the page the same string built in onCreateView: a number such as "0", or null
            // when there were no arguments.
            return menuId;
        }

        /**
         * 页面跳转的地方
         * <p>Description:</p>
         * @param titleName
         * @param loadUrl
         */
        @JavascriptInterface
        public void goToWebActivity(String titleName, String loadUrl) {
            // Opens AlarmWebViewActivity with the page-supplied title and URL and adds this
            // fragment's menuId, using the Fragment's startActivity.
            Intent in = new Intent(mContext, AlarmWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("titleName", titleName);
            bundle.putString("loadUrl", loadUrl);
            bundle.putString("menuId", menuId);
            in.putExtras(bundle);
            startActivity(in);
        }
        /**
         * 返回userId
         * @return
         */
        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
        }

        @JavascriptInterface
        public String postLanguage() {
            int languageType = MultiLanguageUtil.getInstance().getLanguageType();
            // 1 表示英文
            if (languageType == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }
    }
}
