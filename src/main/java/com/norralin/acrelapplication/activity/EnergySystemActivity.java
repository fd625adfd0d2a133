/*
 * Logs in to an external energy system with credentials stored in preferences, then hosts its H5
 * page in an X5WebView with a JavaScript bridge named "android". onCreate calls initData, which
 * posts the stored account to the login endpoint. Only a response carrying a token leads to
 * initWebview, so the page never loads without one. initWebview loads the start URL, kept in
 * firstUrl, and registers WebAppInterface; onPageStarted keeps pageUrl current. Most bridge
 * methods check pageUrl against firstUrl before returning the energy host, the Bearer token or
 * stored preferences.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.DialogStringCallback;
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
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class EnergySystemActivity extends BaseActivity {
    @BindView(R.id.container)
    LinearLayout mLinearLayout;

    @BindView(R.id.webContainer)
    X5WebView webView;
    /**
     * initData sets energyUrl (the login host) and energyToken (the login token with a "Bearer "
     * prefix) before initWebview runs; getBaseUrl and getToken hand them to the page.
     */
    private String actionUrl, energyUrl, energyToken;
    private String menuId;
    private String firstUrl;
    /**
     * Written on the UI thread by onPageStarted and read by bridge methods that the web view may
     * call from another thread; volatile makes each new value visible to those reads.
     */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energysystem);
        ButterKnife.bind(this);
        initData();
    }

    // Logs in to the energy system first; the web view is set up once a token is received
    private void initData() {
        // energyLogin holds JSON text with dns, accountNum and password; without it the screen
        // shows a toast and the web view is never loaded.
        String energyLogin = (String) SharedPreferencesUtils.getParam(this, "energyLogin", "");
        if (TextUtils.isEmpty(energyLogin)) {
            Toast.makeText(this, "无法访问，未配置该功能的用户登录信息", Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(energyLogin);
                // optString returns an empty string for a missing key, so an absent field fails
                // the emptiness check below instead of throwing.
                energyUrl = jsonObject.optString("dns");
                String accountNum = jsonObject.optString("accountNum");
                String password = jsonObject.optString("password");
                JSONObject loginParam = new JSONObject();
                loginParam.put("name", accountNum);
                loginParam.put("password", password);
                loginParam.put("Device", "app");
                // If any of the three fields is empty, no request is sent and nothing is shown.
                // For example, dns D, accountNum a and password p post
                // {"name":"a","password":"p","Device":"app"} to D/api/login.
                if (!TextUtils.isEmpty(energyUrl) && !TextUtils.isEmpty(accountNum) && !TextUtils.isEmpty(password)) {
                    OkHttpUtils.postString().url(energyUrl + "/api/login").content(loginParam.toString()).mediaType(MediaType.parse("application/json;charset=utf-8")).build().execute(new DialogStringCallback(this) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // No retry follows, and the web view stays unloaded.
                            Toast.makeText(EnergySystemActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String token = jsonObject.optString("token");
                                String msg = jsonObject.optString("msg");
                                if (!TextUtils.isEmpty(token)) {
                                    // For example, a response {"token":"abc"} sets energyToken to
                                    // "Bearer abc", the exact form getToken passes to the page.
                                    energyToken = "Bearer " + token;
                                    // The screen may have been closed (web view released) meanwhile.
                                    if (webView != null) {
                                        initWebview();
                                    }
                                } else {
                                    // Without a token the server's msg is shown; a reply with no
                                    // msg gives an empty toast.
                                    Toast.makeText(EnergySystemActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(EnergySystemActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                // Malformed stored JSON is only logged: no request goes out and no message is
                // shown.
                e.printStackTrace();
            }
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "InlinedApi"})
    public void initWebview() {
        // isDebug is forced to 0 just before the branch below tests it, so the load source depends
        // only on versionURL3.
        Consts.isDebug = 0;
        // A missing extra leaves the field null, and the string concatenation below then appends
        // the text "null".
        actionUrl = getIntent().getStringExtra("actionUrl");
        menuId = getIntent().getStringExtra("menuId");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records each main-page navigation as it starts, so the bridge guards compare
                // against the page now loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload below also receives errors and limits the
                // fallback to main-frame failures, so this legacy overload stops here instead of
                // loading the error page twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document swaps in the bundled error page; failed
                // sub-resources leave the page as it is.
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
        // The version path comes from the versionURL3 preference; when it is unset, the branch
        // below loads the bundled copy under assets/energy instead.
        String H5_3versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL3", "");
        // Load the H5 pages from the server, otherwise fall back to the bundled assets
        if (Consts.isDebug == 0 && !TextUtils.isEmpty(H5_3versionURL)) {
            String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            webView.loadUrl(firstUrl = ipStr + "/" + H5_3versionURL + "/" + actionUrl);
        } else {
            webView.loadUrl(firstUrl = "file:///android_asset/energy/" + actionUrl);
        }
        // Registers the bridge under the JavaScript name android, so page script calls these
        // methods as android.getToken() and so on.
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    /**
     * Methods reachable from page script as window.android.*. Most first call
     * WebPageUtil.isAppPage(pageUrl, firstUrl) and return "" or skip the write when it rejects the
     * current page. getAppId, getServiceId, getMenuId, goBack and postLanguage return without that
     * check.
     */
    public class WebAppInterface {
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public String getBaseUrl() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            // Returns the energy login host (the dns field), not the app's own baseUrl, which
            // getOperateBaseUrl returns.
            return energyUrl;
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            // Already carries the "Bearer " prefix added when the login succeeded.
            return energyToken;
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
            // The app's own stored baseUrl, kept apart from the energy host that getBaseUrl
            // returns.
            return (String) SharedPreferencesUtils.getParam(mContext, "baseUrl", "");
        }

        @JavascriptInterface
        public String getOperateToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            // The app's own accessToken, unlike getToken, which returns the energy system token.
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
        // Forwards the activity's pause and resume to the web view so its processing follows the
        // screen.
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
            // Blanks the page and clears its history, then detaches the view before destroying it.
            // The null left in webView is what the login callback checks before building the page.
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
