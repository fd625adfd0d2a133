/*
 * Hosts a web page in a WebView and gives it a JavaScript bridge named "android" for stored
 * settings, QR scanning, device location, photo capture and trace recording. The page URL comes
 * from the intent and from stored preferences. The bridge's getLocation blocks its calling thread
 * until the location listener reports a position. startTrace and stopTrace drive the shared trace
 * client, whose listener callbacks persist the "startTrace" flag and register or unregister a
 * screen receiver on the application. File inputs in the page are answered with a photo that is
 * compressed, timestamped and returned as a URI through the pending chooser callback, and three
 * permission request codes let onRequestPermissionsResult resume the action that asked.
 */
package com.norralin.acrelapplication.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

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
import com.lechange.demo.zxing.activity.CaptureActivity;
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

public class ToDoListActivityIn extends BaseActivity {
    @BindView(R.id.webviewContainer)
    WebView webView;

    /**
     * The trace client and trace descriptor are shared objects held by the application;
     * getSaveOption configures them, and startService and stopService run them.
     */
    private LBSTraceClient mTraceClient;
    private Trace mTrace;

    @BindView(R.id.container)
    RelativeLayout mLinearLayout;
    Context mContext;

    //相机
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending file-chooser callbacks: the single-Uri one comes from the older openFileChooser
     * path, the array one from onShowFileChooser. Each is set when the page opens a file input and
     * cleared right after a value or null is delivered, so no callback is answered twice.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Written by MyLocationListener in the location SDK's callback and read by getLocation once it
     * sees located become true.
     */
    private String lat, lon;
    private String addr;
    private LocationClient mLocationClient;
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Volatile so the bridge thread looping in getLocation sees the listener's write without extra
     * locking.
     */
    private volatile boolean located = false;
    private QMUITipDialog tipDialog;
    /**
     * Set at the end of onCreate and consumed by the first onResume, so the battery-optimisation
     * prompt appears at most once per activity instance.
     */
    private boolean firstLoad;
    /**
     * firstUrl is the URL chosen by initWebview and pageUrl is updated in onPageStarted; several
     * bridge methods pass both to WebPageUtil.isAppPage and return empty values when it rejects
     * them. pageUrl is volatile because bridge calls read it off the UI thread.
     */
    private String firstUrl;
    private volatile String pageUrl;

    public ToDoListActivityIn() {

    }

    /**
     * Request codes passed to PermissionUtils.checkPermissionFirst and matched in
     * onRequestPermissionsResult to resume whichever action asked for permissions.
     */
    private final int PERMISSION_CODE_CAMERA = 20;
    private final int PERMISSION_CODE_LOCATION = 21;
    // The trace start asks with its own code: a grant for the page's getLocation resumes nothing.
    private final int PERMISSION_CODE_TRACE = 22;

    //悬浮球
    @BindView(R.id.floatBtn)
    FloatingActionButton floatBtn;

    /**
     * Cached copy of the persisted "startTrace" flag; startTrace and stopTrace re-read it before
     * deciding whether to start or stop the service.
     */
    private boolean useService;

    private Notification notification = null;
    private PowerManager powerManager = null;
    /**
     * Partial wake lock, created lazily in registerReceiver and handed to the TrackReceiver it
     * constructs.
     */
    private PowerManager.WakeLock wakeLock = null;

    //锁屏事件监听广播
    // Static, so that a later instance of this screen can unregister it; set only while registered.
    private static TrackReceiver trackReceiver = null;

