/*
 * Hosts a web page that shows a task's timeline and connects it to native features. The page calls
 * WebAppInterface to read stored settings, get a one-shot Baidu location fix, open call, map,
 * video or route screens, and start or stop background track recording. Recording uses the
 * LBSTraceClient and Trace held by MyApplication. Starting it leads to onStartTraceCallback, which
 * saves the "startTrace" flag, registers a screen and GPS receiver and starts gathering;
 * stopService undoes this and uploads the gathered track. File inputs in the page are answered
 * with a photo that is compressed, time-stamped and saved to the gallery.
 */
package com.norralin.acrelapplication.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.TrackReceiver;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.imagepickerdemo.WeChatPresenter;
import com.norralin.acrelapplication.util.AutoUtil;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.GoMapUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.PermissionUtils;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.norralin.acrelapplication.util.UploadTraceUtil;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.nanchen.compresshelper.CompressHelper;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;
import com.ypx.imagepicker.utils.PBitmapUtils;
import com.ypx.imagepicker.utils.PickerFileProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务返回的时间轴界面
 * Get the time axis interface returned by the task.
 */
public class TimeAxisActivity extends BaseActivity {
    /**
     * Bound by ButterKnife in onCreate and set to null in onDestroy once destroyed, so code
     * running after onDestroy cannot use it.
     */
    @BindView(R.id.webviewContainer)
    WebView webView;
    /**
     * Same object as this activity; addTimeFlag and WebAppInterface use it where a Context is
     * needed.
     */
    Context mContext;
    /**
     * Parent of both the WebView and the floating button; initWebview, startTrace and stopTrace
     * add the button to it or remove it at run time.
     */
    @BindView(R.id.container)
    RelativeLayout mLinearLayout;
    /**
     * Shortcut to TrackActivity, kept on screen only while the "showBall" preference is true.
     */
    @BindView(R.id.floatBtn)
    FloatingActionButton floatBtn;

    /**
     * One Baidu client serves every getLocation call: it is started when the page asks for a
     * position and stopped once a fix arrives or the wait runs out.
     */
    private LocationClient mLocationClient;
    /**
     * Last position written by MyLocationListener, read by getLocation once located turns true.
     */
    private String lat,lon,addr;
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Written by MyLocationListener on the location callback thread and polled by getLocation on
     * the JavaScript bridge thread; volatile makes the write visible there, and since lat, lon and
     * addr are assigned before it, a reader that sees true also sees those strings.
     */
    private volatile boolean located = false;
    /**
     * True only from the end of onCreate until the first onResume, so the battery-optimization
     * prompt in onResume runs at most once per instance.
     */
    private boolean firstLoad;
    /**
     * URL of the first page loaded; passed with pageUrl to WebPageUtil.isAppPage to decide whether
     * the gated bridge methods answer.
     */
    private String firstUrl;
    /**
     * Set in onPageStarted on the UI thread and read on the bridge thread, hence volatile.
     */
    private volatile String pageUrl;
    /**
     * Filled by getSaveOption from the "trackOption" JSON and left at 0 when that preference is
     * empty or fails to parse. The first two are handed to setInterval and to the upload after
     * gathering stops; tjIsUsing == 1 enables the battery prompt and makes getTrackUse answer "1".
     */
    private int tjGetherInterval,tjPackInterval,tjIsUsing;
    /**
     * Loading dialog shown while getLocation waits for a fix.
     */
    private QMUITipDialog tipDialog;

