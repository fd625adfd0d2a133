/*
 * Shows one EMS web page in a WebView and links it to the rest of the app. initWebview builds the
 * page address from the stored BaseIpAddress and the actionUrl argument. reloadFirst brings the
 * view back to that address when a refreshAlarm event arrives, and again on every resume after the
 * first. The WebViewClient records each page's URL in pageUrl, and the nested bridge checks it
 * before handing stored values to JavaScript. The view is created in onCreateView, loaded in
 * onViewCreated, and torn down and nulled in onDestroyView, along with the EventBus registration.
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

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.activity.VideoActivity;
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
 * MainActivity's homeEMS / dataHome tab: the EMS page actionUrl under BaseIpAddress/fileVersion/v5/H5_5
 * (where EnergyForEMSActivity finds the EMS pages). Reloads like the alarm tab.
 */
public class HomeEMSFragment extends Fragment {
    /**
     * Null after onDestroyView; handleEvent2 checks for that before touching it.
     */
    private WebView webView;
    private LinearLayout mLinearLayout;
    /**
     * Kept as text, because the bridge's getMenuId hands it to JavaScript as a string.
     */
    private String menuId;
    private String actionUrl;
    /**
     * Start address built by initWebview; reloadFirst returns to it, and the bridge compares the
     * current page against it.
     */
    private String firstUrl;
    /**
     * URL of the page being loaded. It is written in onPageStarted on the main thread and read by
     * the bridge methods, which Android runs on a WebView background thread, so volatile makes the
     * latest write visible there.
     */
    private volatile String pageUrl;
    /**
     * True from onCreateView until the first onResume, so that resume does not reload the page
     * initWebview has just started loading.
     */
    private boolean isFirstLoading;

