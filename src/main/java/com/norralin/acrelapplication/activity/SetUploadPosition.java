/*
 * Hosts the bundled position-upload page in a WebView and gives its JavaScript access to app
 * preferences, and through them to MyLocationClient. The WebView setup matches the message page,
 * except that firstUrl is a fixed asset file. pageUrl follows each load, and most bridge calls
 * pass both values to WebPageUtil.isAppPage before touching preferences. When the page writes a
 * preference through setSPItem, changeTimerSchedule rereads alwaysUploadPosition and starts or
 * stops the shared location client to match.
 */
package com.norralin.acrelapplication.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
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
import com.norralin.acrelapplication.MyLocationClient;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.PermissionUtils;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.baidu.location.LocationClient;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * “位置上传”二级页面
 */
public class SetUploadPosition extends BaseActivity {
    @BindView(R.id.webContainer)
    WebView webView;
    private String actionUrl;
    private String firstUrl;
    /**
     * volatile because the WebView client writes this value and bridge methods read it on another
     * thread.
     */
    private volatile String pageUrl;
    @BindView(R.id.container)
    LinearLayout mLinearLayout;

    private QMUITipDialog tipDialog;
    private final int PERMISSION_CODE_CAMERA = 20;
    /**
     * Request code given to PermissionUtils when getLocation checks the two location permissions.
     */
    private final int PERMISSION_CODE_LOCATION = 21;
    /**
     * getLocation joins lat, lon and addr with ';' once located is true.
     */
    private String lat;
    private String lon;
    private String addr;
    private LocationClient mLocationClient;
    /**
     * getLocation resets this to false before it starts the client, and returns "-1" while it is
     * still false.
     */
    private boolean located=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setmsg);
        ButterKnife.bind(this);
        // Loading-style tip dialog whose text is the getLocation string resource.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.getLocation))
                .create();
        initWebview();
    }

    public void initWebview(){
        actionUrl=getIntent().getStringExtra("actionUrl");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Android 6.0 以下通过此方法捕获网页加载资源失败
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    return;
                // This overload has no frame information, so any failure it reports replaces the
                // whole page with the error asset.
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            // Only main-frame failures swap in the error page, so a failed sub-resource leaves the
            // page shown.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Android 6.0 以上 获取主机资源失败
                if(request.isForMainFrame())
                    webView.loadUrl("file:///android_asset/devices/showError.html");
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Turns on CrashReport's JavaScript monitoring for this view on every progress
                // step.
                CrashReport.setJavascriptMonitor(view, true);
                super.onProgressChanged(view, newProgress);
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        //将图片调整到适合webview的大小
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setTextZoom(100); //字体大小，默认100%
        setting.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口。
        setting.setDomStorageEnabled(true);//DOM storage API是HTML5提供的新特性，主要是localStorage/sessionStorage。
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据
        setting.setAllowFileAccess(true);//设置是否允许访问文件数据.
        //file协议页面不读文件、不跨源访问
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);

        // firstUrl is the bundled asset, so isAppPage compares loaded pages against this file URL.
        webView.loadUrl(firstUrl = "file:///android_asset/devices/UploadPosition.html");
        //开放android端方法给webview端
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    @Override
    public void onPause() {
        // Passes the activity lifecycle on to the WebView so page processing follows the
        // activity's visibility.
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
            // A blank document is loaded and the history cleared before removal and destroy.
            // Nulling webView makes this run only once.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history and consumes the key. On the first page it
            // finishes the activity and still passes the key to super.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }else{
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public class WebAppInterface {
        private Context mContext;
        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Each guarded getter returns the stored string, or "" when the key is missing or the page
         * fails isAppPage.
         */
        @JavascriptInterface
        public String getBaseUrl() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String basurl = (String) SharedPreferencesUtils.getParam(mContext,"baseUrl","");
            return basurl;
        }
        @JavascriptInterface
        public String getBaiduAK(){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String) SharedPreferencesUtils.getParam(mContext,"baidu_ak","");
            return baiduAK;
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
        }

        /**
         * getAppId and getServiceId read fields of the application object with no page check.
         */
        @JavascriptInterface
        public String getAppId(){
            return ((MyApplication)getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            return String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "ipAddress","");
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
        }

        @JavascriptInterface
        public void setSPItem(String key, String value) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            // Every accepted write rereads alwaysUploadPosition afterwards, so saving any key can
            // start or stop location uploads.
            SharedPreferencesUtils.setParam(mContext,key,value);
            changeTimerSchedule();
        }

        @JavascriptInterface
        public String getSPItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, key, "");
        }

        @JavascriptInterface
        public void removeSPItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            SharedPreferencesUtils.remove(mContext, key);
        }

        @JavascriptInterface
        public void goBack() {
            finish();
        }

        /**
         * Any language type other than LANGUAGE_EN, follow-system included, reports "zh".
         */
        @JavascriptInterface
        public String postLanguage() {
            //返回语言
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            }else {
                return "zh";
            }
        }

        //重新设置页面传递的位置上传回调间隔
        public void changeTimerSchedule(){
            // Without a JavascriptInterface annotation the page cannot call this directly, so it
            // runs only through setSPItem.
            String show = (String) SharedPreferencesUtils.getParam(mContext, "alwaysUploadPosition", "");
            // Only the exact string "true", or a null value, starts the client. For example,
            // "false" or "" takes this branch and stops it.
            if (show != null && !show.equals("true")) {//用户关闭状态，关闭上传
                // getInstance with the application context returns the shared client, which
                // outlives this activity.
                MyLocationClient.getInstance(getApplicationContext()).stop();
            } else {
                MyLocationClient.getInstance(getApplicationContext()).start();
            }
        }

        private void openNormalTick() {
        }

        /**
         * 权限检查，获取当前坐标位置
         */
        public String getLocation(){
            // Returns "lat;lon;addr" once located is true, "-1" when the permission branch runs
            // but located is still false, and "" when checkPermissionFirst returns false. Like
            // changeTimerSchedule, it has no JavascriptInterface annotation.
            located=false;
            final boolean requestNeed = PermissionUtils.checkPermissionFirst(mContext, PERMISSION_CODE_LOCATION, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            });
            if(requestNeed){
                mLocationClient.start();
                if(!located) return "-1";
                mLocationClient.stop();
                return lat+";"+lon+";"+addr;
            }else {
                mLocationClient.stop();
                return "";
            }
        }
    }
}