    /**
     * Request codes for PermissionUtils.checkPermissionFirst; onRequestPermissionsResult switches
     * on them to resume whatever action asked.
     */
    private final int PERMISSION_CODE_CAMERA = 20;
    private final int PERMISSION_CODE_LOCATION = 21;
    // The trace start asks with its own code: a grant for the page's getLocation resumes nothing.
    private final int PERMISSION_CODE_TRACE = 22;
    /**
     * Pending file-chooser callbacks from the WebView, newer and older form. Each is answered
     * once, with a URI or with null, and then cleared, because the page's file input waits for
     * that reply.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ValueCallback<Uri> uploadMessage;

    // 判断是否在绑定service模式
    private boolean useService;
    private Notification notification = null;
    // 轨迹服务客户端
    private LBSTraceClient mTraceClient;
    // 轨迹服务
    private Trace mTrace;
    /**
     * The partial wake lock is created lazily in registerReceiver and handed to TrackReceiver
     * instead of being acquired here.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    // Static, so that a later instance of this screen can unregister it; set only while registered.
    private static TrackReceiver trackReceiver = null;
    /**
     * Application object; its isRegisterReceiver flag tracks receiver registration across every
     * instance of this screen.
     */
    private MyApplication trackApp = null;
    // 轨迹服务的监听器
    public OnTraceListener mTraceListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todolistin);
        ButterKnife.bind(this);
        mContext = this;

        // The listener is registered right after construction so that every later start() of this
        // client reports to myListener.
        try {
            mLocationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLocationClient.registerLocationListener( myListener );

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.getLocation))
                .create();

        // The trace client and Trace come from MyApplication, so this screen drives the same track
        // service as the rest of the app; getSaveOption configures them below.
        trackApp = (MyApplication) getApplicationContext();
        useService = (boolean) SharedPreferencesUtils.getParam(this, "startTrace",false);
        mTraceClient = ((MyApplication) getApplicationContext()).mTraceClient;
        mTrace = ((MyApplication) getApplicationContext()).mTrace;
        powerManager = (PowerManager) trackApp.getSystemService(POWER_SERVICE);
        // The callbacks form a chain: startTrace reports to onStartTraceCallback, which starts
        // gathering and so reaches onStartGatherCallback; the two calls in stopService report to
        // the two stop callbacks.
        mTraceListener = new OnTraceListener() {
            /**
             * 绑定服务回调函数
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onBindServiceCallback(int errorNo, String message) {
            }

            /**
             * 开启服务回调函数
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onStartTraceCallback(int errorNo, String message) {
                // 开启服务成功后，再启动采集
                if (0 == errorNo || 10003 <= errorNo) {
                    // Accepted codes are 0 or any number from 10003 upward. Persisting the flag
                    // lets getTrackOpen, startTrace and stopTrace see that the service runs; the
                    // receiver is registered before gathering begins.
                    SharedPreferencesUtils.setParam(TimeAxisActivity.this, "startTrace", true);
                    registerReceiver();

                    mTraceClient.startGather(mTraceListener);
                }

                Toast.makeText(TimeAxisActivity.this,message, Toast.LENGTH_SHORT).show();
            }

            /**
             * 停止服务回调函数
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onStopTraceCallback(int errorNo, String message) {
                // 停止服务成功后，移除监听器
                if (0 == errorNo || 11004 == errorNo) {
                    // Only codes 0 and 11004 clear the flag and the receiver; any other code
                    // leaves both as they were.
                    SharedPreferencesUtils.setParam(TimeAxisActivity.this, "startTrace", false);
                    unregisterPowerReceiver();
                }
            }

            /**
             * 开启采集回调函数
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onStartGatherCallback(int errorNo, String message) {
                // dateFormat is an instance field, initialized before onCreate runs, so it is
                // ready here even though it is declared further down; the stored text follows
                // yyyy-MM-dd HH:mm:ss.
                String startTime = dateFormat.format(new Date());
                SharedPreferencesUtils.setParam(TimeAxisActivity.this, "traceStartTime", startTime);
            }

            /**
             * 停止采集回调函数
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onStopGatherCallback(int errorNo, String message) {
                // 上传轨迹数据
                UploadTraceUtil.uploadTrace(TimeAxisActivity.this,String.valueOf(tjGetherInterval),String.valueOf(tjPackInterval));
            }

            /**
             * 推送回调函数
             *
             * @param messageNo 状态码
             * @param message   消息
             */
            @Override
            public void onPushCallback(byte messageNo, PushMessage message) {
            }

            /**
             * 初始化BOS实例状态回调函数
             *
             * @param errorNo 状态码
             * @param message 消息
             */
            @Override
            public void onInitBOSCallback(int errorNo, String message) {
            }
        };
        // Order matters: initLocation needs mLocationClient, getSaveOption needs mTrace and
        // mTraceClient and sets tjIsUsing before onResume reads it, and initWebview loads the page
        // last.
        initLocation();
        getSaveOption();
        initWebview();
        // Set after the load begins; the first onResume clears it.
        firstLoad = true;
    }

    /**
     * Reads the saved "trackOption" JSON, for example
     * {"tjGetherInterval":5,"tjPackInterval":30,"tjIsUsing":1}, into the three fields, then gives
     * the shared Trace its service id and entity name and the client its intervals. An empty
     * preference changes nothing; a parse error leaves the fields at their previous values.
     */
    public void getSaveOption(){

        String optionStr = (String) SharedPreferencesUtils.getParam(this, "trackOption", "");
        if (!TextUtils.isEmpty(optionStr)){
            try {
                JSONObject jsonObject = new JSONObject(optionStr);
                tjGetherInterval = jsonObject.optInt("tjGetherInterval");
                tjPackInterval = jsonObject.optInt("tjPackInterval");
                tjIsUsing = jsonObject.optInt("tjIsUsing");

                // init PointTrace instance
                // 轨迹服务ID
                long serviceId = ((MyApplication) getApplicationContext()).lbsServiceId;
                // 设备标识
                String userId = (String) SharedPreferencesUtils.getParam(this, "userId", "");
                String ip = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
                String ipRe = ip;
                try {
                    ipRe = ip.split("://")[1].replace(".", "-");
                    if (ipRe.contains(":")) {
                        ipRe = ipRe.replace(":", "_");
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // 是否需要对象存储服务，此处为false，关闭对象存储服务
                String entityName = ipRe +"-"+ userId;
                boolean isNeedObjectStorage = false;
                mTrace.setServiceId(serviceId);
                mTrace.setEntityName(entityName);
                mTrace.setNeedObjectStorage(isNeedObjectStorage);
                // The intervals go in the order gather, then pack.
                mTraceClient.setInterval(tjGetherInterval, tjPackInterval);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启服务
     * */
    public void startService() {

        // 判断权限
        boolean permission = PermissionUtils.checkPermissionFirst(this,PERMISSION_CODE_TRACE, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        // With the permissions already held the trace starts now; otherwise checkPermissionFirst
        // asks for them and onRequestPermissionsResult starts the trace under
        // PERMISSION_CODE_TRACE. The GPS and auto-start checks below run in both cases.
        if (permission){
            mTraceClient.startTrace(mTrace, mTraceListener);
        }
        // 判断GPS是否开启
        initGPS();
        // 判断手机类型是否开启允许后台运行的开关
        startAutoSetting(this);


    }


    /**
     * 停止服务
     */
    public void stopService() {
        // Stops tracing and gathering together; results arrive in onStopTraceCallback and
        // onStopGatherCallback, the latter uploading the gathered track.
        if (mTraceClient != null) {
            mTraceClient.stopTrace(mTrace, mTraceListener);
            mTraceClient.stopGather(mTraceListener);
        }
    }

    /**
     * Only the GPS provider is checked; when it is off the user is offered the system location
     * settings.
     */
    private void initGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean locationManagerEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!locationManagerEnabled) {
            openGPSDialog();
        }
    }

    private void openGPSDialog() {
        MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.getGoodGps),getString(R.string.confirm),getString(R.string.cancel))
                .setOkButton(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 10);
                        return false;
                    }
                });
    }

    /**
     * Registers TrackReceiver on the application context for screen off, screen on, user present
     * and the Baidu GPS status action, so the registration outlives this activity. The
     * application-wide flag blocks a second registration, and the static field lets another
     * instance unregister it.
     */
    private void registerReceiver() {
        // 若已注册接收机，则忽略本次注册
        if (trackApp.isRegisterReceiver) {
            return;
        }
        // Wake lock and receiver are built once and reused on later calls.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:track upload");
        }
        if (trackReceiver == null) {
            trackReceiver = new TrackReceiver (wakeLock);
        }
        // 注册接收机
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("com.baidu.trace.action.GPS_STATUS");

        trackApp.registerReceiver(trackReceiver, filter);
        // 已注册接收机，并修改标志
        trackApp.isRegisterReceiver = true;
    }

    /**
     * Undoes registerReceiver. If the flag is set but no receiver is held here, nothing is
     * unregistered and the flag is still cleared.
     */
    private void unregisterPowerReceiver() {
        // 若未注册接收机，则忽略本次取消注册
        if (!trackApp.isRegisterReceiver) {
            return;
        }
        if (trackReceiver != null) {
            trackApp.unregisterReceiver(trackReceiver);
            // Clearing the static reference makes the next registerReceiver build a fresh
            // receiver.
            trackReceiver = null;
        }
        // 已取消注册接收机，并修改标志
        trackApp.isRegisterReceiver = false;
    }

    /**
     * Instance field, so it exists before onCreate builds the listener that uses it.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @OnClick(R.id.floatBtn)
    public void goTrack(View view){
        // A click that FastClickUtil reports as fast, given the 500 window, is dropped, so quick
        // repeated taps do not open TrackActivity twice.
        if (FastClickUtil.isFastClick(view, 500)) return;
        Intent in = new Intent(TimeAxisActivity.this,TrackActivity.class);
        startActivity(in);
    }

    /**
     * 从另一个界面获取数据加载网页
     * */
    public void initWebview(){

        //获取上个界面传递值
        Bundle bundle = this.getIntent().getExtras();
        // The page comes from the starting intent's "loadUrl" extra; a missing bundle or extra
        // leaves it empty and the default timeline page loads.
        String loadUrl = "";
        if (bundle != null) {
            loadUrl = bundle.getString("loadUrl");
        }
        // Any value isRelativePagePath rejects is dropped, so the extra can only pick a page below
        // the base folder, never a full URL or a path that climbs out of it.
        if (!TextUtils.isEmpty(loadUrl) && !isRelativePagePath(loadUrl)) {
            loadUrl = "";
        }

        // The button is kept only when a track was started earlier and "showBall" is still set.
        boolean showBall = (boolean) SharedPreferencesUtils.getParam(this,"showBall",false);
        if (!showBall) mLinearLayout.removeView(floatBtn);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the page's scripts run, so bridge calls made while loading are
                // checked against the page now loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later the WebResourceRequest overload below handles errors; its super
                // call can pass main-frame errors on to this method, and returning here keeps the
                // error page from loading twice.
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
                    return;
                }
                webView.loadUrl("file:///android_asset/devices/showError.html");
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page; a failed image or script leaves the
                // page as it is.
                if (request.isForMainFrame())
                {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Bugly's JavaScript monitor is set again on every progress update.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to every origin without asking and does not remember the
                // grant, since the last argument is false.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView this callback will be answered; openCamera or
                // onRequestPermissionsResult answers it later.
                uploadMessageAboveL = filePathCallback;
                capture();
                return true;
            }

            // Not an override: older WebViews look this method up by name for file inputs.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
                uploadMessage = uploadMsg;
                capture();
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setTextZoom(100);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //启用支持javascript弹窗
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用DomStorage缓存
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // File access stays on for the bundled asset pages, but the next two settings deny file
        // URLs access to other file URLs and to other origins.
        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        if (Consts.isDebug == 0){
            String ipStr = (String) SharedPreferencesUtils.getParam(this,"BaseIpAddress","");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this,"versionURL2","");
            if (TextUtils.isEmpty(loadUrl)) {
                webView.loadUrl(firstUrl = ipStr+"/"+H5_2versionURL+"/missionTimeAxis.html");
            }else {
                webView.loadUrl(firstUrl = ipStr+"/"+H5_2versionURL+"/"+loadUrl);
            }
            
            
        }else {
            if (TextUtils.isEmpty(loadUrl)) {
                webView.loadUrl(firstUrl = "file:///android_asset/devices/missionTimeAxis.html");
            }else {
                webView.loadUrl(firstUrl = "file:///android_asset/devices/"+loadUrl);
            }
        }
        // Makes WebAppInterface reachable from page scripts as the global object "android".
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    private static boolean isRelativePagePath(String path) {
        if (path.contains("\\")) {
            return false;
        }
        Uri uri = Uri.parse(path);
        if (uri.getScheme() != null || uri.getAuthority() != null) {
            return false;
        }
        for (String segment : uri.getPathSegments()) {
            if ("..".equals(segment) || ".".equals(segment) || segment.contains("\\")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }
    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        // First resume only, and only with tracking in use: on M and later the user is sent to the
        // system prompt that exempts the app from battery optimization, and a missing settings
        // screen is caught.
        webView.onResume();
        if (firstLoad){
            firstLoad = false;
            if (tjIsUsing == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String packageName = getPackageName();
                    boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
                    if (!isIgnoring) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + packageName));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        super.onResume();

    }
    @Override
    public void onDestroy(){
        // Loads a blank page and clears history, then detaches the WebView from its parent before
        // destroy(), since the platform expects a WebView to leave the view tree first.
        if (webView != null) {
            //加载null内容
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清除历史记录，主要执行这一行
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView=null;
        }
        // Removes only the listener; the client itself is stopped inside getLocation.
        mLocationClient.unRegisterLocationListener( myListener );
        super.onDestroy();
    }

    /**
     * 给图片添加文字
     */
    private Bitmap addTimeFlag(Bitmap src, String date) {
        // Returns a new ARGB_8888 copy of src of the same size with date drawn in red 14sp text,
        // 10dp from the left and with its baseline 10dp above the bottom; src is left unchanged.
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);   //创建一个新的和SRC长度宽度一样的位图

        Canvas mCanvas = new Canvas(newBitmap);
        mCanvas.drawBitmap(src, 0, 0, null);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(QMUIDisplayHelper.sp2px(this, 14));
        Rect bounds = new Rect();
        textPaint.getTextBounds(date, 0, date.length(), bounds); //获取文字的高宽
        mCanvas.drawText(date,  QMUIDisplayHelper.dp2px(mContext,10),  h - QMUIDisplayHelper.dp2px(mContext,10), textPaint);        //在左下角绘制文字

        mCanvas.save();
        mCanvas.restore();
        return newBitmap;
    }

    /**
     * Needs storage and camera permissions. With them the camera opens at once; otherwise the
     * request's result under PERMISSION_CODE_CAMERA either opens it or answers the pending file
     * callbacks with null.
     */
    private void capture() {
        boolean permission = PermissionUtils.checkPermissionFirst(this,PERMISSION_CODE_CAMERA, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        if (permission){
            openCamera();
        }
    }

    /**
     * Takes one photo and answers the pending file callback. The photo is compressed into the
     * picker directory (at most 2656 wide by 1992 high, quality 80), stamped with the current time
     * and saved as a new JPEG; the original and compressed files are then deleted.
     */
    private void openCamera() {
        ImagePicker.takePhoto(this, null, false, new OnImagePickCompleteListener2(){

            @Override
            public void onImagePickComplete(ArrayList<ImageItem> items) {
                Uri imageUri = null;
                try {
                    if (items.size()>0){
                        String picturePath = items.get(0).getPath();
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        File oldFile = new File(picturePath);
                        File newFile = new CompressHelper.Builder(TimeAxisActivity.this)
                                .setMaxHeight(1992F)
                                .setMaxWidth(2656F)
                                .setDestinationDirectoryPath(PBitmapUtils.getPickerFileDirectory(TimeAxisActivity.this).getPath())
                                .setQuality(80)
                                .build()
                                .compressToFile(oldFile);

                        Bitmap bitmap = BitmapFactory.decodeFile(newFile.getPath());
                        String time = sdf.format(new Date(System.currentTimeMillis()));
                        bitmap = addTimeFlag(bitmap,time);

                        String fileName = "Img_" + System.currentTimeMillis();
                        String path = PBitmapUtils.saveBitmapToFile(TimeAxisActivity.this,bitmap, fileName, Bitmap.CompressFormat.JPEG);
                        File urifile = new File(path);
                        // The page receives this FileProvider URI below Android Q; on Q and later
                        // it is replaced by the MediaStore URI.
                        imageUri = PickerFileProvider.getUriForFile(TimeAxisActivity.this,urifile);
                        
                        deleteFile(oldFile.getPath());
                        deleteFile(newFile.getPath());
                        
                        // 兼容安卓10 保存图片到相册
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Img_" + System.currentTimeMillis() + ".jpg");
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                            // If the insert returns null, imageUri is null and null is what the
                            // page receives.
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            if (imageUri != null) {
                                try (OutputStream os = getContentResolver().openOutputStream(imageUri)) {
                                    // 保存图片的逻辑
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                    os.close();
                                } catch (IOException e) {
                                    Toast.makeText(TimeAxisActivity.this, "保存图片时出现异常", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        }else {
                            String url = MediaStore.Images.Media.insertImage(TimeAxisActivity.this.getContentResolver(), bitmap, "Img_" + System.currentTimeMillis() +".jpg", "Image with watermark");
                            Toast.makeText(TimeAxisActivity.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // 处理失败时回传原图
                    if (items.size() > 0) {
                        // On any exception the page gets the original photo's URI instead of the
                        // stamped copy; with an empty list it stays null.
                        imageUri = items.get(0).getUri();
                        Toast.makeText(TimeAxisActivity.this, "压缩/添加水印时出现异常", Toast.LENGTH_SHORT).show();
                    }
                }finally {
                    // Runs on success and failure alike, so the page always gets a reply; an empty
                    // result list gives null.
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(imageUri);
                        uploadMessage = null;
                    }
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
                        uploadMessageAboveL = null;
                    }
                }
            }

            @Override
            public void onPickFailed(PickerError error) {
                // Cancelling the camera answers any pending callback with null, so the page can
                // make its next file request.
                if (uploadMessage == null&&uploadMessageAboveL==null) {
                    return;
                }
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        });
    }

    /**
     * Unlike Context.deleteFile, which takes a name inside the app's private files directory, this
     * takes a full path. It returns false for directories and for missing files.
     */
    @Override
    public boolean deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    private void openPhotoList() {
        ImagePicker.withMulti(new WeChatPresenter())//指定presenter
                .setMaxCount(9)//设置选择的最大数
                .setColumnCount(4)//设置列数
                .setSelectMode(0)
                .pick(TimeAxisActivity.this, new OnImagePickCompleteListener2() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        try {
                            if (items.size()>0){
                                String picturePath = items.get(0).getPath();
                                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                File oldFile = new File(picturePath);
                                File newFile = new CompressHelper.Builder(TimeAxisActivity.this)
                                        .setMaxHeight(1992F)
                                        .setMaxWidth(2656F)
                                        .setDestinationDirectoryPath(PBitmapUtils.getPickerFileDirectory(TimeAxisActivity.this).getPath())
                                        .setQuality(80)
                                        .build()
                                        .compressToFile(oldFile);

                                Bitmap bitmap = BitmapFactory.decodeFile(newFile.toString());
                                String time = sdf.format(new Date(System.currentTimeMillis()));
                                bitmap = addTimeFlag(bitmap,time);
                                String fileName = "Img_" + System.currentTimeMillis();
                                String path = PBitmapUtils.saveBitmapToFile(TimeAxisActivity.this,bitmap, fileName, Bitmap.CompressFormat.JPEG);
                                File urifile = new File(path);
                                Uri imageUri = PickerFileProvider.getUriForFile(TimeAxisActivity.this,urifile);
                                deleteFile(oldFile.getPath());
                                deleteFile(newFile.getPath());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Img_" + System.currentTimeMillis() + ".jpg");
                                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    if (imageUri != null) {
                                        try (OutputStream os = getContentResolver().openOutputStream(imageUri)) {
                                            // 保存图片的逻辑
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                            os.close();
                                        } catch (IOException e) {
                                            Toast.makeText(TimeAxisActivity.this, "保存图片时出现异常", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                }else {
                                    String url = MediaStore.Images.Media.insertImage(TimeAxisActivity.this.getContentResolver(), bitmap, "Img_" + System.currentTimeMillis() +".jpg", "Image with watermark");
                                    Toast.makeText(TimeAxisActivity.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                                }
                                if (uploadMessage != null) {
                                    uploadMessage.onReceiveValue(imageUri);
                                    uploadMessage = null;
                                }
                                if (uploadMessageAboveL != null) {
                                    uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
                                    uploadMessageAboveL = null;
                                }
                            }

                        }catch (Exception e){
                            if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                            }
                            Toast.makeText(TimeAxisActivity.this, "出现异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPickFailed(PickerError error) {
                        // 取消选择的时候回调
                        if (uploadMessage == null&&uploadMessageAboveL==null) {
                            return;
                        }
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }
                        if (uploadMessageAboveL != null) {
                            uploadMessageAboveL.onReceiveValue(null);
                            uploadMessageAboveL = null;
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request counts as granted only if no entry is PERMISSION_DENIED.
        boolean isPermissions = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isPermissions = false;
            }
        }
        if (isPermissions){
            Log.d("onRequestPermission", "onRequestPermissionsResult: 允许所有权限");
            switch (requestCode) {
                case PERMISSION_CODE_LOCATION:
                    break;
                case PERMISSION_CODE_TRACE:
                    // Resumes the trace start that startService had to defer.
                    mTraceClient.startTrace(mTrace, mTraceListener);
                    break;
                case PERMISSION_CODE_CAMERA:
                    // Resumes the camera that capture had to defer.
                    openCamera();
                    break;
                default:
            }
        }else {
            // Any denial, whichever request it was, answers pending file callbacks with null and
            // then offers the app settings screen.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
            }
            uploadMessage = null;
            uploadMessageAboveL = null;
            showMissingPermissionDialog();
        }
    }

    /**
     * Non-cancelable dialog: Cancel just closes it, and the other button opens this app's system
     * settings page.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        builder.setCancelable(false);

        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     *拦截返回
     * @param keyCode
     * @param event
     * @return
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first; with no history left the activity
        // finishes, and the event still goes on to super.
        if(keyCode==KeyEvent.KEYCODE_BACK ){
            if(webView.canGoBack()){// 表示按返回键时的操作
                webView.goBack();   //后退
                return true;    //已处理
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 声明AppJavascriptInterface 供js调用
     */
    public class WebAppInterface {
        /**
         * Bridge methods run on the WebView's JavaScript thread, not the UI thread, so view
         * changes go through runOnUiThread. Several methods answer "" or do nothing unless
         * WebPageUtil.isAppPage accepts the current pageUrl against firstUrl.
         */
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public String getBaseUrl(){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baseUrl = (String) SharedPreferencesUtils.getParam(mContext,"baseUrl","");
            return baseUrl;
        }
        @JavascriptInterface
        public String getBaiduAK(){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String baiduAK = (String) SharedPreferencesUtils.getParam(mContext,"baidu_ak","");
            return baiduAK;
        }

        @JavascriptInterface
        public String getToken(){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext,"accessToken","");
        }

        @JavascriptInterface
        public String getAppId(){
            return ((MyApplication)getApplicationContext()).appId;
        }

        @JavascriptInterface
        public String getServiceId(){
            return String.valueOf(((MyApplication)getApplicationContext()).lbsServiceId);
        }

        @JavascriptInterface
        public String getIpAddress(){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext,"ipAddress","");
        }

        @JavascriptInterface
        public String getUserid(){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext,"userId","");
        }


        /**
         * Lets the page store any string under any key it names; setSPItem, getSPItem and
         * removeSPItem write to the same preferences SharedPreferencesUtils serves the rest of the
         * app, such as "startTrace" or "userId".
         */
        @JavascriptInterface
        public void setSPItem(String taskId,String listVal){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            SharedPreferencesUtils.setParam(mContext,taskId,listVal);
        }
        @JavascriptInterface
        public String getSPItem(String taskId){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            String it = (String) SharedPreferencesUtils.getParam(mContext,taskId,"");
            return it;
        }
        @JavascriptInterface
        public void removeSPItem(String taskId){
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            SharedPreferencesUtils.remove(mContext,taskId);
        }
        /**
         * The millisecond values from the page go straight into the extras for ShowRoadActivity.
         */
        @JavascriptInterface
        public void showThisTrace(String userid, long startTime, long endTime){
            Intent in = new Intent(TimeAxisActivity.this,ShowRoadActivity.class);
            in.putExtra("getUserId",userid);
            in.putExtra("startTime",startTime);
            in.putExtra("endTime",endTime);
            startActivity(in);
        }

        @JavascriptInterface
        public void goBack(){
           finish();
        }

        @JavascriptInterface
        public String postLanguage(){
            // Any language other than English reports "zh".
            if ( MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN){
                return "en";
            }else {
                return "zh";
            }
        }

        @JavascriptInterface
        public void refresh(){
            // Posts a "refreshToDoList" event on the default EventBus so that subscribed screens
            // reload.
            EventBusCarrier eventBusCarrier = new EventBusCarrier();
            eventBusCarrier.setEventType("refreshToDoList");
            EventBus.getDefault().post(eventBusCarrier);
        }

        @JavascriptInterface
        public String getLocation(){
            // Blocks the bridge thread until a fix or a timeout and returns "lat;lon;addr", "-1"
            // on timeout, or "" when permission is not yet held.
            String locationResult = "";

            // Reset before starting so a fix left from an earlier call cannot end this wait.
            located = false;

            boolean permission = PermissionUtils.checkPermissionFirst(mContext,PERMISSION_CODE_LOCATION, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION});
            if (permission){
                mLocationClient.start();
                // The dialog is shown on the UI thread, and not at all once the activity is
                // finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()){
                            tipDialog.show();
                        }
                    }
                });
                // times counts only sleeping: 500 ms per round, so after 12 rounds it reaches 6000
                // and the next round without a fix returns "-1", about six seconds in all. An
                // interrupted sleep does not add to it.
                int times = 0;
                // 轮询等待定位结果，超时返回-1
                while (true){
                    if (located){
                        tipDialog.dismiss();
                        mLocationClient.stop();
                        // Example: "30.5;114.3;" followed by the address; a null addr is joined as
                        // the text "null".
                        locationResult = lat+";"+lon+";"+addr;
                        break;
                    }else if (times<6000) {
                        try {
                            Thread.sleep(500);
                            times = times + 500;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        tipDialog.dismiss();
                        mLocationClient.stop();
                        locationResult = "-1";
                        return locationResult;
                    }
                }
            }else {
                tipDialog.dismiss();
                mLocationClient.stop();
            }
            return locationResult;
        }


        @JavascriptInterface
        public String getTrackUse(){
            // Only 1 maps to "1"; 0, a missing option or any other value gives "0".
            if (tjIsUsing == 1){
                return "1";
            }else {
                return "0";
            }
        }

        @JavascriptInterface
        public String getTaskSignIn(){
            // Defaults to true, so a preference never set reports "1".
            Boolean taskSingIn = (boolean) SharedPreferencesUtils.getParam(TimeAxisActivity.this, "isTaskSignIn", true);
            if (!taskSingIn){
                return "0";
            }else {
                return "1";
            }
        }

        /**
         * 获取轨迹开关与定位
         * */
        @JavascriptInterface
        public String getTrackOpen(){
            boolean traceStarted = (boolean) SharedPreferencesUtils.getParam(TimeAxisActivity.this, "startTrace", false);
            // Returns the flag as the text "true" or "false".
            return traceStarted+"";
        }

        /**
         * 轨迹打开
         * */
        @JavascriptInterface
        public void startTrace(String taskNum){
            // Called when a task begins tracking: saves taskNum, tells other screens to show their
            // button, shows this screen's button and saves showBall. The service starts only if
            // the stored flag says it is not yet running.
            useService = (boolean) SharedPreferencesUtils.getParam(TimeAxisActivity.this, "startTrace", false);
            SharedPreferencesUtils.setParam(TimeAxisActivity.this,"taskNum",taskNum);
            EventBusCarrier carrier = new EventBusCarrier();
            carrier.setEventType("addFloatBtn");
            EventBus.getDefault().post(carrier);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removing first keeps addView from throwing when the button is already
                    // attached; removing a view that is not a child does nothing.
                    mLinearLayout.removeView(floatBtn);
                    mLinearLayout.addView(floatBtn);
                }
            });
            SharedPreferencesUtils.setParam(TimeAxisActivity.this,"showBall",true);
            if (!useService){
                startService();
            }

        }

        /**
         * 轨迹关闭
         * */
        @JavascriptInterface
        public void stopTrace(){
            // Mirror of startTrace: forgets taskNum, hides the button here and on other screens,
            // clears showBall, and stops the service only if the flag says it runs. The flag
            // itself is cleared later by onStopTraceCallback.
            useService = (boolean) SharedPreferencesUtils.getParam(TimeAxisActivity.this, "startTrace",false);
            SharedPreferencesUtils.remove(TimeAxisActivity.this,"taskNum");
            EventBusCarrier carrier = new EventBusCarrier();
            carrier.setEventType("removeFloatBtn");
            EventBus.getDefault().post(carrier);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLinearLayout.removeView(floatBtn);
                }
            });
            SharedPreferencesUtils.remove(TimeAxisActivity.this,"showBall");
            if (useService){
                stopService();
            }
        }

        /**
         * 视频播放
         *
         * */
        @JavascriptInterface
        public void videoWatch(String subId){
            Intent in = new Intent(TimeAxisActivity.this,VideoActivity.class);
            in.putExtra("videoSubId",subId);
            startActivity(in);
        }

        /**
         * 地图交互
         */
        @JavascriptInterface
        public void goToMap(String lat,String lon,String address){
            // GoMapUtil chooses how the location is shown in a map app.
            GoMapUtil.showMapGoOption(TimeAxisActivity.this,lat,lon,address);
        }

        @JavascriptInterface
        public void callPhone(String phoneNum){
            // 跳转到拨号界面
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            // ACTION_DIAL only fills in the dialer, so no call permission is needed.
            startActivity(intent);
        }

    }


    /**
     * 打开定位配置
     * */
    public void initLocation(){
        // Sets up single-shot, high-accuracy fixes in bd09ll coordinates for the client reused by
        // getLocation.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；


        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次

        option.setOpenGps(true);//可选，设置是否使用gps

        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIgnoreKillProcess(true);//可选，设置是否在stop的时候杀死定位进程，true为不杀死

        option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，参数为false即收集

        // 5*60*1000 = 300000 ms, five minutes.
        option.setWifiCacheTimeOut(5*60*1000);//可选，WiFi缓存有效期
        //如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位

        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果，参数为false即过滤
        // Without this the address string read by MyLocationListener would not be filled in.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }


    /**
     * Copies every received position into lat, lon and addr, but sets located only for GPS,
     * network or offline fixes; any other location type leaves getLocation waiting until its
     * timeout.
     */
    public class MyLocationListener extends BDAbstractLocationListener{

        @Override
        public void onReceiveLocation(BDLocation location) {
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果

            //获取纬度信息
            lat = String.valueOf(location.getLatitude());
            //获取经度信息
            lon = String.valueOf(location.getLongitude());
            addr = location.getAddrStr();

            //获取定位类型、定位错误返回码
            int errorCode = location.getLocType();
            if(errorCode==BDLocation.TypeGpsLocation||errorCode==BDLocation.TypeNetWorkLocation||errorCode==BDLocation.TypeOffLineLocation){
                located = true;
            }

        }

    }

    /**
     * 按设备类型开启允许后台运行开关
     *
     */
    private void startAutoSetting(Context context) {
        // This "firstLoad" preference is separate from the field of the same name. The prompt
        // appears on each startService until the user confirms once; Cancel leaves it true.
        boolean firstLoad = (boolean) SharedPreferencesUtils.getParam(context, "firstLoad", true);
        if (firstLoad){
            MessageDialog.show(getString(R.string.notifyTitle),getString(R.string.getAuto),getString(R.string.confirm),getString(R.string.cancel)).setOkButton(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    AutoUtil.startToAutoStartSetting(context);
                    SharedPreferencesUtils.setParam(context, "firstLoad", false);
                    return false;
                }
            });
        }
    }
}
