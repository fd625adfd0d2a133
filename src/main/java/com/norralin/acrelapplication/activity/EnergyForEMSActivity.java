/*
 * Hosts a full-screen X5WebView that loads an H5 page named by the launching Intent's "actionUrl"
 * extra and gives it a JavaScript bridge named "android". onCreate binds the views and calls
 * initWebview. initWebview installs the clients, configures the settings, picks and loads the
 * start URL (kept in firstUrl) and registers WebAppInterface. onPageStarted keeps pageUrl current,
 * and most bridge getters check it against firstUrl through WebPageUtil.isAppPage before returning
 * stored preferences such as tokens or addresses. Pause and resume are forwarded to the web view,
 * destroy tears it down, and the back key walks the page history before closing the screen.
 */
package com.norralin.acrelapplication.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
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
import com.norralin.acrelapplication.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class EnergyForEMSActivity extends BaseActivity {
    @BindView(R.id.container)
    LinearLayout mLinearLayout;

    /**
     * Injected by ButterKnife from R.id.webContainer and set to null in onDestroy once it has been
     * released.
     */
    @BindView(R.id.webContainer)
    X5WebView webView;
    private String actionUrl, energyUrl, energyToken;
    private String menuId;
    /**
     * Start URL chosen in initWebview; each guarded bridge method passes it to
     * WebPageUtil.isAppPage together with pageUrl.
     */
    private String firstUrl;
    /**
     * URL of the page most recently started. onPageStarted writes it on the UI thread, and the
     * bridge methods read it; the web view may call those from another thread, so volatile makes
     * each new value visible to those reads.
     */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energysystem);
        ButterKnife.bind(this);
        initWebview();
    }

    private void initData() {

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "InlinedApi"})
    public void initWebview() {
        // isDebug is forced to 0 just before the branch below tests it, so the load source here
        // rests only on the version path.
        Consts.isDebug = 0;
        // A missing extra leaves the field null, and the string concatenation below then appends
        // the text "null".
        actionUrl = getIntent().getStringExtra("actionUrl");
        menuId = getIntent().getStringExtra("menuId");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records each main-page navigation as it starts, so the bridge guards compare
                // against the URL of the page now loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload below also receives errors and limits the
                // fallback to main-frame failures, so this legacy overload stops here instead of
                // loading the error page a second time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document swaps in the bundled error page; failed
                // sub-resources such as images or scripts leave the current page as it is.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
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
        //设置可加载文件
        setting.setAllowFileAccess(true);
        // File URLs may still be loaded, such as the asset error page, but script in a file page
        // can neither read other file URLs nor reach other origins.
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        // This version path is a fixed non-empty literal and isDebug is 0, so the condition below
        // holds and the server copy is the one loaded.
        String H5_5versionURL = "fileVersion/v5/H5_5";
        // Load the H5 pages from the server, otherwise fall back to the bundled assets
        if (Consts.isDebug == 0&& !TextUtils.isEmpty(H5_5versionURL)) {
            // Joins BaseIpAddress, the version path and actionUrl with slashes. For example, a
            // stored address B and actionUrl a.html give B/fileVersion/v5/H5_5/a.html, and an
            // unset address gives a URL that starts with the slash.
            String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            webView.loadUrl(firstUrl = ipStr + "/" + H5_5versionURL + "/" + actionUrl);
        } else {
            webView.loadUrl(firstUrl = "file:///android_asset/energy/" + actionUrl);
        }
        // Registers the bridge under the JavaScript name android, so page script calls these
        // methods as android.getToken() and so on.
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    /**
     * Methods that page script calls as window.android.*. Most read or write SharedPreferences
     * entries and first call WebPageUtil.isAppPage(pageUrl, firstUrl). When that check rejects the
     * current page, they return an empty string or skip the write. getAppId, getServiceId,
     * getMenuId, goBack and postLanguage return without that check.
     */
    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public String getBaseUrl() {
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
            String accessToken = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            return accessToken;
        }

        @JavascriptInterface
        public String getAppId() {
            return ((MyApplication) getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            return String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
        }

        @JavascriptInterface
        public String getOperateBaseUrl() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            // Returns the BaseIpAddress entry, the same host prefix that initWebview uses to build
            // the start URL.
            String baseIpAdress = (String) SharedPreferencesUtils.getParam(mContext, "BaseIpAddress", "");
            return baseIpAdress;
        }

        @JavascriptInterface
        public String getOperateToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String accessToken = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            return accessToken;
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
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
            // Stores the value under whatever key the page names, so a key the app itself uses has
            // its entry overwritten.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            SharedPreferencesUtils.setParam(mContext, key, value);
        }

        @JavascriptInterface
        public String getSpItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String res = (String) SharedPreferencesUtils.getParam(mContext, key, "");
            return res;
        }

        @JavascriptInterface
        public void goBack() {
            // Closes the activity; onDestroy then releases the web view.
            finish();
        }

        @JavascriptInterface
        public String postLanguage() {
            // Any language type other than LANGUAGE_EN is reported as "zh".
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }
    }

    @Override
    public void onPause() {
        // Forwards the activity's pause and resume to the web view so it pauses and resumes its
        // own processing with the screen.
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
            // Blanks the page and clears its history, then detaches the view from mLinearLayout
            // before destroying it, as a web view should be out of the view hierarchy when
            // destroyed. Nulling the field lets later null checks see it is gone.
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
            // Back first steps through the web history. At the first page it finishes the activity
            // and still passes the key on to super.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
