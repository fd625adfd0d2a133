/*
 * Shows a page in an X5 WebView with a small bridge named "android", and is the base for screens
 * that change only the page or the bridge. onCreate binds views and calls initWebview. initWebview
 * installs clients that track pageUrl and load a local error page, applies the common settings,
 * then calls the overridable loadPage and bridge. The bridge's base-URL and token getters answer
 * only while isAppPage accepts pageUrl against firstUrl.
 */
package com.norralin.acrelapplication.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Version history (update records) page, from VersionActivity with no extras. Like
 * VersionFunctionActivity it shows a local page bundled with the app. FileManageActivity shows its
 * server page in this X5 screen.
 */
public class VersionHistoryActivity extends BaseActivity {
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    /**
     * The X5 view inside mLinearLayout, from which onDestroy removes it.
     */
    @BindView(R.id.webContainer)
    WebView webView;
    /**
     * Set by loadPage. An override must assign it when loading, so the bridge checks compare
     * against its own start page.
     */
    String firstUrl;
    /**
     * Written on the UI thread by onPageStarted and read on the script thread by bridge calls.
     */
    volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versionhistory);
        ButterKnife.bind(this);
        initWebview();
    }

    public void initWebview() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later the request-based overload handles failures, so returning here
                // avoids loading the error page twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document swaps in showError.html; failed subresources are
                // left alone.
                if (request.isForMainFrame()) webView.loadUrl("file:///android_asset/devices/showError.html");
            }
        });
        // A plain chrome client, without the crash reporter's script monitoring that
        // ServerPageActivity adds.
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setTextZoom(100);
        setting.setDomStorageEnabled(true);
        // The settings above are in place before the page loads; loadPage may still change the
        // cache mode, as FileManageActivity does.
        loadPage(setting);
        // bridge() is called here so that an override, such as FileManageActivity's, supplies its
        // own object under the same name.
        webView.addJavascriptInterface(bridge(), "android");
    }

    /** The bundled version history page, never cached. */
    void loadPage(WebSettings setting) {
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(firstUrl = "file:///android_asset/devices/versionHistory.html");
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
            // Blanking the page ends it before detach and destroy; setting webView to null records
            // that it is gone.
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

    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            // Returns "" whenever the current page fails the check against firstUrl.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "baseUrl", "");
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
        }

        @JavascriptInterface
        public void goBack() {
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
        public String projectType() {
            // Consts.projectType passed to the page as text through String.valueOf.
            return String.valueOf(Consts.projectType);
        }
    }
}
