/*
 * Hosts missionDetailForRecord.html in a WebView and bridges it to native screens. initWebview
 * installs the same clients and settings as PatrolRecordActivity, then loads the page from the
 * stored server path or from bundled assets, as the shared Consts.isDebug flag selects.
 * WebAppInterface, exposed to scripts as android, returns stored values, most of them only when
 * WebPageUtil.isAppPage accepts pageUrl against firstUrl, and opens trace, video, map and dialer
 * screens. The Back key walks the WebView history before closing the activity.
 */
package com.norralin.acrelapplication.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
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
import com.norralin.acrelapplication.util.GoMapUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolRecordActivityIn extends BaseActivity {
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;
    Context mContext;
    /**
     * First URL loaded; bridge checks compare the current page with it.
     */
    private String firstUrl;
    /**
     * Set on the UI thread and read by bridge calls on the WebView's background thread, so
     * volatile keeps the latest value visible.
     */
    private volatile String pageUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defect);
        ButterKnife.bind(this);
        mContext = this;

        // Runs after ButterKnife.bind, since initWebview uses the bound webView.
        initWebview();
    }


    @SuppressLint("JavascriptInterface")
    public void initWebview() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated on each main-frame load, so bridge checks follow navigation.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 6.0及以上由下面的重载处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                } else {
                    // Only below Android 6.0 does this branch run, where the callback reports
                    // main-document failures, and each one shows the bundled error page.
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Sub-resource failures leave the page as it is; only a failed top-level document
                // is replaced.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Invoked on every progress step, so the monitor is registered again on the same
                // WebView each time.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, progress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to any origin without storing the grant, so each later request
                // is granted here again.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });


        WebSettings setting = webView.getSettings();

        setting.setJavaScriptEnabled(true); //打开javascript使用
        setting.setUseWideViewPort(true);

        // With the wide viewport, the page is zoomed out to fit the screen width.
        setting.setLoadWithOverviewMode(true);

        //将字体大小设置为100
        setting.setTextZoom(100);
        // Text zoom of 100 keeps page text at its own size whatever the system font scale.
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //设置此属性，允许JS打开新窗口
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        // Page scripts get DOM storage; unlike PatrolRecordActivity, onDestroy here leaves it in
        // place.
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        // The flag is not set here; when this screen is reached from PatrolRecordActivity, that
        // activity has already set it to 0, which selects the server branch.
        if (Consts.isDebug == 0) {
            final String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            final String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL2", "");
            // With stored values A and B this loads A/B/missionDetailForRecord.html; with nothing
            // stored it loads //missionDetailForRecord.html.
            webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL + "/missionDetailForRecord.html");
        } else {
            webView.loadUrl(firstUrl = "file:///android_asset/devices/missionDetailForRecord.html");
        }

        // Exposes the bridge to page scripts as window.android.
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    /**
     * Web与Android交互
     */
    public class WebAppInterface {
        private Context mContext;

        /**
         * Receives the activity itself, used for preference reads.
         */
        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            // Returns an empty string when the current page fails the isAppPage check, the same
            // answer as an unset preference.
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
            // Comes from the MyApplication instance and is returned for any page, with no
            // isAppPage check.
            return ((MyApplication) getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            return String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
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
        @JavascriptInterface
        public void goBack() {
            // Closes the screen; onDestroy then tears down the WebView.
            finish();
        }

        /*
         * 查看每一条的详细记录
         */
        @JavascriptInterface
        public void showThisTrace(String userid, long startTime, long endTime) {

            // The times arrive as JavaScript numbers converted to long and travel as long extras,
            // so ShowRoadActivity must read them as longs; the user id goes under getUserId.
            Intent in = new Intent(PatrolRecordActivityIn.this, ShowRoadActivity.class);
            in.putExtra("getUserId", userid);
            in.putExtra("startTime", startTime);
            in.putExtra("endTime", endTime);
            startActivity(in);
        }

        /*
         * 使用轨迹
         */
        @JavascriptInterface
        public String getTrackUse() {
            // The stored value is a JSON object string; an unset preference gives an empty string
            // and falls through to 0.
            String trackOptionString = (String) SharedPreferencesUtils.getParam(PatrolRecordActivityIn.this, "trackOption", "");
            if (!TextUtils.isEmpty(trackOptionString)) {
                try {
                    JSONObject trackOption = new JSONObject(trackOptionString);
                    // optInt yields 0 when tjIsUsing is missing or not numeric, so an object whose
                    // tjIsUsing is 1 answers 1 and one without the key answers 0.
                    if (trackOption.optInt("tjIsUsing") == 1) {
                        //是
                        return "1";
                    } else {
                        //否
                        return "0";
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged and the method falls through to 0.
                    e.printStackTrace();
                }
            }
            return "0";
        }

        /**
         * 是否开启任务签到功能
         *
         * @return "1" 开启，"0" 关闭
         */
        @JavascriptInterface
        public String getTaskSignIn() {
            // Defaults to true, so the feature reports 1 until false is stored under isTaskSignIn.
            Boolean isTaskSignIn = (Boolean) SharedPreferencesUtils.getParam(PatrolRecordActivityIn.this, "isTaskSignIn", true);
            if (!isTaskSignIn) {
                return "0";
            } else {
                return "1";
            }
        }
        @JavascriptInterface
        public String postLanguage() {
            int langApp = MultiLanguageUtil.getInstance().getLanguageType();
            // Any language type other than LANGUAGE_EN reports zh.
            if (langApp == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }
        /**
         * 打开视频页面
         */
        @JavascriptInterface
        public void videoWatch(String subdeviceCode) {
            // Passes the code unchanged under videoSubId for VideoActivity.
            Intent intent = new Intent(PatrolRecordActivityIn.this, VideoActivity.class);
            intent.putExtra("videoSubId", subdeviceCode);
            startActivity(intent);
        }

        /**
         * 打开地图
         *
         * @param lat
         * @param lon
         * @param target
         */
        @JavascriptInterface
        public void goToMap(String lat, String lon, String target) {
            // Coordinates are passed on as strings without parsing; GoMapUtil decides how to use
            // them.
            GoMapUtil.showMapGoOption(PatrolRecordActivityIn.this, lat, lon, target);
        }

        @JavascriptInterface
        public void callPhone(String phoneNum) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user places the
            // call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The WebView pauses after the activity and resumes before it, so page work runs only
        // while the screen is in the foreground.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Blank content stops the current page before the WebView is destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            // The WebView is detached from its parent before destroy.
            mLinearLayout.removeView(webView);
            webView.destroy();
            // Nulled so the guard skips a repeat teardown.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                // Back steps through the page history first and consumes the key.
                webView.goBack();
                return true;
            } else {
                // With no history left the activity finishes, and the event still reaches the
                // default handling below.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
