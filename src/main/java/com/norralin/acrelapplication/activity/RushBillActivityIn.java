/*
 * Shows a web page in a WebView and gives it a JavaScript bridge object named android, through
 * which the page reads stored preferences, asks for a single device location, opens the dialer and
 * starts other screens. onCreate binds the views, then initWebview builds the start URL from the
 * intent extras and stored settings and loads it through loadPageUrl, which records firstUrl,
 * while the WebViewClient keeps pageUrl current as pages start. Several bridge methods compare
 * pageUrl with firstUrl through WebPageUtil.isAppPage and return an empty string or do nothing if
 * the check fails. getLocation runs on the bridge thread, starts the location client and polls the
 * located flag that MyLocationListener sets from the location callback.
 */
package com.norralin.acrelapplication.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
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
import com.norralin.acrelapplication.util.GoMapUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.PermissionUtils;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

public class RushBillActivityIn extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in onCreate; mLinearLayout is the parent the WebView is removed
     * from in onDestroy.
     */
    @BindView(R.id.container)
    LinearLayout mLinearLayout;
    @BindView(R.id.webContainer)
    WebView webView;

    private String actionUrl;//访问面板的url
    /**
     * Intent extra handed back unchanged to the page by getMenuId.
     */
    private String menuId;
    /**
     * Last URL that loadPageUrl accepted, used as the reference for the bridge's isAppPage checks;
     * stays null until a URL passes staysInsideBase.
     */
    private String firstUrl;
    /**
     * Volatile because onPageStarted writes it on the UI thread while bridge methods read it on
     * the JavaScript bridge thread.
     */
    private volatile String pageUrl;
    private LocationClient mLocationClient = null;
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Latest values from the location callback, joined as lat;lon;addr by getLocation.
     */
    private String lat, lon, addr;
    /**
     * Set by the location callback and polled by getLocation on another thread; volatile so the
     * polling loop sees the write.
     */
    private volatile boolean located = false;
    /**
     * The same code is passed to PermissionUtils in getLocation and checked in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_CODE_LOCATION = 21;//定位权限请求
    /**
     * Loading tip shown while getLocation waits for a fix.
     */
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the container and webContainer ids, because the binding looks
        // them up as required views and fails without them.
        setContentView(R.layout.activity_userreport);
        ButterKnife.bind(this);
        // Must follow ButterKnife.bind, since it uses the bound webView; initLocation then creates
        // the mLocationClient that getLocation and onDestroy use.
        initWebview();
        initLocation(this);
    }

    //初始化webview浏览器
    public void initWebview() {
        // A missing actionUrl extra is null and is concatenated into the start URL as the text
        // null.
        actionUrl = getIntent().getStringExtra("actionUrl");
        menuId = getIntent().getStringExtra("menuId");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records each page start, including the bundled error page, so the bridge checks
                // compare against the page now loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 6.0以下的系统在此处理错误页面
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and above the request-based overload below shows the error page, so
                // this one acts only on older systems.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page; a failed image or script leaves the
                // current page in place.
                if (request.isForMainFrame()) {
                    // 避免出现默认的错误界面
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Turns on the crash reporter's JavaScript monitoring for this view at every
                // progress update.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, newProgress);
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);//支持js
        // A wide viewport with overview mode lays the page out at its own viewport width scaled to
        // the screen, and text zoom 100 keeps page fonts independent of the system font scale.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setTextZoom(100);
        // 设置允许JS弹窗
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);//允许dom存储
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 允许webview对文件的操作
        setting.setAllowFileAccess(true);
        // Bundled file pages can still load, but scripts in them cannot read other file URLs or
        // cross-origin content.
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);

        // With isDebug 0 the page comes from the server: BaseIpAddress B, versionURL2 V and
        // actionUrl A give B/V/A; any other value loads A from the bundled devices assets.
        if (Consts.isDebug == 0) {
            String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL2", "");
            loadPageUrl(ipStr + "/" + H5_2versionURL + "/" + actionUrl);
        } else {
          loadPageUrl("file:///android_asset/devices/" + actionUrl);
        }

        //添加JavascriptInterface 接口,供网页调用
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    /**
     * Loads url and stores it in firstUrl only when staysInsideBase accepts it; a rejected URL
     * shows the bundled error page and leaves firstUrl unchanged.
     */
    private void loadPageUrl(String url) {
        if (staysInsideBase(url)) {
            webView.loadUrl(firstUrl = url);
        } else {
            webView.loadUrl("file:///android_asset/devices/showError.html");
        }
    }

    /**
     * Refuses a URL whose decoded path has a backslash or a .. segment, e.g. path /h5/../x.html
     * has segments h5, .., x.html and is refused; a URL with no path, such as an opaque one, is
     * accepted.
     */
    private boolean staysInsideBase(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null) {
            return true;
        }
        if (path.contains("\\")) {
            return false;
        }
        return !uri.getPathSegments().contains("..");
    }

    public void initLocation(Context context) {
        // The application context keeps the client from holding this activity.
        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        tipDialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.getLocation))
                .create();
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // Scan span 0 with once-location asks for one fix per start instead of periodic updates.
        option.setScanSpan(0);//单位ms
        option.setOnceLocation(true);
        // The address is requested because getLocation hands getAddrStr to the page.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setNeedNewVersionRgc(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);
    }

    // 定位结果回调重写onReceiveLocation方法
    // BDLocation 回调的百度坐标类，内部封装了如经纬度、地址信息等属性信息
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Stores coordinates and address from every callback but sets located only for network,
         * GPS or offline fix types; any other result leaves getLocation waiting until its timeout.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // 此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果

            // 获取纬度信息
            lat = String.valueOf(bdLocation.getLatitude());
            // 获取经度信息
            lon = String.valueOf(bdLocation.getLongitude());
            // 获取地址信息
            addr = bdLocation.getAddrStr();
            int errorCode = bdLocation.getLocType();
            // 根据errorCode 判断定位是否成功
            if (errorCode == BDLocation.TypeNetWorkLocation || errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeOffLineLocation) {
                located = true;
            }
        }
    }

    /**
     * Returns false and shows the settings prompt when the GPS provider is off; returns true when
     * it is on or when no LocationManager is available.
     */
    private boolean initGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则提示开启
        if (null != locationManager && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            openGPSDialog();
            return false;
        }
        return true;
    }
    /**
     * The dialog cannot be cancelled by back or outside tap; OK opens location settings with code
     * 887, which onActivityResult answers with a reload, and Cancel closes this activity.
     */
    private void openGPSDialog() {
        MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.getGoodGps),
                        getString(R.string.confirm), getString(R.string.cancel))
                .setOkButton(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 887);
                        return false;
                    }
                }).setCancelButton(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        RushBillActivityIn.this.finish();
                        return false;
                    }
                }).setCancelable(false);
    }

    @Override
    public void onPause() {
        webView.onPause(); // 停止网页中的视频、动画或定位等的播放
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume(); // 恢复网页中的视频、动画或定位等是播放状态
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Blanks the page and clears history, then detaches the view from its parent before
            // destroying it and nulling the field.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        // mLocationClient is created in onCreate, so this assumes initLocation ran.
        mLocationClient.unRegisterLocationListener(myListener);

        // Clears web storage for all origins, so DOM storage written by the page does not outlast
        // this activity.
        WebStorage.getInstance().deleteAllData();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; with no history the activity finishes and the event
        // still reaches the superclass.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 887 is the code used when openGPSDialog opens location settings; the page is reloaded on
        // return whatever the result code.
        if (requestCode == 887) {
            webView.reload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //权限回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request counts as granted only if no entry was denied, so an empty result array
        // counts as granted; only the location code triggers a reload.
        boolean isPermissions = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isPermissions = false;
            }
        }
        if (isPermissions && requestCode == PERMISSION_CODE_LOCATION) {
            webView.reload();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Methods here run on the WebView's bridge thread, not the UI thread.
     */
    public class WebAppInterface {
        /**
         * The activity passed in initWebview, used for preferences and starting screens.
         */
        private Context mContext;

        public WebAppInterface(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            // Empty string unless isAppPage accepts the current page against firstUrl; the same
            // guard precedes several methods below.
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
        public void callPhone(String tele) {
            // ACTION_DIAL only fills in the number in the dialer, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tele));
            startActivity(intent);
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String token = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            return token;
        }

        @JavascriptInterface
        public String getAppId() {
            // The cast requires the application class to be MyApplication.
            String appId = ((MyApplication) getApplicationContext()).appId;
            return appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            // lbsServiceId is turned into text with String.valueOf before reaching the page.
            String serviceId = String.valueOf(((MyApplication) getApplicationContext()).lbsServiceId);
            return serviceId;
        }

        @JavascriptInterface
        public String getIpAddress() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
            return ipAddress;
        }

        @JavascriptInterface
        public String getUserid() {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String userid = (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
            return userid;
        }

        @JavascriptInterface
        public String getMenuId() {
            return menuId;
        }

        @JavascriptInterface
        public void setSpItem(String key, String value) {
            // When the guard passes, stores the value under whatever key the page names.
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            SharedPreferencesUtils.setParam(mContext, key, value);
        }

        @JavascriptInterface
        public String getSpItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            // A missing key reads as an empty string; the cast assumes the stored value is a
            // string.
            String value = (String) SharedPreferencesUtils.getParam(mContext, key, "");
            return value;
        }

        @JavascriptInterface
        public void refresh() {
            // Posts a refreshRushBill event on the default EventBus for subscribers elsewhere in
            // the app.
            EventBusCarrier eventBusCarrier = new EventBusCarrier();
            eventBusCarrier.setEventType("refreshRushBill");
            EventBus.getDefault().post(eventBusCarrier);
        }

        //跳转待办列表
        @JavascriptInterface
        public void goToIn() {
            Intent in = new Intent(mContext, ToDoListActivityIn.class);
            startActivity(in);
        }

        //关闭当前页面
        @JavascriptInterface
        public void goBack() {
            RushBillActivityIn.this.finish();
        }

        @JavascriptInterface
        public String postLanguage() {
            // Every language other than English is reported as zh.
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }

        //视频观看
        @JavascriptInterface
        public void videoWatch(String videoSubId) {
            // The page's videoSubId is forwarded as an extra to VideoActivity.
            Intent in = new Intent(RushBillActivityIn.this, VideoActivity.class);
            in.putExtra("videoSubId", videoSubId);
            startActivity(in);
        }
        //跳转至第三方地图
        @JavascriptInterface
        public void goToMap(String latitude, String longitude,String address) {
            // Hands the page's coordinates and address to GoMapUtil, with this activity as
            // context.
            GoMapUtil.showMapGoOption(RushBillActivityIn.this,latitude, longitude, address);
        }

        /**
         * Blocks the bridge thread until the callback marks a fix or about 6 s pass; returns
         * lat;lon;addr, "-1" on timeout, or an empty string when permission is not held.
         */
        @JavascriptInterface
        public String getLocation() {
            //获取定位权限
            located = false;
            String locationStr = "";
            // Continues only if checkPermissionFirst reports the permission held; the code passed
            // is the one onRequestPermissionsResult checks before reloading.
            boolean granted = PermissionUtils.checkPermissionFirst(mContext, PERMISSION_CODE_LOCATION,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            if (granted) {
                mLocationClient.start();
                // The dialog is shown on the UI thread because this method runs on the bridge
                // thread, and skipped while the activity is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!RushBillActivityIn.this.isFinishing()) {
                            tipDialog.show();
                        }
                    }
                });
                // 等待定位结果，超时返回"-1"
                int times = 0;
                // Polls every 500 ms; after 12 sleeps times reaches 6000 and the next pass returns
                // "-1", about 6 s in all; an interrupt is logged and the wait goes on.
                while (!located) {
                    try {
                        if (times < 6000) {
                            Thread.sleep(500);
                            times = times + 500;
                        } else {
                            tipDialog.dismiss();
                            mLocationClient.stop();
                            return "-1";
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                tipDialog.dismiss();
                mLocationClient.stop();
                // E.g. latitude 31.2, longitude 121.4 and address A give 31.2;121.4;A.
                locationStr = lat + ";" + lon + ";" + addr;
            } else {
                // The denied path returns the empty string set above.
                tipDialog.dismiss();
                mLocationClient.stop();
            }
            return locationStr;
        }

        @JavascriptInterface
        public boolean getGPSUse(){
            // Calls initGPS from the bridge thread, so besides returning the result it can raise
            // the GPS settings prompt.
            return initGPS();
        }
    }

}
