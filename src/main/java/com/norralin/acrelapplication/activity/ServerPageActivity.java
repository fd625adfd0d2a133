/*
 * Hosts one server page per screen and exposes stored session values to it. Subclasses pass four
 * constructor values. onCreate sets the layout, binds views and runs initWebview, which reads the
 * page extra and menuId, installs clients that track pageUrl and swap in a local error page, then
 * loads firstUrl and adds the bridge. The bridge's getters compare the volatile pageUrl with
 * firstUrl before handing out stored values, and goToIn opens the detail screen with menuId
 * carried over. onDestroy blanks and tears down the WebView and leaves webView null.
 */
package com.norralin.acrelapplication.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

/**
 * A page of the server's versionURL2 folder in a WebView, with the bridge "android" its pages call:
 * the task list and the list and detail screens of work orders, repairs, defects and alarm-clearing
 * records. Each screen names its layout, the extra that carries its page, and the screen its page
 * opens (with the page's URL in detailExtra, in a Bundle with the menu id for "loadUrl").
 */
public abstract class ServerPageActivity extends BaseActivity {
    // Bound by each screen's ViewBinding.
    ViewGroup mLinearLayout;
    /**
     * Comes from the layout's binding; initWebview dereferences it, so binding must come first.
     */
    WebView webView;
    private String actionUrl;
    private String menuId;
    /**
     * The address loaded at start, which isAppPage uses as the reference for every later page.
     */
    String firstUrl;
    /**
     * Written on the UI thread by onPageStarted and read by bridge methods on the page's script
     * thread, hence volatile.
     */
    volatile String pageUrl;
    private final int layout;
    /**
     * Name of the intent extra holding the page path: "actionUrl" for list screens and "loadUrl"
     * for detail screens.
     */
    private final String pageExtra;
    /**
     * The screen goToIn starts; null makes goToIn do nothing.
     */
    private final Class<?> detail;
    /**
     * Key under which goToIn stores the clicked URL, read by the detail screen as its own
     * pageExtra.
     */
    private final String detailExtra;

    ServerPageActivity(int layout, String pageExtra, Class<?> detail, String detailExtra) {
        this.layout = layout;
        this.pageExtra = pageExtra;
        this.detail = detail;
        this.detailExtra = detailExtra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // Must run before initWebview, which uses webView and the bound container.
        ButterKnife.bind(this);
        initWebview();
    }

    public void initWebview() {
        actionUrl = getIntent().getStringExtra(pageExtra);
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
                // On M and later the request-based overload below handles failures, so returning
                // here avoids loading the error page a second time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure replaces the page; a failed image or script inside a
                // working page leaves it shown.
                if (request.isForMainFrame()) webView.loadUrl("file:///android_asset/devices/showError.html");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Turns on the crash reporter's script monitoring for this view on every progress
                // step.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, progress);
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        // Fixed at 100 so the system font-size setting does not rescale the page.
        setting.setTextZoom(100);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Consts.isDebug == 0) {
            String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL2", "");
            webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL + "/" + actionUrl);
        } else {
            // Debug builds read the page from the app's assets/devices folder instead of the
            // server.
            webView.loadUrl(firstUrl = "file:///android_asset/devices/" + actionUrl);
        }
        webView.addJavascriptInterface(bridge(), "android");
    }

    /** The object the page reaches as "android". */
    Object bridge() {
        return new WebAppInterface(this);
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
            // Loading an empty document ends the running page before the view is detached and
            // destroyed. Setting webView to null afterwards is what the subclasses' event handlers
            // check.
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
            // The back key steps through the page history first, and closes the screen only at the
            // first page.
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
     * Object behind window.android. Its methods run on the page's script thread, not the UI
     * thread.
     */
    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            // Returns "" whenever isAppPage rejects pageUrl against firstUrl; the other checked
            // getters follow the same rule.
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
            return ((MyApplication) getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            // lbsServiceId converted to text for the page.
            return String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
        }

        @JavascriptInterface
        public String getShowLastData() {
            // Answered for any page, without the isAppPage check.
            return (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
        }

        @JavascriptInterface
        public String getMenuId() {
            // The menuId extra this screen received, or null if it had none.
            return menuId;
        }

        @JavascriptInterface
        public void setSpItem(String key, String value) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            // Writes under whatever key the page names; a page that fails the check writes
            // nothing.
            SharedPreferencesUtils.setParam(mContext, key, value);
        }

        @JavascriptInterface
        public String getSpItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, key, "");
        }

        //打开详情页面
        @JavascriptInterface
        public void goToIn(String url) {
            // Screens built with a null detail, such as RushRepairIn, ignore the call.
            if (detail == null) return;
            Intent in = new Intent(mContext, detail);
            Bundle bundle = new Bundle();
            bundle.putString(detailExtra, url);
            // Forwarded so that the detail screen's getMenuId returns the same id.
            bundle.putString("menuId", menuId);
            in.putExtras(bundle);
            startActivity(in);
        }

        @JavascriptInterface
        public void callPhone(String phoneNum) {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
        }

        @JavascriptInterface
        public void goToMap(String lat, String lon, String address) {
            GoMapUtil.showMapGoOption(ServerPageActivity.this, lat, lon, address);
        }

        @JavascriptInterface
        public void goBack() {
            // Closes the whole screen, unlike the back key, which first steps back through the
            // page history.
            finish();
        }

        @JavascriptInterface
        public String postLanguage() {
            // Any language setting other than LANGUAGE_EN is reported as "zh".
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }

        @JavascriptInterface
        public void videoWatch(String subId) {
            // The page's id is passed to VideoActivity under "videoSubId".
            Intent in = new Intent(mContext, VideoActivity.class);
            in.putExtra("videoSubId", subId);
            startActivity(in);
        }
    }
}
