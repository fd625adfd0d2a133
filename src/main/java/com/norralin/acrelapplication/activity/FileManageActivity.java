/*
 * Reuses VersionHistoryActivity's X5 screen, its setup and its lifecycle, and replaces only which
 * page loads and which bridge the page gets. loadPage reads the actionUrl and menuId extras and
 * builds firstUrl from the stored server address and folder, or from bundled assets in debug. The
 * base class's onPageStarted keeps pageUrl current, so the bridge's user-data getters can compare
 * it with firstUrl.
 */
package com.norralin.acrelapplication.activity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.smtt.sdk.WebSettings;

/**
 * File-management page (actionUrl, menuId; X5 web view, versionURL2) in the version history's
 * screen. The page's openFile(url) shows the file through FileDisplayActivity.
 */
public class FileManageActivity extends VersionHistoryActivity {
    /**
     * Kept for getMenuId. It is set in loadPage, which the base class's initWebview calls during
     * onCreate.
     */
    private String menuId;

    @Override
    void loadPage(WebSettings setting) {
        String actionUrl = getIntent().getStringExtra("actionUrl");
        menuId = getIntent().getStringExtra("menuId");
        // Replaces the base loadPage, which sets no-cache; LOAD_DEFAULT lets the server page use
        // the cache.
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Consts.isDebug == 0) {
            String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL2", "");
            webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL + "/" + actionUrl);
        } else {
            webView.loadUrl(firstUrl = "file:///android_asset/devices/" + actionUrl);
        }
    }

    @Override
    Object bridge() {
        return new FileInterface(this);
    }

    /** The version history bridge with the user, the menu id and opening a file. */
    public class FileInterface extends WebAppInterface {
        private Context mContext;

        public FileInterface(Context c) {
            super(c);
            mContext = c;
        }

        @JavascriptInterface
        public String getAppId() {
            // Answered for any page, without the isAppPage check the address and user getters
            // apply.
            return ((MyApplication) getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getIpAddress() {
            // Returns "" instead of the stored address whenever the current page fails the check
            // against firstUrl.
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
        public void openFile(String url) {
            // Called on the bridge's thread; show posts its own error toast to the UI thread.
            FileDisplayActivity.show(FileManageActivity.this, url);
        }
    }
}
