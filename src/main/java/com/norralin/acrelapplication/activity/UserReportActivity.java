/*
 * Shows a report page in a WebView and connects it to the app through a JavaScript bridge. The
 * page address is built from stored host and version settings plus the "actionUrl" extra, and kept
 * as firstUrl. pageUrl follows every page that starts loading. The bridge object, exposed to
 * scripts as "android", hands out stored settings and credentials. Most of its getters first ask
 * WebPageUtil.isAppPage whether the current page, compared with firstUrl, is accepted.
 * "refreshData" bus events call a refresh function on the page, and the back key walks web history
 * before closing.
 */
package com.norralin.acrelapplication.activity;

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

public class UserReportActivity extends BaseActivity {

    @BindView(R.id.webContainer)
    WebView webView;
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    /**
     * Page path from the "actionUrl" intent extra, appended to the stored host and version folder.
     */
    private String actionUrl;
    private String  menuId;
    /**
     * Set once, when the first page is loaded, and used by the bridge as the reference for
     * isAppPage.
     */
    private String firstUrl;
    /**
     * Written on the UI thread by onPageStarted and read by bridge methods, which WebView calls on
     * its own background thread. volatile makes each new value visible there.
     */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userreport);
        ButterKnife.bind(this);
        initWebview();
    }
    /**
     * Maps the carrier's object text to a page refresh call. The first match wins, so "WaterDoor"
     * calls only refreshWaterData. Matching covers lower-case, capitalised and Chinese-character
     * forms, and an object that matches nothing is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent2(EventBusCarrier carrier) {
        if (carrier.getEventType().equals("refreshData")) {
            if(carrier.getObject()!=null){
                String type = String.valueOf(carrier.getObject());
                if (type.contains("water") || type.contains("Water") || type.contains("水")) {
                    webView.loadUrl("javascript:refreshWaterData()");

                } else if (type.contains("Smog") || type.contains("smog") || type.contains("烟")) {
                    webView.loadUrl("javascript:refreshSmogData()");

                } else if (type.contains("Door") || type.contains("door") || type.contains("门")) {
                    webView.loadUrl("javascript:refreshDoorData()");

                } else if (type.contains("Noise") || type.contains("noise") || type.contains("噪")) {
                    webView.loadUrl("javascript:refreshNoiseData()");

                }else if (type.contains("Light") || type.contains("light") || type.contains("灯")) {
                    webView.loadUrl("javascript:refreshLightData()");

                }

            }
        }
    }
    public void initWebview() {
        // Setting this shared flag to 0 makes the load below take the server-address branch.
        Consts.isDebug = 0;
        actionUrl = getIntent().getStringExtra("actionUrl");
         menuId = getIntent().getStringExtra("menuId");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and later, the request-based overload below handles errors, and its
                // super call forwards main-frame errors here. Returning stops the error page from
                // loading twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main page brings up the bundled error page; failed images or
                // scripts leave the page as it is.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Enables Bugly's JavaScript crash monitoring on the page each time loading
                // progress changes.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, progress);
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setTextZoom(100);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Asset pages such as the error page can be loaded, but script in file URLs gets no access
        // to other files or other origins.
        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        if (Consts.isDebug == 0) {
            String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL2", "");
            // For example, host "H", version folder "v2" and action "report.html" give
            // "H/v2/report.html", which is also stored in firstUrl.
            webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL + "/" + actionUrl);
        } else {
            webView.loadUrl(firstUrl = "file:///android_asset/devices/" + actionUrl);
        }
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    @Override
    public void onPause() {
        // Pausing the WebView with the activity stops its timers and scripts until onResume
        // resumes them.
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
            // The page is blanked and history cleared, and the view is removed from its container
            // before destroy. The null check then keeps this teardown from running twice.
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
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }else {
                // With no web history the activity finishes, and the key is still passed to super.
                this.finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * WebView和h5交互
     */
    public class WebAppInterface {

        private Context mContext;


        public WebAppInterface(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            // Pages that isAppPage rejects get an empty string instead of the stored base URL; the
            // other guarded getters behave the same way.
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
            String baiduAppKey = ((MyApplication) getApplicationContext()).appId;
            return baiduAppKey;
        }

        @JavascriptInterface
        public String getServiceId() {
            // The numeric service id held by MyApplication, returned as text.
            String baiduServiceId = String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
            return baiduServiceId;
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
            return ipAddress;
        }

        @JavascriptInterface
        public String getShowLastData() {
            String showLastData = (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
            return showLastData;
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String getUserid = (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
            return getUserid;
        }

        @JavascriptInterface
        public String getMenuId() {
            // Null when the "menuId" extra was not supplied.
            return menuId;
        }

        @JavascriptInterface
        public void setSpItem(String key, String value) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            SharedPreferencesUtils.setParam(mContext, key, value);
        }
        @JavascriptInterface
        public String getSpItem(String key) {
            // Returns "" both for rejected pages and for keys that have never been stored.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String item = (String) SharedPreferencesUtils.getParam(mContext, key, "");
            return item;
        }

        @JavascriptInterface
        public void goBack() {
            // Closes the whole activity rather than stepping back in web history.
            finish();
        }

        @JavascriptInterface
        public String postLanguage() {
            // "en" only for English; every other language reports "zh".
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }

        @JavascriptInterface
        public void videoWatch(String subId) {
            // Opens VideoActivity for the given subscription id, passed as the "videoSubId" extra.
            Intent in = new Intent(UserReportActivity.this, VideoActivity.class);
            in.putExtra("videoSubId", subId);
            startActivity(in);

        }
        @JavascriptInterface
        public void goToIn() {
            Intent in = new Intent(mContext, ToDoListActivityIn.class);
            startActivity(in);

        }
    }
}
