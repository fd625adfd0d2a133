/*
 * Hosts a web page for the alarm screen in a WebView and exposes a JavaScript bridge named
 * "android" to it. onCreate binds the views and calls initWebview, which reads the "loadUrl" and
 * "menuId" extras, installs the clients and settings, and loads either a server URL or a bundled
 * asset. The first loaded URL and the most recently started page URL are kept so the bridge can
 * hand stored credentials and addresses only when WebPageUtil.isAppPage accepts the current page.
 * The lifecycle overrides forward pause and resume to the WebView and tear it down on destroy.
 */
package com.norralin.acrelapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.norralin.acrelapplication.util.GoMapUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class AlarmWebViewActivityIn extends BaseActivity{
    @BindView(R.id.webContainer)
    WebView webView;

    @BindView(R.id.container)
    LinearLayout mLinearLayout;

    /**
     * Menu id returned to the page by getMenuId; set once in initWebview from the extra or the
     * stored "alarmMenuid" value.
     */
    private String menuId;
    /**
     * URL of the initial load, used by the bridge as the reference for WebPageUtil.isAppPage.
     */
    private String firstUrl;
    /**
     * Volatile because onPageStarted writes it on the UI thread while bridge methods read it on
     * the WebView's JavaScript thread.
     */
    private volatile String pageUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmweb);
        ButterKnife.bind(this);
        initWebview();
    }

    /**
     * Must run after ButterKnife.bind, since it uses the bound webView.
     */
    public void  initWebview(){
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("loadUrl");
        menuId = bundle.getString("menuId");
        // With no "menuId" extra, the stored value is used, or an empty string if none was saved.
        if(menuId == null){
            menuId = (String) SharedPreferencesUtils.getParam(this,"alarmMenuid","");
        }
        // Tracks each page start and swaps in the bundled error page when a main page load fails.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 on, the request-based overload below handles errors, so this legacy
                // callback does nothing there; on older devices any reported error shows the error
                // page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page, so a failed image or script leaves
                // the current page in place.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Re-enables the Bugly JavaScript monitor on each progress update, so it covers
                // each page loaded into this view.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, newProgress);
            }

        });

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        setting.setLoadWithOverviewMode(true);
        // Fixed at 100 percent so the system font-size setting does not rescale the page text.
        setting.setTextZoom(100);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        setting.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        setting.setCacheMode(WebSettings.LOAD_DEFAULT); //使用缓存模式
        ///判断是否加载测试文件还是在线文件
        if(Consts.isDebug==0){
            // Server URL is built as base address, version path and page, joined by slashes; for
            // example "A", "B" and "alarm.html" give "A/B/alarm.html".
            String ipStr = (String)SharedPreferencesUtils.getParam(this, "BaseIpAddress","");
            String H5_2versionURL = (String)SharedPreferencesUtils.getParam(this, "versionURL2","");
            webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL +"/"+ url);
        }else{
            // In debug builds the page comes from the app's bundled assets instead.
            webView.loadUrl(firstUrl = "file:///android_asset/devices/" + url);
        }
        webView.addJavascriptInterface(new WebAppInterface(this),"android");
    }


    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Loading an empty page first stops the current content before the view is detached
            // and destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            // Nulled so the check above skips teardown if onDestroy runs again.
            webView = null;
        }
        // Clears web storage for all origins, so DOM storage from these pages does not outlive the
        // screen.
        WebStorage.getInstance().deleteAllData();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the page history first; only with no history left does it close
            // the activity, then still passes the event on to the superclass.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Methods here are called from page JavaScript on a WebView thread, not the UI thread.
     */
    public class WebAppInterface{
        private Context mContext;

        public WebAppInterface(Context c){
            this.mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl(){
            // Returns an empty string unless the current page passes the app-page check against
            // the first URL; the other gated getters follow the same rule.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String)SharedPreferencesUtils.getParam(mContext, "baseUrl","");
        }

        @JavascriptInterface
        public String getBaiduAK(){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String)SharedPreferencesUtils.getParam(mContext, "baidu_ak","");
            return baiduAK;
        }

        @JavascriptInterface
        public String getToken(){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String)SharedPreferencesUtils.getParam(mContext, "accessToken","");
        }

        @JavascriptInterface
        public String getAppId(){
            // Not gated by the app-page check.
            return ((MyApplication)getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId(){
            return String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
        }
        @JavascriptInterface
        public String getMenuId(){
            return menuId;
        }

        @JavascriptInterface
        public String getIpAddress(){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String ipAddress = (String)SharedPreferencesUtils.getParam(mContext, "ipAddress","");
            return ipAddress;
        }

        @JavascriptInterface
        public String getUserid(){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String userId = (String)SharedPreferencesUtils.getParam(mContext, "userId","");
            return userId;
        }

        @JavascriptInterface
        public void goToMap(String lat, String lon, String address){
            GoMapUtil.showMapGoOption(AlarmWebViewActivityIn.this, lat, lon, address);
        }

        @JavascriptInterface
        public void callPhone(String phoneNum){
            // ACTION_DIAL opens the dialer with the number filled in; the user still has to place
            // the call.
            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            startActivity(call);
        }

        @JavascriptInterface
        public void goBack(){
            AlarmWebViewActivityIn.this.finish();
        }
        @JavascriptInterface
        public void videoWatch(String videoSubId) {
            // Opens VideoActivity, passing the page-supplied id as the "videoSubId" extra.
            Intent in = new Intent(AlarmWebViewActivityIn.this,VideoActivity.class);
            in.putExtra("videoSubId",videoSubId);
            startActivity(in);
        }

        @JavascriptInterface
        public String postLanguage(){
            int languageType = MultiLanguageUtil.getInstance().getLanguageType();
            // Any language type other than English is reported as "zh".
            return languageType == MultiLanguageUtil.LANGUAGE_EN?"en":"zh";
        }
    }
}
