/*
 * Hosts a WebView that loads a page path passed in the "actionUrl" intent extra under a stored
 * base address, and gives it a JavaScript bridge named "android". initWebview sets the shared
 * Consts.isDebug to 0 and installs clients that record each loading URL and swap in a local error
 * page. It then sets up the WebView, loads the start URL and registers WebAppInterface. Bridge
 * getters gate stored values on WebPageUtil.isAppPage(pageUrl, firstUrl), and three bridge methods
 * open MeterActivityIn1 to MeterActivityIn3. onDestroy destroys the WebView and then clears the
 * app's web storage.
 */
package com.norralin.acrelapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class MeterManageActivity extends BaseActivity {

    /**
     * Relative page path from the launching intent, appended to the stored base address to form
     * firstUrl.
     */
    private String actionUrl;
    private String firstUrl;
    /**
     * Volatile because onPageStarted writes it on the UI thread while bridge methods read it on
     * the WebView's background thread.
     */
    private volatile String pageUrl;
    @BindView(R.id.webContainer)
    WebView webView;
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metermanage);
        ButterKnife.bind(this);
        mContext = this;
        initWebview();
    }
    public void initWebview(){
        // If the extra is missing this is null, and string concatenation then puts the text "null"
        // into the URL.
        actionUrl = getIntent().getStringExtra("actionUrl");
        // Writing 0 to this shared static selects the remote branch below. The value stays in
        // effect for every other screen that reads Consts.isDebug later, such as MeterActivityIn5.
        Consts.isDebug = 0;
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
                // On API 23 and above the request-based overload handles errors, and its super
                // call forwards main-frame ones here, so returning avoids loading the error page
                // twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource failures are ignored; only a failed main document is replaced by the
                // local error page.
                if (request.isForMainFrame()){
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }

            }
        });

        webView.setWebChromeClient(new WebChromeClient(){


            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to any origin for this request only, without remembering the
                // grant.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });

        WebSettings setting = webView.getSettings();

        //开启定位
        setting.setGeolocationEnabled(true);

        //支持Js交互
        setting.setJavaScriptEnabled(true);
        //自适应屏幕
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        //设置文字大小
        setting.setTextZoom(100);

        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        setting.setDomStorageEnabled(true);
        //加载缓存与网络
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置可以访问文件
        setting.setAllowFileAccess(true);

        // Script in file: pages, including the error page, can neither read other files nor reach
        // other origins.
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        if(Consts.isDebug == 0){
            String ipStr = (String) SharedPreferencesUtils.getParam(this,"BaseIpAddress","");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this,"versionURL2","");
            webView.loadUrl(firstUrl = ipStr+"/"+H5_2versionURL+"/"+actionUrl);
        }else{
            webView.loadUrl(firstUrl = "file:///android_asset/devices/selectedSubstation.html");
        }


        // Scripts call these methods as window.android.getToken() and the like; the same instance
        // serves every page loaded, hence the pageUrl checks.
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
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
            // Blanks the page before removing the view from mLinearLayout and destroying it, since
            // destroy() is meant for a WebView already out of the view hierarchy; nulling the
            // field stops a second teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        // WebStorage is a process-wide singleton, so this clears the JavaScript storage of every
        // origin for all WebViews in the app, not only this screen's.
        WebStorage.getInstance().deleteAllData();
        super.onDestroy();
    }
    /**
     * The gated getters return an empty string unless WebPageUtil.isAppPage accepts pageUrl
     * against firstUrl; otherwise they return the stored preference, defaulting to an empty
     * string.
     */
    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = (String) SharedPreferencesUtils.getParam(MeterManageActivity.this,"baseUrl","");
            return baseUrl;
        }
        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String) SharedPreferencesUtils.getParam(MeterManageActivity.this,"baidu_ak","");
            return baiduAK;
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext,"accessToken","");
        }
        @JavascriptInterface
        public String getAppId() {
            // Returned without the page check, like getServiceId and getShowLastData.
            return ((MyApplication) getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            return String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext,"ipAddress","");
        }

        @JavascriptInterface
        public String getShowLastData() {
            return (String) SharedPreferencesUtils.getParam(mContext,"showLastData","");
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext,"userId","");
        }

        @JavascriptInterface
        public void goToIn(){
            // Starts MeterActivityIn1 with no extras; this screen is not finished, so back returns
            // to it.
            Intent in = new Intent(mContext,MeterActivityIn1.class);
            startActivity(in);
        }
        @JavascriptInterface
        public void goToIn2(){
            Intent in = new Intent(mContext,MeterActivityIn2.class);
            startActivity(in);
        }
        @JavascriptInterface
        public void goToIn3(){
            Intent in = new Intent(mContext,MeterActivityIn3.class);
            startActivity(in);
        }
        @JavascriptInterface
        public void goBack(){
            // Closes this screen at once; the WebView's history is not consulted.
            MeterManageActivity.this.finish();
        }

        /**
         * 中英文切换
         */
        @JavascriptInterface
        public String postLanguage(){
            // Returns "en" only for LANGUAGE_EN; every other language type gives "zh".
            return MultiLanguageUtil.getInstance().getLanguageType()== MultiLanguageUtil.LANGUAGE_EN ? "en" : "zh";
        }
    }
}