    /**
     * Application instance; its isRegisterReceiver flag keeps the receiver registered at most once
     * across screens. The three tj fields below are filled by getSaveOption and stay 0 when no
     * option is stored.
     */
    private MyApplication trackApp = null;
    // 轨迹服务收集与上传的间隔时间
    private int tjGetherInterval, tjPackInterval,tjIsUsing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todolistin);

        ButterKnife.bind(this);

        mContext = this;

        // Registered once here and removed in onDestroy; getLocation starts and stops the client
        // for each request.
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数

        // Built once so getLocation can show and dismiss the same loading dialog on every call.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.getLocation))
                .create();

        trackApp = (MyApplication) getApplicationContext();
        useService = (boolean) SharedPreferencesUtils.getParam(this, "startTrace", false);
        // The trace objects must be fetched before getSaveOption runs, because it configures them.
        mTraceClient = ((MyApplication) getApplicationContext()).mTraceClient;
        mTrace = ((MyApplication) getApplicationContext()).mTrace;

        powerManager = (PowerManager) trackApp.getSystemService(POWER_SERVICE);

        initLocation();

        //获取参数
        getSaveOption();

        // initWebview runs after the trace option is loaded; firstLoad is set last so the next
        // onResume performs its one-time check.
        initWebview();

        firstLoad = true;
    }

    /**
     * 获取当前轨迹设置
     */
    public void getSaveOption() {
        // The stored option is a JSON object; optInt yields 0 for any missing key, so an absent
        // tjIsUsing counts as tracking off.
        String optionStr = (String) SharedPreferencesUtils.getParam(this, "trackOption", "");
        if (!TextUtils.isEmpty(optionStr)) {
            try {
                JSONObject jsonObject = new JSONObject(optionStr);
                tjGetherInterval = jsonObject.optInt("tjGetherInterval");
                tjPackInterval = jsonObject.optInt("tjPackInterval");
                tjIsUsing = jsonObject.optInt("tjIsUsing");

                long serviceId = ((MyApplication) getApplicationContext()).lbsServiceId;
                String userId = (String) SharedPreferencesUtils.getParam(this, "userId", "");
                String ip = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
                try {
                    ip = ip.split("://")[1];
                    ip = ip.replace(".", "-");
                    if(ip.contains(":")){
                        ip = ip.replace(":","_");
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                userId = ip + "-" + userId;

                boolean isNeedObjectStorage = false;
                mTrace.setServiceId(serviceId);
                mTrace.setEntityName(userId);
                mTrace.setNeedObjectStorage(isNeedObjectStorage);
                // Applies the gather and pack intervals read above; any exception earlier in this
                // block skips this step and leaves the trace with its previous settings.
                mTraceClient.setInterval(tjGetherInterval, tjPackInterval);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 开始轨迹
     */
    public void startService() {
        // When all four permissions are already held the trace starts at once; otherwise the grant
        // handled under PERMISSION_CODE_TRACE starts it later. The GPS check and the auto-start
        // prompt run either way, and initGPS's result is not used here.
        boolean checkPermissionFirst = PermissionUtils.checkPermissionFirst(this,
                PERMISSION_CODE_TRACE,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                });
        if (checkPermissionFirst)
            mTraceClient.startTrace(mTrace, mTraceListener);

        initGPS();

        startAutoSetting(this);
    }

    /**
     * 停止轨迹
     */
    public void stopService() {
        // Stops the trace first and gathering second; onStopGatherCallback then uploads what was
        // collected.
        if (mTraceClient != null) {
            mTraceClient.stopTrace(mTrace, mTraceListener);
            mTraceClient.stopGather(mTraceListener);
        }
    }

    /**
     * Returns false and opens the GPS prompt only when the GPS provider is off; a missing
     * LocationManager counts as enabled.
     */
    private boolean initGPS() {
        LocationManager locationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
        if (locationManager != null) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                openGPSDialog();
                return false;
            } else
                return true;
        } else
            return true;
    }

    private void openGPSDialog() {
        // Confirming opens the system location settings with request code 10, which
        // onActivityResult does not branch on.
        MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.getGoodGps), getString(R.string.confirm), getString(R.string.cancel))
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
     * 初始化监听
     */
    private void registerReceiver() {
        // The flag lives on the application, so the receiver is registered at most once across
        // every instance of this screen.
        if (trackApp.isRegisterReceiver) {
            return;
        }

        if (null == wakeLock) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:track upload");
        }

        if (null == trackReceiver) {
            trackReceiver = new TrackReceiver(wakeLock);
        }

        // Screen off, screen on, unlock and the trace SDK's GPS status broadcast go to the
        // receiver, which is registered on the application context so it outlives this activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("com.baidu.trace.action.GPS_STATUS");
        trackApp.registerReceiver(trackReceiver, filter);
        trackApp.isRegisterReceiver = true;
    }

    /**
     * 注销监听
     */
    private void unregisterPowerReceiver() {
        // Returns early when nothing is registered; otherwise it unregisters, clears the static
        // receiver and resets the application flag so a later registerReceiver builds a new one.
        if (!trackApp.isRegisterReceiver) {
            return;
        }

        if (null != trackReceiver) {
            trackApp.unregisterReceiver(trackReceiver);
            trackReceiver = null;
        }
        trackApp.isRegisterReceiver = false;
    }

    /**
     * Callbacks from the trace client; the start and stop callbacks persist the "startTrace" flag
     * that getTrackOpen, startTrace and stopTrace read.
     */
    public OnTraceListener mTraceListener = new OnTraceListener() {

        @Override
        public void onBindServiceCallback(int status, String message) {
        }

        /**
         * 开启轨迹
         */
        @Override
        public void onStartTraceCallback(int status, String message) {
            // Status 0, or any status from 10003 upward, is taken as the trace running: the flag
            // is saved, the receiver registered and gathering started. The message is toasted
            // whatever the status.
            if (0 == status || 10003 <= status) {
                SharedPreferencesUtils.setParam(ToDoListActivityIn.this, "startTrace", true);
                registerReceiver();
                mTraceClient.startGather(mTraceListener);
            }
            Toast.makeText(ToDoListActivityIn.this, message, Toast.LENGTH_SHORT).show();

        }

        /**
         * 结束轨迹
         */
        @Override
        public void onStopTraceCallback(int status, String message) {
            // Only status 0 or 11004 clears the flag and unregisters the receiver; any other
            // status leaves both as they were.
            if (0 == status || 11004 == status) {
                SharedPreferencesUtils.setParam(ToDoListActivityIn.this, "startTrace", false);
                unregisterPowerReceiver();
            }
        }

        @Override
        public void onInitBOSCallback(int status, String message) {
        }

        /**
         * 开启采集
         */
        @Override
        public void onStartGatherCallback(int status, String message) {
            // Stores the gather start time as "yyyy-MM-dd HH:mm:ss" using the shared dateFormat
            // field.
            String startTime = dateFormat.format(new Date());
            SharedPreferencesUtils.setParam(ToDoListActivityIn.this, "traceStartTime", startTime);
        }

        /**
         * 停止采集
         */
        @Override
        public void onStopGatherCallback(int status, String message) {
            // Gathering stopping triggers the upload, with both intervals passed as text, so
            // intervals of 5 and 30 arrive as "5" and "30".
            UploadTraceUtil.uploadTrace(ToDoListActivityIn.this, String.valueOf(tjGetherInterval), String.valueOf(tjPackInterval));
        }

        @Override
        public void onPushCallback(byte messageNo, PushMessage message) {
        }
    };

    /**
     * Initialised during construction, before any trace callback can arrive, so
     * onStartGatherCallback can use it even though it is declared after the listener.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



    @OnClick(R.id.floatBtn)
    public void goTrack(View v) {
        // Returns early when FastClickUtil.isFastClick reports a click inside the 500 ms window,
        // so a double tap opens one TrackActivity.
        if (FastClickUtil.isFastClick(v, 500))
            return;

        Intent in = new Intent(this, TrackActivity.class);
        startActivity(in);
    }

    @SuppressLint({"JavascriptInterface"})
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initWebview() {
        // An intent extra "loadUrl" names the page to open; without extras it stays empty and the
        // default mission detail page is used.
        String loadUrl = "";
        Intent inter = getIntent();
        Bundle bundle = inter.getExtras();
        if (bundle != null) {
            loadUrl = bundle.getString("loadUrl");
        }

        // The floating button stays only while "showBall" is stored as true; startTrace re-adds it
        // and stopTrace removes it.
        boolean showBall = (boolean) SharedPreferencesUtils.getParam(this, "showBall", false);
        if (!showBall)
            mLinearLayout.removeView(floatBtn);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records every navigation so bridge calls can check which page is calling.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            //版本低于M 版本高于M 新版在onReceivedError内处理
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and above the newer overload below handles errors, and its super call can
                // reach this one, so returning here keeps the error page from loading twice. Below
                // M any error replaces the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                } else {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }

            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures swap in the error page; a failed image or script
                // request leaves the page as it is.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/devices/showError.html");
                }

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Re-enables the crash reporter's JavaScript monitor on every progress change, so
                // each newly loaded page is covered.
                CrashReport.setJavascriptMonitor(webView, true);
                super.onProgressChanged(webView, progress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin for this request only, since the
                // retain argument is false.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits this app to answering the callback; capture always ends
                // with a URI or null being delivered.
                uploadMessageAboveL = filePathCallback;
                capture();
                return true;
            }

            // Not part of WebChromeClient's public API; older WebView versions call it by name for
            // file inputs.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                capture();
            }
        });

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);//设置webview推荐使用的窗口  
        setting.setLoadWithOverviewMode(true);//设置webview加载的页面的模式  
        setting.setTextZoom(100); //设置字体显示的大小
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//将图片调整到适合webview的大小
        setting.setJavaScriptCanOpenWindowsAutomatically(true);//支持js打开新的窗口

        // 允许启用 DOM storage API
        setting.setDomStorageEnabled(true);
        // 使用默认缓存策略
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 启用或禁用 WebView 内的文件访问权限
        setting.setAllowFileAccess(true);
        // File access stays on, but pages loaded from file URLs may not read other file URLs or
        // any other origin.
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);

        if (Consts.isDebug == 0) {
            String ipStr = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            String H5_2versionURL = (String) SharedPreferencesUtils.getParam(this, "versionURL2", "");
            if (TextUtils.isEmpty(loadUrl)) {
                webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL + "/missionDetail.html");
            } else {
                webView.loadUrl(firstUrl = ipStr + "/" + H5_2versionURL + "/" + loadUrl);
            }
        } else {
            if (TextUtils.isEmpty(loadUrl) || !isInsideAssetFolder(loadUrl)) {
                webView.loadUrl(firstUrl = "file:///android_asset/devices/" + "missionDetail.html");
            } else {
                webView.loadUrl(firstUrl = "file:///android_asset/devices/" + loadUrl);
            }
        }

        // Exposes WebAppInterface to page scripts under the name "android".
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
    }

    /**
     * Cuts the name at the first '?' or '#', whichever comes first, decodes percent escapes and
     * turns backslashes into slashes before resolving it under a fixed base path. "list.html?id=3"
     * resolves to "/android_asset/devices/list.html" and passes; "../x.html" resolves to
     * "/android_asset/x.html" and fails.
     */
    private boolean isInsideAssetFolder(String page) {
        int cut = page.length();
        int query = page.indexOf('?');
        if (query >= 0) cut = query;
        int hash = page.indexOf('#');
        if (hash >= 0 && hash < cut) cut = hash;
        String path = Uri.decode(page.substring(0, cut)).replace('\\', '/');
        try {
            File base = new File("/android_asset/devices");
            String target = new File(base, path).getCanonicalPath();
            // The separator after the base keeps a sibling such as
            // "/android_asset/devices2/a.html" from passing, and makes the bare base directory
            // itself fail.
            return target.startsWith(base.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        // Runs once per instance: when tracking is enabled and, on M and above, the app is still
        // subject to battery optimisation, the system prompt to exempt it is opened; a missing
        // handler for that screen is caught and only logged.
        if(firstLoad){
            firstLoad = false;
            if(tjIsUsing == 1){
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
    public void onDestroy() {
        // Blanks the page and drops its history before detaching and destroying the WebView;
        // nulling the field keeps this block from running a second time.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLinearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }

        mLocationClient.unRegisterLocationListener(myListener);
        super.onDestroy();
    }

    /**
     * Returns a new ARGB_8888 copy of src with date drawn in red 14 sp text, 10 dp from the left
     * edge and with its baseline 10 dp above the bottom; src itself is not drawn on.
     */
    private Bitmap addTimeFlag(Bitmap src, String date) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(newBitmap);
        mCanvas.drawBitmap(src, 0, 0, null);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(QMUIDisplayHelper.sp2px(this, 14));
        Rect bounds = new Rect();
        textPaint.getTextBounds(date, 0, date.length(), bounds);
        mCanvas.drawText(date, QMUIDisplayHelper.dp2px(mContext, 10), h - QMUIDisplayHelper.dp2px(mContext, 10), textPaint);
        mCanvas.save();
        mCanvas.restore();
        return newBitmap;
    }

    /**
     * Opens the camera only if storage and camera permissions are already held; otherwise a
     * PERMISSION_CODE_CAMERA grant opens it, and a denial answers the pending chooser with null.
     */
    private void capture() {
        boolean checkPermissionFirst = PermissionUtils.checkPermissionFirst(this,
                PERMISSION_CODE_CAMERA,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                });
        if (checkPermissionFirst)
            openCamera();

    }

    private void openCamera() {
        ImagePicker.takePhoto(this, null, false, new OnImagePickCompleteListener2() {
            @Override
            public void onPickFailed(PickerError error) {
                // Cancellation or failure answers whichever chooser callback is pending with null,
                // which the WebView needs before the page can open another file input.
                if (uploadMessage == null && uploadMessageAboveL == null)
                    return;

                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }

            @Override
            public void onImagePickComplete(ArrayList<ImageItem> items) {
                Uri imageUri = null;
                Bitmap bitmap = null;
                File destFile, oldFile;
                try {
                    // Only the first item is used. It is scaled to at most 2656 by 1992 (4:3) at
                    // quality 80, stamped with the current time, saved as a JPEG in the picker
                    // directory and exposed through the picker's file provider.
                    if (items.size() > 0) {
                        //拿到路径，按4:3 的大小规格压缩
                        String picturePath = items.get(0).getPath();

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        oldFile = new File(picturePath);
                        destFile = new CompressHelper.Builder((ToDoListActivityIn.this)).setMaxWidth(2656).setMaxHeight(1992).setDestinationDirectoryPath(PBitmapUtils.getPickerFileDirectory((ToDoListActivityIn.this)).getPath()).setQuality(80).build().compressToFile(oldFile);

                        bitmap = BitmapFactory.decodeFile(destFile.getPath());

                        //添加时间戳
                        String time = sdf.format(new Date(System.currentTimeMillis()));

                        bitmap = addTimeFlag(bitmap, time);

                        String fileName = "Img_" + System.currentTimeMillis();

                        File urifile = new File(PBitmapUtils.saveBitmapToFile(ToDoListActivityIn.this, bitmap, fileName, Bitmap.CompressFormat.JPEG));

                        imageUri = PickerFileProvider.getUriForFile(ToDoListActivityIn.this, urifile);

                        // The camera original and the compressed copy are removed with the
                        // path-based deleteFile below; the stamped bitmap in memory still feeds
                        // the gallery copy.
                        deleteFile(oldFile.getPath());
                        deleteFile(destFile.getPath());
                        // 保存图片到相册
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            // Below Q the stamped image is also added to the gallery, and the page
                            // receives the file provider URI.
                            MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Img_" + System.currentTimeMillis() + ".jpg", "Image with watermark");
                            Toast.makeText(ToDoListActivityIn.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                        } else {
                            // From Q on, a gallery entry under Pictures is created and imageUri is
                            // replaced by its MediaStore URI, so the page receives the gallery
                            // copy; if insert returns null the page receives a null element.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, "Img_" + System.currentTimeMillis() + ".jpg");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            if (imageUri != null) {
                                try (OutputStream os = getContentResolver().openOutputStream(imageUri)) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                    os.close();
                                } catch (IOException e) {
                                    Toast.makeText(ToDoListActivityIn.this, "保存图片时出现异常", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // If compression, stamping or saving throws, the picker's own URI for the
                    // first item is returned instead.
                    if (items.size() > 0) {
                        imageUri = items.get(0).getUri();
                        Toast.makeText(ToDoListActivityIn.this, "压缩/添加水印时出现异常", Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    // The finally block answers the pending callback on every path, including an
                    // empty item list, where imageUri is still null.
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
        });
    }

    @Override
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }


    /*打开图片列表*/
    private void openPhotoList() {
        // Lets the user select up to 9 images in a 4-column grid, then processes only the first
        // one the same way openCamera does.
        ImagePicker
                .withMulti(new WeChatPresenter())// 指定presenter
                .setMaxCount(9)// 设置最大选择数量
                .setColumnCount(4)// 设置列数
                .setSelectMode(0)// 设置选择模式
                .pick(this, new OnImagePickCompleteListener2() {
                    @Override
                    public void onPickFailed(PickerError error) {
                        if (uploadMessage == null && uploadMessageAboveL == null)
                            return;

                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }
                        if (uploadMessageAboveL != null) {
                            uploadMessageAboveL.onReceiveValue(null);
                            uploadMessageAboveL = null;
                        }
                    }

                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        Uri imageUri = null;
                        Bitmap bitmap = null;
                        File destFile, oldFile;
                        try {
                            if (items.size() > 0) {
                                //拿到路径，按4:3 的大小规格压缩
                                String picturePath = items.get(0).getPath();

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                oldFile = new File(picturePath);
                                destFile = new CompressHelper.Builder((ToDoListActivityIn.this)).setMaxWidth(2656).setMaxHeight(1992).setDestinationDirectoryPath(PBitmapUtils.getPickerFileDirectory((ToDoListActivityIn.this)).getPath()).setQuality(80).build().compressToFile(oldFile);

                                bitmap = BitmapFactory.decodeFile(destFile.toString());

                                //添加时间戳
                                String time = sdf.format(new Date(System.currentTimeMillis()));

                                bitmap = addTimeFlag(bitmap, time);

                                String fileName = "Img_" + System.currentTimeMillis();

                                File urifile = new File(PBitmapUtils.saveBitmapToFile(ToDoListActivityIn.this, bitmap, fileName, Bitmap.CompressFormat.JPEG));

                                imageUri = PickerFileProvider.getUriForFile(ToDoListActivityIn.this, urifile);

                                deleteFile(oldFile.getPath());
                                deleteFile(destFile.getPath());
                                // 保存图片到相册
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Img_" + System.currentTimeMillis() + ".jpg", "Image with watermark");
                                    Toast.makeText(ToDoListActivityIn.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                                } else {
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "Img_" + System.currentTimeMillis() + ".jpg");
                                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    if (imageUri != null) {
                                        try (OutputStream os = getContentResolver().openOutputStream(imageUri)) {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                            os.close();
                                        } catch (IOException e) {
                                            Toast.makeText(ToDoListActivityIn.this, "保存图片时出现异常", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Here the URI is delivered inside the try, and the catch below
                                // answers with null instead of falling back to the original image.
                                if (uploadMessage != null) {
                                    uploadMessage.onReceiveValue(imageUri);
                                    uploadMessage = null;
                                }
                                if (uploadMessageAboveL != null) {
                                    uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
                                    uploadMessageAboveL = null;
                                }

                            }
                        } catch (Exception e) {
                            if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                            }
                            Toast.makeText(ToDoListActivityIn.this, "出现异常", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A single denied permission clears the flag for the whole request.
        boolean isPermissions = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                isPermissions = false;
        }

        if(isPermissions){
            Log.d("onRequestPermission", "onRequestPermissionsResult: 允许所有权限");

            switch (requestCode) {
                case PERMISSION_CODE_LOCATION:

                    break;
                case PERMISSION_CODE_TRACE:
                    // Starts the trace when startService had to request its permissions before it
                    // could start.
                    mTraceClient.startTrace(mTrace, mTraceListener);
                    break;
                case PERMISSION_CODE_CAMERA:
                    // Resumes the capture that capture() could not start without permissions.
                    openCamera();
                    break;
                default:
                    break;
            }
        }
        else{
            // A denial cancels any pending file input with null before the settings prompt,
            // whichever request was denied.
            if (uploadMessage != null)
                uploadMessage.onReceiveValue(null);
            if (uploadMessageAboveL != null)
                uploadMessageAboveL.onReceiveValue(null);
            uploadMessage = null;
            uploadMessageAboveL = null;
            showMissingPermissionDialog();
        }
    }
    /**
     * 显示提示缺少权限对话框
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // Not cancelable, so the user must choose cancel or open the app's settings page.
        builder.setCancelable(false);

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 and 998 are the two scan requests from pushToZXActivity and pushToZXActivityTwo, and
        // each hands the scanned text to its own page function. JSONObject.quote turns it into a
        // JavaScript string literal, so a double quote in the result is escaped rather than ending
        // the literal, and a missing result arrives as the text "null".
        if (requestCode == 999 && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("result");
                webView.loadUrl("javascript:getQRresultAndPush(" + JSONObject.quote(String.valueOf(result)) + ")");
            }
        } else if (requestCode == 998 && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("result");
                webView.loadUrl("javascript:getQRresultAndPushAcqr(" + JSONObject.quote(String.valueOf(result)) + ")");
            }
        }
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Copies latitude, longitude and address from each result, then sets located only for GPS,
     * network or offline results; any other result type leaves getLocation waiting until its
     * timeout.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
            addr = location.getAddrStr();

            int errorCode = location.getLocType();
            if (errorCode == BDLocation.TypeNetWorkLocation || errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeOffLineLocation) {
                located = true;

            }
        }
    }

    public class WebAppInterface {
        /**
         * Shadows the activity's own mContext; both refer to this activity.
         */
        private Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getBaseUrl() {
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
            return (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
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
        public void setSPItem(String taskId, String listVal) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            SharedPreferencesUtils.setParam(mContext, taskId, listVal);
        }

        @JavascriptInterface
        public String getSPItem(String taskId) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return "";
            return (String) SharedPreferencesUtils.getParam(mContext, taskId, "");
        }

        @JavascriptInterface
        public void removeSPItem(String taskId) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            SharedPreferencesUtils.remove(mContext, taskId);
        }

        @JavascriptInterface
        public void showThisTrace(String userid, long startTime, long endTime) {
            // Opens ShowRoadActivity for the given user and time range, passing the times on
            // unchanged as longs.
            Intent in = new Intent(ToDoListActivityIn.this, ShowRoadActivity.class);
            in.putExtra("getUserId", userid);
            in.putExtra("startTime", startTime);
            in.putExtra("endTime", endTime);
            startActivity(in);
        }

        @JavascriptInterface
        public void pushToZXActivity() {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            startActivityForResult(intent, 999);
        }

        @JavascriptInterface
        public void pushToZXActivityTwo() {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            startActivityForResult(intent, 998);
        }

        @JavascriptInterface
        public void openFile(String path) {
            FileDisplayActivity.show(ToDoListActivityIn.this, path);
        }

        @JavascriptInterface
        public void goBack() {
            finish();
        }

        @JavascriptInterface
        public void goToInAxis() {
            Intent in = new Intent(mContext, TimeAxisActivity.class);
            startActivity(in);
        }

        @JavascriptInterface
        public String postLanguage() {
            // Any language other than English is reported as "zh".
            if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                return "en";
            } else {
                return "zh";
            }
        }


        @JavascriptInterface
        public void refresh() {
            // Posts a "refreshToDoList" event on the default EventBus for subscribers elsewhere to
            // act on.
            EventBusCarrier eventBusCarrier = new EventBusCarrier();
            eventBusCarrier.setEventType("refreshToDoList");
            EventBus.getDefault().post(eventBusCarrier);
        }


        /**
         * Blocks the calling bridge thread, polling every 500 ms until the listener sets located
         * or 6000 ms pass. It returns "lat;lon;addr", "-1" on timeout, or an empty string when
         * location permission is not yet held.
         */
        @JavascriptInterface
        public String getLocation() {
            // Reset first so a result from an earlier call does not end this wait at once.
            located = false;
            boolean checkPermissionFirst = PermissionUtils.checkPermissionFirst(mContext, PERMISSION_CODE_LOCATION,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    });
            if (checkPermissionFirst) {
                mLocationClient.start();

                // The dialog is shown on the UI thread, and skipped once the activity is
                // finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            tipDialog.show();
                        }
                    }
                });

                // times goes 0, 500, and so on up to 6000; after 12 sleeps the check fails and the
                // timeout branch runs, about 6 seconds in. An interrupt skips the increment, so
                // that step is repeated.
                int times = 0;
                while (!located) {
                    try {
                        if (times < 6000) {
                            Thread.sleep(500);
                            times += 500;
                        } else {
                            // The client is stopped on every exit path; with a scan span of 0 each
                            // start delivers a single location.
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

                // For example "31.23;121.47;" followed by the address text; a result without an
                // address gives the text "null" in the last field.
                return lat + ";" + lon + ";" + addr;
            }else{
                tipDialog.dismiss();
                mLocationClient.stop();
                return "";
            }
        }

        @JavascriptInterface
        public boolean getGPSUse() {
            // Also opens the GPS prompt when GPS is off, since initGPS shows it before returning
            // false.
            return initGPS();
        }

        @JavascriptInterface
        public String getTrackUse(){
            // Reflects the tjIsUsing value loaded by getSaveOption at creation; it does not change
            // later.
            if(tjIsUsing == 1)
                return "1";
            else
                return "0";
        }

        @JavascriptInterface
        public String getTaskSignIn() {
            // Defaults to signed in, "1", when the key was never stored.
            Boolean taskSingIn = (Boolean) SharedPreferencesUtils.getParam(ToDoListActivityIn.this, "isTaskSignIn", true);
            if (!taskSingIn) {
                return "0";
            } else {
                return "1";
            }
        }

        @JavascriptInterface
        public String getTrackOpen() {
            // Returns "true" or "false" as text.
            boolean traceStarted = (boolean) SharedPreferencesUtils.getParam(ToDoListActivityIn.this, "startTrace", false);
            return traceStarted + "";
        }

        @JavascriptInterface
        public void startTrace(String taskNum) {
            // Re-read here because the trace callbacks may have changed the stored flag since
            // onCreate.
            useService = (boolean) SharedPreferencesUtils.getParam(ToDoListActivityIn.this, "startTrace", false);

            SharedPreferencesUtils.setParam(ToDoListActivityIn.this, "taskNum", taskNum);

            EventBusCarrier carrier = new EventBusCarrier();
            // Tells other screens to show their floating button; this screen's own button is
            // re-added below.
            carrier.setEventType("addFloatBtn");
            EventBus.getDefault().post(carrier);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removed before adding so that a button already in the layout is not added
                    // again, which addView rejects for a view that already has a parent.
                    mLinearLayout.removeView(floatBtn);
                    mLinearLayout.addView(floatBtn);

                }
            });

            // Persisted so initWebview keeps the button on the next visit.
            SharedPreferencesUtils.setParam(ToDoListActivityIn.this, "showBall", true);


            // Only starts the service when no trace is recorded as running, so repeated calls do
            // not start it twice.
            if (!useService) {
                startService();
            }

        }

        @JavascriptInterface
        public void stopTrace() {
            // Mirrors startTrace: re-reads the flag, clears the task number, hides the button here
            // and elsewhere, and forgets "showBall".
            useService = (boolean) SharedPreferencesUtils.getParam(ToDoListActivityIn.this, "startTrace", false);

            SharedPreferencesUtils.remove(ToDoListActivityIn.this, "taskNum");

            EventBusCarrier carrier = new EventBusCarrier();
            carrier.setEventType("removeFloatBtn");
            EventBus.getDefault().post(carrier);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLinearLayout.removeView(floatBtn);
                }
            });

            SharedPreferencesUtils.remove(ToDoListActivityIn.this, "showBall");

            // Stops the service only when a trace is recorded as running; onStopTraceCallback then
            // clears the flag.
            if (useService) {
                stopService();
            }
        }

        /**
         * 跳转到视频播放界面
         *
         * @param subId
         */
        @JavascriptInterface
        public void videoWatch(String subId) {
            Intent in = new Intent(ToDoListActivityIn.this, VideoActivity.class);
            in.putExtra("videoSubId", subId);
            startActivity(in);
        }

        @JavascriptInterface
        public void goToMap(String lat, String lon, String address) {
            // Passes the page's coordinates and address text through unchanged to GoMapUtil.
            GoMapUtil.showMapGoOption(ToDoListActivityIn.this, lat, lon, address);
        }

        @JavascriptInterface
        public void callPhone(String phoneNum){
            // ACTION_DIAL only fills the dialer with the number; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
            startActivity(intent);
        }
    }

    /**
     * 初始化
     */
    public void initLocation() {
        // Configures single locations in high-accuracy mode with bd09ll coordinates and addresses;
        // getLocation relies on the address for addr and on one result per start.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        // 如果设置非0，需设置1000ms以上才有效
        option.setOpenGps(true);//可选，设置是否使用gps，默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(true);//可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setWifiCacheTimeOut(5 * 60 * 1000);//可选
        //如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位
        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        option.setIsNeedAddress(true);//可选，是否需要地址信息，默认为不需要，即参数为false
        mLocationClient.setLocOption(option);
    }

    /**
     * The "firstLoad" preference here is separate from the field of the same name; it turns false
     * only when the user confirms, so cancelling shows the prompt again on the next startService.
     */
    private void startAutoSetting(Context context) {
        boolean firstLoad = (boolean) SharedPreferencesUtils.getParam(context, "firstLoad", true);
        if (firstLoad) {
            MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.getAuto), getString(R.string.confirm), getString(R.string.cancel))
                    .setOkButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            AutoUtil.startToAutoStartSetting(context);
                            SharedPreferencesUtils.setParam(context, "firstLoad", false);
                            return false;
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; with no history the activity finishes and the key
        // still reaches super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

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
