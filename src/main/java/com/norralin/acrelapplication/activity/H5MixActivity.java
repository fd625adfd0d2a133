/*
 * Hosts a platform WebView that opens one fixed entry page under the stored base address and lets
 * that page ask, through a bridge named android, which view the intent's actionUrl requests.
 * initWebview runs once from onCreate, after view binding. It reads the extras, installs clients
 * that track the current URL and swap failed main-frame loads for a bundled error page, and then
 * loads the entry page. Several bridge methods answer only while WebPageUtil.isAppPage accepts the
 * current and first URLs; others write shared Consts fields or open maps, the dialer or other
 * activities.
 */
package com.norralin.acrelapplication.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.norralin.acrelapplication.MainActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.util.GoMapUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class H5MixActivity extends BaseActivity {
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;

    private String actionUrl;
    /**
     * The intent's menuId extra, returned unchanged by getMenuId.
     */
    private String menuId;
    /**
     * Fixed entry URL set in initWebview; the bridge checks compare the current page with it.
     */
    private String firstUrl;
    /**
     * Written by onPageStarted on the UI thread and read by bridge methods on the WebView's
     * background thread, hence volatile.
     */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userreport);
        ButterKnife.bind(this);
        initWebview();
    }


    //获取实时数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent2(EventBusCarrier carrier) {
        // Only refreshData events with a non-null payload act. The payload text is matched in a
        // fixed order (water, smog, door, noise, light), and only the first match fires. A payload
        // of "noise light" therefore calls only refreshNoiseData. Case variants beyond those
        // listed, such as "SMOG", match nothing.
        if (carrier.getEventType().equals("refreshData") && carrier.getObject() != null) {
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

    /**
     * 初始化webView
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWebview() {
        // Setting the flag keeps Consts.isDebug at 0 for other code reading it.
        Consts.isDebug = 0;
        // Either extra is null when the launching intent lacks it.
        actionUrl = getIntent().getStringExtra("actionUrl");
        menuId = getIntent().getStringExtra("menuId");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each navigation start, including links and redirects, updates the URL the bridge
                // checks use.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From Android M the request-based overload below handles errors, so returning
                // here avoids loading the error page twice; older releases call only this one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document is replaced; failed images or scripts leave the page
                // as it is.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                CrashReport.setJavascriptMonitor(webView, true);  //异常信息收集
                super.onProgressChanged(webView, newProgress);
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setTextZoom(100);
        // With wide viewport and overview mode both off, the page is laid out at device width and
        // is not zoomed out to fit, unlike H5Activity.
        setting.setUseWideViewPort(false);//h5页面默认缩放
        setting.setLoadWithOverviewMode(false);//h5页面默认缩放
        webView.setVerticalScrollBarEnabled(true);//滚动条的显示
        webView.setVerticalScrollbarOverlay(true);//滚动条浮动在页面上
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setAllowFileAccess(true);
        // file: pages such as the error page may load, but their scripts cannot read other file or
        // cross-origin content.
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
        // The path is fixed, so base A gives A/fileVersion/v5/UniH5/index.html. actionUrl does not
        // enter the URL; the page asks for it through pageURL.
        String loadUrl = ipStr + "/fileVersion/v5/UniH5/index.html";

        // Assigning firstUrl inside the call sets the reference used by every isAppPage check.
        webView.loadUrl(firstUrl = loadUrl);
        // Page scripts call the annotated methods below as android.methodName().
        webView.addJavascriptInterface(new WebAppInterface(this), "android");//js调用android
    }

    private boolean isMainActivity(ComponentName componentName) {
        // True only when the component's class name equals MainActivity's fully qualified name.
        return componentName.getClassName().equals(MainActivity.class.getName());
    }

    /**
     * 用于js调用安卓
     */
    public class WebAppInterface {
        /**
         * The activity itself, used for every preference read and write.
         */
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            // Yields an empty string when WebPageUtil.isAppPage rejects the current page against
            // the first URL. getBaiduAK, getToken, getIpAddress, getUserid, setSpItem and
            // getSpItem share this guard.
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
        public String getPayBaseDNS() {
            // Read under the prepayDNS key, which differs from the method's name.
            String payBaseDNS = (String) SharedPreferencesUtils.getParam(mContext, "prepayDNS", "");
            return payBaseDNS;
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
        }

        @JavascriptInterface
        public String getAppId() {
            // The cast requires the application object to be a MyApplication.
            return ((MyApplication) getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            return String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
        }

        @JavascriptInterface
        public String getfSubid() {
            // Returns whatever changeSubInfo or other code last stored in the global field.
            return Consts.fSubid;
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
        }

        @JavascriptInterface
        public String getShowLastData() {
            return (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
        }

        //设置当前的subid和subName
        @JavascriptInterface
        public void changeSubInfo(String subid, String subname) {
            // Writes process-wide static fields, so later getfSubid calls, both here and in
            // H5Activity, return the new id.
            Consts.fSubid = subid;
            Consts.fSubname = subname;
        }

        @JavascriptInterface
        public String getMenuId() {
            // Captured from the intent in initWebview; null when the extra was missing.
            return menuId;
        }

        @JavascriptInterface
        public void setSpItem(String key, String value) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            // The page chooses both the key and the value; nothing is written when the guard
            // fails.
            SharedPreferencesUtils.setParam(mContext, key, value);
        }

        @JavascriptInterface
        public String getSpItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, key, "");
        }

        @JavascriptInterface
        public void goBack() {
            // Finishes the activity outright instead of stepping back through page history.
            finish();
        }

        //js传值告知页面显示语言
        @JavascriptInterface
        public String postLanguage() {
            String language = "zh-CN";
            // Returns region-qualified tags, zh-CN or en-US, where H5Activity returns zh or en;
            // any non-English setting yields zh-CN.
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                language = "en-US";
            }
            return language;
        }

        //js传值给vue判断当前页面是哪个
        @JavascriptInterface
        public String pageURL() {
            // Reads the intent extra again rather than the field, so it returns null when the
            // launching intent had none.
            return getIntent().getStringExtra("actionUrl");
        }

        //js传值给vue当前的项目类型
        @JavascriptInterface
        public String projectType() {
            // String.valueOf turns the global project type into text for the page.
            return String.valueOf(Consts.projectType);
        }

        //判断视频看相关
        @JavascriptInterface
        public void videoWatch(String subId) {
            // Opens VideoActivity with the page-supplied id in the videoSubId extra.
            Intent in = new Intent(H5MixActivity.this, VideoActivity.class);
            in.putExtra("videoSubId", subId);
            startActivity(in);
        }

        @JavascriptInterface
        public void goToMap(String latitude, String longitude, String termName) {
            // Coordinates arrive as strings and are passed on unparsed, together with the display
            // name.
            GoMapUtil.showMapGoOption(H5MixActivity.this, latitude, longitude, termName);
        }

        @JavascriptInterface
        public void callPhone(String phoneNum) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed.
            // The page's text is appended to tel: as given.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToIn() {
            Intent in = new Intent(mContext, ToDoListActivityIn.class);
            startActivity(in);
        }
    }

    @Override
    public void onPause() {
        // The WebView pauses before the activity's own pause and resumes before the activity's own
        // resume.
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
            // Empty content and a cleared history stop the current page before the view is torn
            // down.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            // Removal from the parent comes before destroy, because WebView.destroy expects a
            // detached view.
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks WebView history first. With none left, the activity finishes and the key
        // still reaches the default handling.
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

}
