/*
 * Loads a server page in a WebView and exposes a JavaScript bridge named "android". Through it the
 * page reads the stored base URL, access token, user id, the current fSubid and the language, and
 * can close the activity. The address is built from the stored BaseIpAddress and versionURL2 plus
 * PAGE and kept in firstUrl. The client records each started URL in pageUrl, and the token, base
 * URL and user id getters return an empty string unless WebPageUtil.isAppPage accepts pageUrl
 * against firstUrl. Main-frame load errors replace the page with a bundled error page.
 */
package com.norralin.acrelapplication.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * EZVIZ authorisation page from App settings (EZAuth, no extras): the server page PAGE under
 * versionURL2 with the usual bridge, so the page can call the server with the user's token.
 */
public class EZAccessActivity extends BaseActivity {
    static final String PAGE = "ezAccess.html";
    @BindView(R.id.topbar_commonWeb)
    QMUITopBarLayout topBarLayout;
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;
    private String firstUrl;
    /**
     * Written on the UI thread in onPageStarted and read by the bridge methods, which the WebView
     * calls on a different thread; volatile makes the latest URL visible there.
     */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonweb);
        ButterKnife.bind(this);
        topBarLayout.setTitle(R.string.ezAccess_topbar);
        topBarLayout.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later the request-based overload below handles errors, and its super
                // call forwards main-frame errors to this method. Returning here keeps the error
                // page from loading twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main-frame load swaps in the error page; a failed image or script
                // inside a page that loaded leaves that page shown.
                if (request.isForMainFrame()) webView.loadUrl("file:///android_asset/devices/showError.html");
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setTextZoom(100);
        setting.setDomStorageEnabled(true);
        String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
        String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL2", "");
        // With BaseIpAddress A and versionURL2 B the page is A/B/ezAccess.html; firstUrl keeps
        // this value for the bridge's page checks.
        webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL + "/" + PAGE);
        // Page scripts reach these methods as window.android, for example
        // window.android.getToken().
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            // When the page now shown is not accepted by WebPageUtil.isAppPage against firstUrl,
            // an empty string is returned instead of the stored value; getToken and getUserid
            // follow the same rule.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "baseUrl", "");
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
        }

        @JavascriptInterface
        public String getfSubid() {
            // Returns whatever Consts.fSubid holds at the moment of the call, which may be null.
            return Consts.fSubid;
        }

        @JavascriptInterface
        public void goBack() {
            finish();
        }

        @JavascriptInterface
        public String postLanguage() {
            // Any language type other than LANGUAGE_EN reports "zh".
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }
    }
}
