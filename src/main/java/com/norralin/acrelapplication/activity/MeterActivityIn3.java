/*
 * Hosts a WebView that shows location.html, either from a server address kept in shared
 * preferences or from bundled assets, and exposes an "android" JavaScript bridge to that page.
 * onCreate inflates the layout, binds mLinearLayout and webView, then initWebview installs the
 * clients and settings, loads the first URL and adds the bridge. The WebViewClient records each
 * started URL in pageUrl and replaces main-frame load failures with a bundled error page. Most
 * bridge getters compare pageUrl with firstUrl before handing out stored values such as the token
 * or user id. Lifecycle callbacks pass pause and resume to the WebView, and onDestroy tears it
 * down.
 */
package com.norralin.acrelapplication.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class MeterActivityIn3 extends BaseActivity {
    Context mContext;
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;
    private String firstUrl;
    /**
     * Written on the UI thread by onPageStarted but read by bridge methods, which WebView calls on
     * its own background thread, so volatile keeps the latest URL visible there.
     */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metermanage);
        // Must follow setContentView: the generated binding looks up container and webContainer
        // and throws if either is missing.
        ButterKnife.bind(this);
        mContext = this;
        initWebview();
    }

    public void initWebview() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Kept up to date so the bridge's page check sees the page that is currently
                // loading, not only the first one.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            /**
             * API 23 及以上加载出错时走此方法
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                //这里是处理从本地加载的htm显示到webView
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }

            /**
             * API 23以下加载出错时走此方法
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23+ the request-based overload's super call forwards main-frame errors
                // here, so this branch stays empty and the error page is loaded once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                } else {
                    //这里是处理从本地加载的htm显示到webView
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int newProgress) {
                // Turns on script error monitoring for this WebView on every progress update.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, newProgress);
            }

            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location access to the asking origin without remembering it (retain is
                // false), so the page can use geolocation with no prompt.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });

        WebSettings setting = webView.getSettings();
        setting.setGeolocationEnabled(true);
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        // A fixed 100% zoom keeps page text from scaling with the system font size.
        setting.setTextZoom(100);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setAllowFileAccess(true);
        // Local files may load, but script in a file URL cannot reach other file or web origins.
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);


        // When isDebug is 0 the URL is built from stored parts, e.g. BaseIpAddress "A" and
        // versionURL2 "B" give "A/B/location.html"; otherwise the bundled asset copy is used.
        // firstUrl keeps this starting URL for the bridge's page checks.
        if (Consts.isDebug==0){
            String ipStr = ((String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", ""));
            String H5_2versionURL = ((String) SharedPreferencesUtils.getParam(this, "versionURL2", ""));
            webView.loadUrl(firstUrl = ipStr +'/'+H5_2versionURL+ "/location.html");
        }else {
            webView.loadUrl(firstUrl = "file:///android_asset/devices/location.html");
        }

        // Page script reaches the methods below as the object named "android".
        webView.addJavascriptInterface(new WebAppInterface(this), "android");

    }

    public class WebAppInterface {
        private Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            // If isAppPage does not accept the current page against the first URL, the base URL is
            // withheld and an empty string is returned; the same check guards the token, IP
            // address and user id getters.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = ((String) SharedPreferencesUtils.getParam(MeterActivityIn3.this, "baseUrl", ""));
            return baseUrl;
        }

        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = ((String) SharedPreferencesUtils.getParam(MeterActivityIn3.this, "baidu_ak", ""));
            return baiduAK;
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return ((String) SharedPreferencesUtils.getParam(mContext, "accessToken", ""));
        }

        @JavascriptInterface
        public String getAppId(){
            // Unlike the gated getters, this and getServiceId answer for any page, reading fields
            // of the application object.
            return ((MyApplication) getApplicationContext()).appId;
        }
        @JavascriptInterface
        public String getServiceId(){
            // Converted with String.valueOf so script always receives text.
            return String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
        }


        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return ((String) SharedPreferencesUtils.getParam(mContext, "ipAddress", ""));
        }

        @JavascriptInterface
        public String getShowLastData() {
            // Returns the stored showLastData value with no page check.
            return ((String) SharedPreferencesUtils.getParam(mContext, "showLastData", ""));
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return ((String) SharedPreferencesUtils.getParam(mContext, "userId", ""));
        }

        @JavascriptInterface
        public void goBack() {
            // Lets the page close the activity itself.
            finish();
        }

        @JavascriptInterface
        public String postLanguage() {
            // Only LANGUAGE_EN yields "en"; any other language type is reported as "zh".
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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
            // Blanks the page and history and detaches the WebView from its container before
            // destroy; nulling the field makes a repeated call skip this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back first walks the WebView's history; with no history left the activity finishes
            // and the key still goes to the default handler.
            if (webView.canGoBack()) {
                webView.goBack();

                return true;
            }else {
                finish();
            }
        }
        // Otherwise fall through to the default system behavior
        return super.onKeyDown(keyCode, event);
    }

}
