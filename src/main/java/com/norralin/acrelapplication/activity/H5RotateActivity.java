/*
 * Loads a web page assembled from stored server settings into a WebView that can rotate. It
 * exposes a JavaScript bridge named "android", through which the page reads preferences, app
 * identifiers and the UI language, writes preferences, and opens native screens. initWebview runs
 * after view binding: it installs the clients, builds the start URL from the "BaseIpAddress",
 * "versionURL" and actionUrl values, and saves that URL in firstUrl. Several bridge methods answer
 * only when WebPageUtil.isAppPage accepts the current pageUrl against firstUrl. Orientation
 * changes switch the window between fullscreen immersive mode and normal mode, and tell the page
 * whether to hide its top bar.
 */
package com.norralin.acrelapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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

public class H5RotateActivity extends BaseActivity {

    /**
     * Parent of the WebView; onDestroy removes the WebView from it before destroying it.
     */
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;
    /**
     * Read from the launching Intent: actionUrl becomes the last segment of the start URL, and
     * menuId is returned to the page by getMenuId.
     */
    private String actionUrl, menuId;
    /**
     * The start URL passed to loadUrl; the bridge methods use it as the reference for their page
     * checks.
     */
    private String firstUrl;
    /**
     * Set on the UI thread in onPageStarted and read on WebView's bridge thread; volatile keeps
     * the newest value visible there.
     */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userreport);
        // Must follow setContentView so the ids exist, and must come before initWebview, which
        // uses webView.
        ButterKnife.bind(this);
        initWebview();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Delivered on the main thread, where the WebView calls must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent2(EventBusCarrier carrier) {
        if (carrier.getEventType().equals("refreshData")) {
            if (carrier.getObject() != null) {
                // The payload text is matched by substring, and only the first matching group
                // fires, in the order water, smog, door, noise, light. For example, "DoorLight"
                // calls only refreshDoorData().
                String type = String.valueOf(carrier.getObject());
                if (type.contains("water") || type.contains("Water") || type.contains("水")) {
                    webView.loadUrl("javascript:refreshWaterData()");
                } else if (type.contains("Smog") || type.contains("smog") || type.contains("烟")) {
                    webView.loadUrl("javascript:refreshSmogData()");
                } else if (type.contains("Door") || type.contains("door") || type.contains("门")) {
                    webView.loadUrl("javascript:refreshDoorData()");
                } else if (type.contains("Noise") || type.contains("noise") || type.contains("噪")) {
                    webView.loadUrl("javascript:refreshNoiseData()");
                } else if (type.contains("Light") || type.contains("light") || type.contains("灯")) {
                    webView.loadUrl("javascript:refreshLightData()");
                }
            }
        }

    }
    public void initWebview() {
        // Sets the static Consts.isDebug flag to 0 before the check further down reads it.
        Consts.isDebug=0;
        actionUrl=getIntent().getStringExtra("actionUrl");
        menuId=getIntent().getStringExtra("menuId");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated when each navigation starts, so bridge calls compare against the page
                // now loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            /**
             * API-23 之前的错误回调
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 on, the overload that takes a request handles errors, so this one
                // returns and the error page is loaded only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                } else {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }

            /**
             * API-23 之后使用，小于API 23 不会调用执行
             * @param view
             * @param request
             * @param error
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures in images, scripts or other subresources are ignored; only a failed
                // main document switches to the bundled error page.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                } else {
                    return;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Bugly's JavaScript monitor is applied again on every progress update.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, progress);

            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode make the page honour its viewport settings and zoom out
        // to fit the screen width.
        setting.setUseWideViewPort(true); //将图片调整到适合webview的大小
        setting.setLoadWithOverviewMode(true); // 缩放至屏幕
        // Fixes the text zoom at 100, so the system font scale does not enlarge the page text.
        setting.setTextZoom(100);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);

        if (Consts.isDebug==0){
            String ipStr= (String) SharedPreferencesUtils.getParam(this,"BaseIpAddress","");
            String H5versionURL= (String) SharedPreferencesUtils.getParam(this,"versionURL","");
            // The parts are joined with slashes: ipStr "A", versionURL "B" and actionUrl "c.html"
            // give "A/B/c.html". An unset preference becomes an empty segment, so with no
            // "BaseIpAddress" the URL would be "/B/c.html".
            webView.loadUrl(firstUrl = ipStr+"/"+H5versionURL+"/"+actionUrl);
        }else {
            webView.loadUrl(firstUrl = "file:///android_asset/assets/"+actionUrl);
        }
        // Scripts in the page call the public @JavascriptInterface methods of this object through
        // window.android.
        webView.addJavascriptInterface(new WebAppInterface(H5RotateActivity.this), "android");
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
            // Empties the page, clears history and detaches the WebView from its layout before
            // destroy; the null check stops a second teardown.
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
        // Back walks back through page history first; once there is nothing to go back to, it
        // finishes the activity and also lets super handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape tells the page to hide its top bar and hides the status and navigation bars
        // with sticky immersive flags. Any other orientation tells the page to show the bar again,
        // and replaces the visibility flags with LAYOUT_STABLE alone, which clears the immersive
        // ones.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // 隐藏虚拟按键，并且全屏
            webView.loadUrl("javascript:hiddenTopBar(1)");
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            // 显示虚拟按键，非全屏
            webView.loadUrl("javascript:hiddenTopBar(0)");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Bridge object for the page. The seven methods that read or write tokens, addresses, user ids
     * and arbitrary preferences first require WebPageUtil.isAppPage(pageUrl, firstUrl).
     */
    public class WebAppInterface {

        /**
         * The activity that owns the bridge, used as the context for SharedPreferencesUtils.
         */
        private Context mContext;

        public WebAppInterface(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * 返回Base Url
         */
        @JavascriptInterface
        public String getBaseUrl() {
            // Returns "" when the current page fails the check against firstUrl, or when "baseUrl"
            // is unset.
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

        /**
         * 返回 Token
         */
        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String token = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            return token;
        }

        @JavascriptInterface
        public String getAppId() {

            // Casts the application context to MyApplication to read appId.
            return ((MyApplication) getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            // String.valueOf turns lbsServiceId into text for the page.
            return String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
        }

        @JavascriptInterface
        public String getfSubid() {

            return Consts.fSubid;
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
        }

        @JavascriptInterface
        public String getShowLastData() {
            // Returned to any page, with no firstUrl check.
            String showLastData = (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
            return showLastData;
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
        }

        @JavascriptInterface
        public String getMenuId() {
            // null when the Intent carried no "menuId" extra.
            return menuId;
        }

        /**
         * 保存SP变量到SP
         */
        @JavascriptInterface
        public void setSpItem(String key, String value) {
            // The key and value both come from the page; the write is silently skipped when the
            // page check fails.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            SharedPreferencesUtils.setParam(mContext, key, value);
        }

        @JavascriptInterface
        public String getSpItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            // Returns "" for a key that was never stored.
            String val = (String) SharedPreferencesUtils.getParam(mContext, key, "");
            return val;
        }

        //H5 返回 回调原生
        @JavascriptInterface
        public void goBack() {
            // Finishes the activity outright, unlike the back key, which steps back through
            // WebView history first.
            finish();
        }

        /**
         * 返回语言
         */
        @JavascriptInterface
        public String postLanguage() {
            // Only LANGUAGE_EN maps to "en"; every other language setting reports "zh".
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN
            ) {
                return "en";
            }
            return "zh";
        }

        @JavascriptInterface
        public void videoWatch(String subId) {
            Intent in = new Intent(H5RotateActivity.this, VideoActivity.class);
            // Starts VideoActivity with the page's subId under "videoSubId".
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
