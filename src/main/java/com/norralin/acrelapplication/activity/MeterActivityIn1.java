/*
 * Shows a device-class H5 page in a WebView and lets that page call into the app through a bridge
 * object registered as "android". onCreate inflates the layout, binds the views and calls
 * initWebview, which installs the clients, applies the settings, loads the first page into
 * firstUrl and registers the bridge. onPageStarted keeps the current url in pageUrl, and the
 * bridge methods that return stored values check it against firstUrl before answering. An EventBus
 * event reloads the page, back presses walk the WebView history before closing, and onDestroy
 * tears down the WebView and clears all web storage.
 */
package com.norralin.acrelapplication.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 计量管理
 *
 * */
public class MeterActivityIn1 extends BaseActivity {

    /**
     * Parent layout of the WebView; onDestroy detaches the WebView from it before destroying it.
     */
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;
    Context mContext;
    /**
     * Exact url of the first page loaded by initWebview, kept so the bridge can compare later page
     * urls with it.
     */
    private String firstUrl;
    /**
     * Written on the UI thread in onPageStarted but read by bridge methods, which WebView calls on
     * another thread; volatile makes each new url visible to them.
     */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind so the bound views exist, and binding
        // must come before initWebview, which uses webView straight away.
        setContentView(R.layout.activity_metermanage);
        ButterKnife.bind(this);
        mContext = this;
        initWebview();
    }

    //EventBus管理H5的重新加載
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventBusCarrier carrier) {
        // Only the "refreshDeviceClass" event type reloads the page; other carriers are ignored.
        // ThreadMode.MAIN delivers on the UI thread, where WebView calls must run.
        if (carrier.getEventType().equals("refreshDeviceClass")) {
            webView.reload(); // 刷新当前页面
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebview() {
        //重写WebViewClient类加载数据
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the url before scripts on the new page can call the bridge, so the page
                // check compares against the page now loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 6.0及以上由另一个onReceivedError处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The newer overload below calls super, which passes main-frame errors on to
                    // this overload; returning on API 23 and later keeps the error page from being
                    // loaded twice.
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 这个方法在6.0才出现
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                //Bugly 监控js交互的webView已加载进度的方法
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // 这个方法是接受定位申请方法
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        //webView 的参数设置
        WebSettings setting = webView.getSettings();
        setting.setGeolocationEnabled(true);//允许定位
        setting.setJavaScriptEnabled(true);//支持Js
        // Wide viewport with overview mode fits the page to the screen width, and text zoom 100
        // keeps font size independent of the system font scale.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setTextZoom(100);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        //允许打开本地文件：type=file
        setting.setAllowFileAccess(true);

        // With isDebug 0 the page comes from a server path read from shared preferences: base B
        // and version V give B/V/deviceClass.html, with file urls barred from other origins; any
        // other value loads the bundled asset, with file urls allowed to reach other origins.
        if (Consts.isDebug == 0) {//线上
            setting.setAllowFileAccessFromFileURLs(false);
            setting.setAllowUniversalAccessFromFileURLs(false);
            String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL2", "");
            // The assignment inside the call stores exactly the url that is loaded, so the
            // bridge's page check uses the same string.
            webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL + "/deviceClass.html");
        } else {//线下
            setting.setAllowFileAccessFromFileURLs(true);
            setting.setAllowUniversalAccessFromFileURLs(true);
            webView.loadUrl(firstUrl = "file:///android_asset/devices/deviceClass.html");//本地html文件
        }
        // The bridge is visible to page scripts as window.android.
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView pauses and resumes with the activity so its page work stops while the screen
        // is hidden.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // An empty document is loaded first so the current page stops running before the view
            // is detached, cleared and destroyed; setting webView to null makes a repeated call
            // skip this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        //清除localStorage 缓存数据
        WebStorage.getInstance().deleteAllData();
        super.onDestroy();
    }

    //按返回键操作并且不退出Webview程序，否则退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back goes to the previous page and consumes the key; without it the
        // activity finishes and the key still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //Android和js交互
    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        //获取baseUrl
        @JavascriptInterface
        public String getBaseUrl() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = (String) SharedPreferencesUtils.getParam(MeterActivityIn1.this, "baseUrl", "");
            return baseUrl;
        }

        //百度地圖 ak
        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String) SharedPreferencesUtils.getParam(MeterActivityIn1.this, "baidu_ak", "");
            return baiduAK;
        }

        //获取token
        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String token = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            return token;
        }

        //获取appId
        @JavascriptInterface
        public String getAppId() {
            // appId is read from the application object, not from shared preferences, and is not
            // behind the page check.
            String appId = ((MyApplication) getApplicationContext()).appId;
            return appId;
        }

        //获取serviceId
        @JavascriptInterface
        public String getServiceId() {
            // lbsServiceId reaches the page as the text produced by String.valueOf.
            String serviceId = String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
            return serviceId;
        }

        //获取服务器地址
        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
            return ipAddress;
        }

        //获取是否显示最近数据的设置
        @JavascriptInterface
        public String getShowLastData() {
            String showLastData = (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
            return showLastData;
        }

        //获取userid
        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String userid = (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
            return userid;
        }

        //跳转到MeterActivityIn4
        @JavascriptInterface
        public void goToIn() {
            // Opens MeterActivityIn4 on top of this screen, which stays on the back stack.
            Intent in = new Intent(mContext, MeterActivityIn4.class);
            startActivity(in);
        }

        //跳转到MeterActivityIn5
        @JavascriptInterface
        public void goToIn2() {
            Intent in = new Intent(mContext, MeterActivityIn5.class);
            startActivity(in);
        }

        //返回键事件
        @JavascriptInterface
        public void goBack() {
            // Closes the activity at once, whatever the WebView history, unlike the back key.
            finish();
        }

        //刷新
        @JavascriptInterface
        public void refresh() {
            // reload must run on the UI thread while bridge calls arrive on another one, hence
            // runOnUiThread.
            runOnUiThread(() -> webView.reload());
        }

        //同步语言环境
        @JavascriptInterface
        public String postLanguage() {
            // Any language type other than English reports "zh".
            return MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN ?
                    "en" : "zh";
        }
    }
}
