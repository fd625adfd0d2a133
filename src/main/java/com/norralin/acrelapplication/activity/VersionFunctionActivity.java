/*
 * Hosts a Tencent X5 WebView that shows either a bundled feature-introduction page or the page
 * given by the actionUrl extra, and exposes a JavaScript bridge named android. onPageStarted
 * records each page URL in pageUrl. Five getters hand out stored values such as baseUrl, token and
 * user id only when WebPageUtil.isAppPage accepts pageUrl against firstUrl, which initWebview sets
 * to the asset page or to the stored BaseIpAddress. The activity passes pause, resume and destroy
 * on to the WebView, and the back key steps through the WebView's history first.
 */
package com.norralin.acrelapplication.activity;

import android.content.Context;
import android.content.Intent;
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
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class VersionFunctionActivity extends BaseActivity {

    /**
     * 定义webview对象
     */
    @BindView(R.id.webContainer)
    WebView webView;

    @BindView(R.id.container)
    LinearLayout mLinearLayout;//布局

    /**
     * Value of the actionUrl extra; null or empty selects the bundled introduction page.
     */
    private String url;
    /**
     * Reference passed with pageUrl to WebPageUtil.isAppPage; it is set in initWebview before the
     * first load starts.
     */
    private String firstUrl;
    /**
     * Written by onPageStarted and read by bridge methods, which the WebView calls on another
     * thread; volatile makes the latest value visible there.
     */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versionhistory);
        ButterKnife.bind(this);
        url = getIntent().getStringExtra("actionUrl");
        initWebview();
    }

    public void initWebview(){
        // 设置WebViewClient类
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            // Older error callback. On API 23 and above the WebResourceRequest overload below
            // handles errors, so this one returns early and only one callback loads the error
            // page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //6.0及以上由另一个回调处理
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                    return;
                webView.loadUrl("file:///android_asset/devices/showError.html");//加载error页面
            }

            //增加6.0错误页面
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page; failed subresources such as images
                // leave it as it is.
                if(request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");//加载error页面
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true); // 设置WebView支持Javascript
        setting.setUseWideViewPort(true);// 将图片调整到适合视图的大小
        setting.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        setting.setTextZoom(100);//设置当前WebView的渲染时使用的文字缩放百分比
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//布局算法
        // 是否使Javascript能打开新窗口
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);//开启DOMstorage API功能
        // With no cache, every visit fetches the page again, so a changed introduction shows at
        // once.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        // The bundled page sets firstUrl to its own asset URL; an external page sets firstUrl to
        // the stored BaseIpAddress, or to an empty string if none is stored.
        if(TextUtils.isEmpty(url)){
            webView.loadUrl(firstUrl = "file:///android_asset/devices/versionFunctionIntro.html");//加载本地页面
        }else {
            firstUrl = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");//外部页面只在本平台服务器上时才可用js接口
            webView.loadUrl(url);//加载外部页面
        }
        //添加js交互接口类,并起别名 android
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

    /**
     * Blanks the content and clears history, detaches the view from mLinearLayout, then destroys
     * it; nulling webView lets the null check skip a second teardown.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Back first walks the WebView history. On the first page the activity finishes, and the event
     * still goes on to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
            // Returns an empty string instead of the stored value when isAppPage rejects the
            // current page.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = (String) SharedPreferencesUtils.getParam(mContext,"baseUrl", "");
            return baseUrl;
        }

        @JavascriptInterface
        public String getBaiduAK() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String) SharedPreferencesUtils.getParam(mContext,"baidu_ak", "");
            return baiduAK;
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String token = (String) SharedPreferencesUtils.getParam(mContext,"accessToken", "");
            return token;
        }

        @JavascriptInterface
        public String getAppId() {
            // getAppId, getServiceId, postLanguage and projectType are not gated by isAppPage and
            // answer on any page.
            return ((MyApplication)getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            return  String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String ipAddress = (String) SharedPreferencesUtils.getParam(mContext,"ipAddress","");
            return ipAddress;
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String userId = (String) SharedPreferencesUtils.getParam(mContext,"userId","");
            return userId;
        }

        @JavascriptInterface
        public void goBack() {
            finish();
        }

        /**
         * Opens VideoPlayActivity with the video URL and update log given by the page, under a
         * fixed Chinese title.
         */
        @JavascriptInterface
        public void goToDetailView(String videoUrl, String updateLog) {
            Intent in = new Intent(VersionFunctionActivity.this, VideoPlayActivity.class);
            in.putExtra("videoUrl",videoUrl);
            in.putExtra("updateLog",updateLog);
            in.putExtra("titleName","功能介绍");
            startActivity(in);
        }

        @JavascriptInterface
        public String postLanguage() {
            // Returns "en" for English and "zh" for any other language type.
            if(MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            }else {
                return "zh";
            }
        }

        @JavascriptInterface
        public String projectType() {
            return String.valueOf(Consts.projectType);
        }

    }


}