    /**
     * Packs the arguments that onCreateView reads back. menuId is unboxed by putInt, so a null
     * value throws NullPointerException here.
     */
    public static HomeEMSFragment newInstance(Integer menuId, String menuName, String actionUrl) {
        Bundle args = new Bundle();
        args.putInt("menuId", menuId);
        args.putString("menuName", menuName);
        args.putString("actionUrl", actionUrl);
        HomeEMSFragment fragment = new HomeEMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pv, container, false);
        webView = root.findViewById(R.id.webContainer);
        mLinearLayout = root.findViewById(R.id.container);
        // Registered here and unregistered in onDestroyView, so each view lifetime holds one
        // registration; greenrobot EventBus throws if the same object registers twice.
        EventBus.getDefault().register(this);
        isFirstLoading = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so menuId becomes "0" in that case; a value
            // of 12 becomes "12".
            menuId = String.valueOf(bundle.getInt("menuId"));
            actionUrl = bundle.getString("actionUrl");
        }
        View statusBar = root.findViewById(R.id.status_bar);
        // The cast needs status_bar to sit inside a LinearLayout in fragment_pv. The placeholder
        // gets the system status bar height so the page starts below the bar.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        linearParams.height = QMUIStatusBarHelper.getStatusbarHeight(MyApplication.getMyApplication());
        statusBar.setLayoutParams(linearParams);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has found webView and read actionUrl, and initWebview needs
        // both.
        initWebview();
    }

    public void initWebview() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated on each navigation, so later bridge calls are checked against the page
                // now loading rather than the previous one.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On Android M and later, the framework's request-based overload reaches this one
                // for main-frame errors through its super call. Returning here keeps the error
                // page from being loaded twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                view.loadUrl("file:///android_asset/devices/showErrorFromAlarm.html");
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document swaps in the error page; a failed image or script
                // leaves the page as it is.
                if (request.isForMainFrame()) view.loadUrl("file:///android_asset/devices/showErrorFromAlarm.html");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Called on every progress step, so Bugly's JavaScript monitoring is set again for
                // each page this view loads.
                CrashReport.setJavascriptMonitor(view, true);
                super.onProgressChanged(view, progress);
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        // Fixes text at 100% so the system font-size setting does not rescale the page.
        setting.setTextZoom(100);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        String ipStr = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "BaseIpAddress", "");
        // For example, BaseIpAddress B and actionUrl page.html give
        // B/fileVersion/v5/H5_5/page.html.
        firstUrl = ipStr + "/fileVersion/v5/H5_5/" + actionUrl;
        webView.loadUrl(firstUrl);
        // Exposed to page scripts as window.android, so a page calls, for example,
        // android.getToken().
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "android");
    }

    /**
     * Reloads in place when the view still shows firstUrl. After the user has moved to another
     * page inside the view, it navigates back to firstUrl instead, so a refresh always ends on the
     * start page.
     */
    private void reloadFirst() {
        if (firstUrl.equals(webView.getUrl())) {
            webView.reload();
        } else {
            webView.loadUrl(firstUrl);
        }
    }

    /**
     * Delivered on the main thread, as WebView calls require. refreshAlarm returns to the start
     * page, refreshBadge asks the loaded page to run its own fillData function, and any other
     * event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent2(EventBusCarrier carrier) {
        // Skips the event once onDestroyView has nulled the view.
        if (webView == null) return;
        if ("refreshAlarm".equals(carrier.getEventType())) {
            reloadFirst();
        } else if ("refreshBadge".equals(carrier.getEventType())) {
            webView.loadUrl("javascript:fillData()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's own processing while the fragment is not in the foreground.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
        // Every resume after the first reloads the start page, so coming back from another screen
        // shows it freshly loaded. The first resume follows the load in initWebview and is
        // skipped.
        if (!isFirstLoading) {
            reloadFirst();
        }
        isFirstLoading = false;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before teardown so no event is delivered while the view is being destroyed.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            // Loads an empty document and clears history so the old page is unloaded before the
            // view is destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            // Detached from its parent before destroy, as Android expects for a WebView that is
            // still in a layout.
            mLinearLayout.removeView(webView);
            webView.destroy();
            // Nulling it lets handleEvent2 see that the view is gone.
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Bridge methods run on the WebView's background thread. Guarded readers return an empty
     * string, and setSpItem does nothing, unless WebPageUtil.isAppPage accepts pageUrl against
     * firstUrl. getAppId, getServiceId, getShowLastData, getMenuId, getAlarmNum, videoWatch and
     * postLanguage skip that check.
     */
    public class WebAppInterface {
        /**
         * The hosting activity, taken from getActivity when initWebview ran.
         */
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "baseUrl", "");
        }

        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "baidu_ak", "");
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
        }

        @JavascriptInterface
        public String getAppId() {
            // Casts the application context, so the app's Application class must be MyApplication.
            return ((MyApplication) mContext.getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            return String.valueOf(((MyApplication) mContext.getApplicationContext()).lbsServiceId);
        }

        @JavascriptInterface
        public String getOperateBaseUrl() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            // Returns the same BaseIpAddress prefix that initWebview put in front of the page
            // path.
            return (String) SharedPreferencesUtils.getParam(mContext, "BaseIpAddress", "");
        }

        @JavascriptInterface
        public String getOperateToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            // Reads the same accessToken key as getToken.
            return (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
        }

        @JavascriptInterface
        public String getShowLastData() {
            return (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
        }

        @JavascriptInterface
        public String getMenuId() {
            return menuId;
        }

        @JavascriptInterface
        public void setSpItem(String key, String value) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            // The page picks both key and value, and the write lands in the same preferences the
            // native code reads.
            SharedPreferencesUtils.setParam(mContext, key, value);
        }

        @JavascriptInterface
        public String getSpItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            // A key that was never stored comes back as the empty default.
            return (String) SharedPreferencesUtils.getParam(mContext, key, "");
        }

        @JavascriptInterface
        public void getAlarmNum(int num) {
            EventBusCarrier event = new EventBusCarrier();
            event.setEventType("showBadge");
            event.setObject(num);
            EventBus.getDefault().post(event);
        }

        @JavascriptInterface
        public void videoWatch(String subId) {
            Intent in = new Intent(mContext, VideoActivity.class);
            in.putExtra("videoSubId", subId);
            // Uses the fragment's startActivity, so the fragment must still be attached when the
            // page calls this; otherwise Fragment throws IllegalStateException.
            startActivity(in);
        }

        @JavascriptInterface
        public String postLanguage() {
            // Any language setting other than English is reported as zh.
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }
    }
}
