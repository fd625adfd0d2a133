/*
 * Shows an alarm page in a WebView and gives its JavaScript an object named android for reading
 * stored settings and starting other screens. initWebview takes loadUrl and menuId from the
 * intent, sets up error handling and web settings, then loads the page either from the stored
 * server address or from the app's assets. The first URL and the URL now loading are kept, so the
 * getters for base URL, token, IP address, user id and baidu_ak return an empty string unless
 * WebPageUtil.isAppPage accepts the current page. Back walks the web history before closing, and
 * onDestroy tears the WebView down and erases Web Storage.
 */
package com.norralin.acrelapplication.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class AlarmWebViewActivity extends BaseActivity {
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;
    /**
     * Passed to the page and to the next alarm screen; it falls back to the saved alarm menu id
     * when the intent has none.
     */
    private String menuId;
    /**
     * The URL given to the first loadUrl, used as the reference in WebPageUtil.isAppPage.
     */
    private String firstUrl;
    /**
     * Written on the UI thread by onPageStarted and read by bridge methods, which WebView calls on
     * a separate thread; volatile makes the latest value visible there.
     */
    private volatile String pageUrl;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmweb);
        ButterKnife.bind(this);

        initWebview();
    }



    @SuppressLint("JavascriptInterface")
    public void initWebview() {
        // The starting intent must carry extras; without them, bundle is null and this line
        // throws.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("loadUrl");
        menuId = bundle.getString("menuId");
        //未传入menuId时使用保存的报警菜单id
        if(menuId == null){
            menuId = (String) SharedPreferencesUtils.getParam(this, "alarmMenuid", "");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Tracks the page being loaded, for the bridge checks.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload below handles errors, so this older
                // callback shows the error page only on earlier systems.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document swaps in the error page; a failed image or
                // script leaves the page as it is.
                if(request.isForMainFrame()) {
                    // 在这里显示自定义错误页
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Turns on Bugly's JavaScript monitoring for this WebView; it is called again on
                // every progress change.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, newProgress);
            }
        });
        WebSettings setting = webView.getSettings();
        //打开js支持
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);//将图片调整到适合webview的大小
        setting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // Fixed at 100% so the system font size does not rescale the page text.
        setting.setTextZoom(100);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        //打开本地DOM存储
        setting.setDomStorageEnabled(true);
        //缓存模式 LOAD_DEFAULT: 根据cache-control决定是否从网络上取数据
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // When Consts.isDebug is 0 the page is loaded from ipStr/versionURL2/loadUrl: for example,
        // base A, version v and page p.html give A/v/p.html. Otherwise the page comes from the
        // bundled devices assets.
        if(Consts.isDebug == 0){
            String  ipStr = (String) SharedPreferencesUtils.getParam(AlarmWebViewActivity.this, "BaseIpAddress", "");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(AlarmWebViewActivity.this, "versionURL2", "");
            webView.loadUrl(firstUrl = ipStr+"/"+H5_2versionURL+"/"+url);
        }else{
            webView.loadUrl(firstUrl = "file:///android_asset/devices/"+url);
        }
        // Exposed to page scripts as window.android.
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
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
            // Blanks the page and history, then detaches the view from its parent before
            // destroying it, so no page keeps running after the activity ends.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Erases Web Storage for every origin in the app, not just for this page.
        WebStorage.getInstance().deleteAllData();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键 设定web页面返回
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            // Back first walks the web history; only at its start does it close the activity.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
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
            // Returns an empty string unless WebPageUtil.isAppPage accepts the current page
            // against the first URL; getBaiduAK, getToken, getIpAddress and getUserid apply the
            // same test.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = (String) SharedPreferencesUtils.getParam(mContext, "baseUrl", "");
            return baseUrl;
        }
        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String) SharedPreferencesUtils.getParam(mContext, "baidu_ak", "");
            return baiduAK;
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String token = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            return token;
        }

        @JavascriptInterface
        public String getAppId() {
            // Read from fields on the application object, not from preferences.
            String appId = ((MyApplication) getApplicationContext()).appId;
            return appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            String serviceId = String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
            return serviceId;
        }

        @JavascriptInterface
        public String getMenuId() {
            return menuId;
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
            return ipAddress;
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String userId = (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
            return userId;
        }

        //页面跳转
        @JavascriptInterface
        public void goToIn(String url) {
            // Opens the detail screen with the given URL and this screen's menuId; CLEAR_TOP
            // removes any activities above an existing instance of that screen.
            Intent in = new Intent(AlarmWebViewActivity.this, AlarmWebViewActivityIn.class);//跳转到详细
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("loadUrl",url);
            bundle.putString("menuId",menuId);
            in.putExtras(bundle);
            startActivity(in);
        }

        @JavascriptInterface
        public void goBack() {
            // Closes the whole activity, unlike the back key, which first tries the web history.
            finish();
        }

        @JavascriptInterface
        public void videoWatch(String videoSubId) {
            Intent in = new Intent(AlarmWebViewActivity.this, VideoActivity.class);
            in.putExtra("videoSubId",videoSubId);
            startActivity(in);
        }

        @JavascriptInterface//传给h5的用户语言类型
        public String postLanguage() {
            int languageType = MultiLanguageUtil.getInstance().getLanguageType();
            // English maps to en; every other language type gives zh.
            if(languageType==MultiLanguageUtil.LANGUAGE_EN){
                return "en";
            }
            return "zh";
        }
    }

}
