/*
 * Hosts a WebView that shows the device-class page and gives it a JavaScript bridge named
 * "android". onCreate binds the views and calls initWebview, which installs the page and chrome
 * clients, sets up the WebView, picks the start URL from Consts.isDebug and stored preferences,
 * and registers WebAppInterface. The page-start callback records each loading URL in pageUrl. Most
 * bridge getters compare pageUrl with firstUrl through WebPageUtil.isAppPage before they return
 * stored values. The back key walks the WebView history before it closes the screen, and onDestroy
 * tears the WebView down.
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
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

public class MeterActivityIn5 extends BaseActivity {

    @BindView(R.id.webContainer)
    WebView webView;
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    Context mContext;
    private String firstUrl;
    /**
     * onPageStarted writes this on the UI thread, while bridge methods read it on the WebView's
     * own background thread; volatile makes the latest URL visible to them.
     */
    private volatile String pageUrl;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metermanage);
        ButterKnife.bind(this);
        mContext = this;
        initWebview();
    }
    public void initWebview(){
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The URL is recorded at every navigation start, so a bridge call made after a
                // redirect or a followed link is checked against the page now loading, not the
                // first one.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and above the request-based overload below receives errors, and its
                // super call forwards main-frame errors to this method, so returning here keeps
                // the error page from being loaded twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document swaps in the local error page; failed subresources
                // such as images or scripts leave the current page in place.
                if (request.isForMainFrame()){
                    // 在这里显示自定义错误页
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }

            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                //腾讯bugly获取js中的错误信息
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every requesting origin for this request only; the final
                // false means the grant is not remembered.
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

        // Script in pages loaded from file: URLs, such as the bundled error page, can neither read
        // other files nor reach other origins.
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        if(Consts.isDebug == 0){
            String ipStr = (String) SharedPreferencesUtils.getParam(this,"BaseIpAddress","");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this,"versionURL2","");
            webView.loadUrl(firstUrl = ipStr+"/"+H5_2versionURL+"/addDeviceClass.html");
        }else{
            webView.loadUrl(firstUrl = "file:///android_asset/devices/addDeviceClass.html");
        }


        // Page scripts call these methods as window.android.getToken() and the like; the same
        // instance serves every page the WebView loads, which is why the getters check pageUrl.
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's pausable work, such as animations and geolocation, together with
        // the activity; onResume reverses it.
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
            // Loading an empty document stops the current page first. The view is then removed
            // from mLinearLayout, because destroy() is meant to be called only after the WebView
            // has left the view hierarchy.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            // Nulling the field makes the null check above skip teardown if onDestroy runs again.
            webView = null;
        }
        super.onDestroy();
    }
    public class WebAppInterface {
        /**
         * Set to this activity at construction, so reads through mContext and through
         * MeterActivityIn5.this use the same preferences.
         */
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = (String) SharedPreferencesUtils.getParam(MeterActivityIn5.this,"baseUrl","");
            return baseUrl;
        }
        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String) SharedPreferencesUtils.getParam(MeterActivityIn5.this,"baidu_ak","");
            return baiduAK;
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext,"accessToken","");
        }
        @JavascriptInterface
        public String getAppId() {
            // Returns without the page check, as do getServiceId and getShowLastData, so any
            // loaded page can read these values.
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
        public void goBack(){
            // Closes the screen directly, without stepping back through the WebView history the
            // way the back key does.
            MeterActivityIn5.this.finish();
        }
        /**
         * 刷新
         */
        @JavascriptInterface
        public void refresh(){
            // Posts a carrier typed "refreshDeviceClass" on the default EventBus; registered
            // subscribers receive it according to their own thread mode, and nothing here waits
            // for them.
            EventBusCarrier eventBusCarrier = new EventBusCarrier();
            eventBusCarrier.setEventType("refreshDeviceClass");
            EventBus.getDefault().post(eventBusCarrier);
        }

        /**
         * 中英文切换
         */
        @JavascriptInterface
        public String postLanguage(){
            // Returns "en" only when the language type equals LANGUAGE_EN; every other setting
            // maps to "zh".
            return MultiLanguageUtil.getInstance().getLanguageType()== MultiLanguageUtil.LANGUAGE_EN ? "en" : "zh";
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and consumes the key. With no history left
        // it calls finish() and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回webView的上一页面
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
