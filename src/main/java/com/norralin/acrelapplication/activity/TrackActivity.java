/*
 * Screen that starts and stops a tracking service using the trace client and trace kept on the
 * application object, and shows the device's own position on a map refreshed every 30 seconds. The
 * start/stop button reads userService, which is saved under "startTrace" so a reopened screen
 * shows the right label; only the service callbacks change that flag and the button. A successful
 * start registers an application-wide screen/GPS receiver holding a partial wake lock and begins
 * gathering. Stopping unregisters that receiver, and the stop-gather callback uploads the trace
 * with the saved intervals. initView calls getSaveOption, which sets the trace's service id,
 * entity name and intervals before any click can start it.
 */
package com.norralin.acrelapplication.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.TrackReceiver;
import com.norralin.acrelapplication.util.AutoUtil;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.PermissionUtils;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.UploadTraceUtil;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;
import com.bigkoo.pickerview.view.WheelTime;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult so that startService runs again once every requested
     * permission is granted.
     */
    private final int PERMISSION_CODE_LOCATION = 21;    //定位请求码

    @BindView(R.id.startOrStop)
    Button sosBtn;
    @BindView(R.id.queryLine)
    Button queryBtn;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.tracing_mapView)
    MapView mapView;

    /**
     * Loaded from "startTrace" in onCreate and changed only in onStartTraceCallback and
     * onStopTraceCallback, never by the click itself.
     */
    private boolean userService;    // 是否在定位
    /**
     * Set in onCreate and cleared by the first onResume, so the battery-optimization request runs
     * once per instance.
     */
    private boolean firstLoad;    // 是否首次进入页面
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;

    /**
     * Gather and pack intervals in seconds from the saved "trackOption"; both stay 0 when no
     * option is saved, and they are sent as strings to the upload.
     */
    private int tjGetherInterval;
    private int tjPackInterval;

    private LBSTraceClient mTraceClient;
    private Trace mTrace;

    /**
     * Stays null until the map is first centred; the location listener uses that null to force the
     * first centring.
     */
    private MapStatus mapStatus = null;

    private PowerManager powerManager = null;
    /**
     * Created lazily in registerReceiver and handed to TrackReceiver; this instance reuses it on
     * later registrations.
     */
    private PowerManager.WakeLock wakeLock = null;
    // Static like the registered flag on the application, so a later instance can unregister it;
    // set only while registered.
    private static TrackReceiver trackReceiver = null;
    /**
     * Holds the isRegisterReceiver flag that the register and unregister methods share with other
     * screens.
     */
    private MyApplication trackApp = null;


    /**
     * 轨迹服务监听器
     */
    OnTraceListener mTraceListener = new OnTraceListener() {

        /** 绑定服务回调接口 */
        @Override
        public void onBindServiceCallback(int i, String s) {

        }

        /**
         * 开启服务回调接口
         * @param errorNo 错误码
         * @param s 错误信息
         */
        @Override
        public void onStartTraceCallback(int errorNo, String s) {

            // Code 0, or any code from 10003 up, counts as started. For example, 10002 leaves the
            // button in its start state and only shows the toast.
            if (0 == errorNo || 10003 <= errorNo) {
                userService = true;
                sosBtn.setText(getString(R.string.stopService));
                sosBtn.setBackground(getResources().getDrawable(R.drawable.select_btn));
                sosBtn.setTextColor(getResources().getColor(R.color.app_color_white));
                SharedPreferencesUtils.setParam(TrackActivity.this, "startTrace", true);
                // Registration comes before gathering. The application flag makes repeated start
                // callbacks skip a second registration.
                registerReceiver();
                //开启采集
                mTraceClient.startGather(mTraceListener);
            }
            // The message is shown for every code, success or not.
            Toast.makeText(TrackActivity.this, s, Toast.LENGTH_SHORT).show();
        }

        /**
         * 停止服务回调接口
         * @param errorNo 错误码
         * @param s 错误信息
         */
        @Override
        public void onStopTraceCallback(int errorNo, String s) {

            // Only 0 and 11004 return the button to its start state; for any other code the
            // service still runs and the button offers the stop again.
            if (0 == errorNo || 11004 == errorNo) {
                userService = false;
                sosBtn.setClickable(true);
                sosBtn.setText(getString(R.string.startService));
                sosBtn.setBackground(getResources().getDrawable(R.drawable.radius_btn));
                sosBtn.setTextColor(getResources().getColor(R.color.app_color_black));
                SharedPreferencesUtils.setParam(TrackActivity.this, "startTrace", false);
                // Undoes registerReceiver.
                unregisterPowerReceiver();
            } else {
                // stopService made the button unclickable; it must be re-enabled here too, or the
                // user could never retry the stop.
                sosBtn.setClickable(true);
                sosBtn.setText(getString(R.string.stopService));
            }
            Toast.makeText(TrackActivity.this, s, Toast.LENGTH_SHORT).show();
        }

        /** 开启采集回调接口 */
        @Override
        public void onStartGatherCallback(int i, String s) {

            // Each gather start overwrites the stored "traceStartTime", formatted with WheelTime's
            // shared date format.
            String startTime = WheelTime.dateFormat.format(new Date());
            SharedPreferencesUtils.setParam(TrackActivity.this, "traceStartTime", startTime);
        }

        /***
         * 停止采集回调接口 每次结束服务上传轨迹
         */
        @Override
        public void onStopGatherCallback(int i, String s) {

            // Runs on every stop-gather callback whatever code i holds. With no saved option the
            // intervals are sent as "0".
            UploadTraceUtil.uploadTrace(TrackActivity.this, String.valueOf(tjGetherInterval), String.valueOf(tjPackInterval));
            Toast.makeText(TrackActivity.this, s, Toast.LENGTH_SHORT).show();
        }

        /** 推送消息回调接口 */
        @Override
        public void onPushCallback(byte b, PushMessage pushMessage) {

        }

        /** 获取BOS信息回调接口 */
        @Override
        public void onInitBOSCallback(int i, String s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        // Binding must come before mapView.getMap and initView, which use the bound views.
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this); //设置状态栏透明
        trackApp = ((MyApplication) getApplicationContext());
        //获取保存的开启服务状态
        userService = (boolean) SharedPreferencesUtils.getParam(TrackActivity.this, "startTrace", false);
        // Taken from the application object rather than created here, so getSaveOption,
        // startService and stopService all act on the shared client and trace.
        mTraceClient = ((MyApplication)getApplicationContext()).mTraceClient;
        mTrace = ((MyApplication)getApplicationContext()).mTrace;
        powerManager = (PowerManager) trackApp.getSystemService(POWER_SERVICE);
        // Both listeners in showLoc and queryTimeLoc draw through this map.
        mBaiduMap = mapView.getMap();
        firstLoad = true;
        initView();
    }

    /**
     * 初始化 titleBar
     */
    public void initView() {

        topBar.setTitle(R.string.tracing_title);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.addRightImageButton(R.mipmap.settings, R.id.topbar_right_button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(TrackActivity.this, TracePermissionActivity.class);
                startActivity(in);
            }
        });
        // 根据保存的服务状态设置按钮
        if (!userService) {
            sosBtn.setText(getString(R.string.startService));
        }
        else {
            // Same styling as onStartTraceCallback gives a running service.
            sosBtn.setText(getString(R.string.stopService));
            sosBtn.setBackground(getResources().getDrawable(R.drawable.select_btn));
            sosBtn.setTextColor(getResources().getColor(R.color.app_color_white));
        }
        sosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 防止重复点击
                if (FastClickUtil.isFastClick(v, 500)) {
                    // A click that FastClickUtil reports as fast within the 500 window is dropped.
                    return;
                }
                // 服务已开启显示“STOP”，点击可以关闭服务
                if (!userService) {
                    // Because userService flips only when a callback arrives, the label chooses
                    // between start and stop.
                    startService();
                }
                else {
                    stopService();
                }
            }
        });
        // 查询路线
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 防止重复点击
                if (FastClickUtil.isFastClick(v, 500)) {
                    // Same 500 guard as the start/stop button.
                    return;
                }
                // 跳转到查询路线的地方
                Intent in = new Intent(TrackActivity.this, ShowRoadActivity.class);
                startActivity(in);
            }
        });
        // getSaveOption runs here, inside onCreate, so mTrace and the intervals are set before the
        // button can be pressed.
        showLoc();
        getSaveOption();
    }

    /**
     * 获取保存的参数
     */
    public void getSaveOption() {

        // With nothing saved the whole block is skipped: the intervals stay 0, and mTrace keeps
        // whatever service id and entity name it already had.
        String optionStr = (String) SharedPreferencesUtils.getParam(this, "trackOption", "");
        if (!TextUtils.isEmpty(optionStr)) {
            try {
                JSONObject jsonObject = new JSONObject(optionStr);
                // 采集周期（单位 : 秒）
                tjGetherInterval = jsonObject.optInt("tjGetherInterval");
                // 打包回传周期（单位 : 秒）
                tjPackInterval = jsonObject.optInt("tjPackInterval");
                long serviceId = ((MyApplication) getApplicationContext()).lbsServiceId;
                String userId = (String) SharedPreferencesUtils.getParam(TrackActivity.this, "userId", "");
                String ip = (String) SharedPreferencesUtils.getParam(TrackActivity.this, "BaseIpAddress", "");
                // Falls back to the raw stored address if the conversion below throws a
                // NullPointerException.
                String ipRe = ip;
                try {
                    ipRe = ip.split("://")[1].replace(".", "-");
                    if(ipRe.contains(":"))
                        ipRe = ipRe.replace(":", "_");
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // The entity name joins the converted address and the user id, e.g.
                // "192-168-1-5_8080-" followed by the id.
                String entityName = ipRe + "-" + userId;
                boolean isNeedObjectStorage = false;
                // These values are set on the shared trace before startTrace uses it.
                mTrace.setServiceId(serviceId);
                mTrace.setEntityName(entityName);
                mTrace.setNeedObjectStorage(isNeedObjectStorage);
                // Gather interval first, pack interval second, both in seconds.
                mTraceClient.setInterval(tjGetherInterval, tjPackInterval);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 实时位置查询 使用queryRealTimeLoc方法 用地图显示用户的位置
     */
    public void queryTimeLoc() {

        mBaiduMap.setMyLocationEnabled(true);
        long serviceId = ((MyApplication) getApplicationContext()).lbsServiceId;
        // Queries the position of the trace service by the application's service id and draws the
        // answer as the map's location layer.
        LocRequest locRequest = new LocRequest(serviceId);
        OnEntityListener entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation location) {

                // mapView is nulled in onDestroy, so a result arriving after the screen closes is
                // ignored.
                if (location != null && mapView != null) {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy((float) location.getRadius())
                            .direction(location.getDirection())
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude())
                            .build();

                    mBaiduMap.setMyLocationData(locData);
                }
            }
        };
        mTraceClient.queryRealTimeLoc(locRequest, entityListener);
    }

    /**
     * 每30秒获取当前定位
     */
    public void showLoc() {

        mBaiduMap.setMyLocationEnabled(true);
        // 设置当前比例尺
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15f);
        // Zoom 15 here matches the zoom each recentring uses later.
        mBaiduMap.setMapStatus(msu);
        mapView.showZoomControls(false);
        // A new client on each call; onDestroy stops it.
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
        // 30 000 ms makes the client report a fix every 30 s while started.
        option.setScanSpan(30 * 1000); // 设置定时定位的时间间隔。单位毫秒
        mLocationClient.setLocOption(option);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size in pixels, used below to test how near the fix is to the edges.
        int h = dm.heightPixels;
        int w = dm.widthPixels;
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                // A null mapView means onDestroy has run, so late fixes do nothing.
                if (location != null && mapView != null) {
                    LatLng currentPoint = new LatLng(location.getLatitude(), location.getLongitude());

                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            .direction(location.getDirection())
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude())
                            .build();
                    mBaiduMap.setMyLocationData(locData);

                    // 第一次定位或当前位置靠近屏幕边缘时，将地图位置移动到当前位置
                    if (mBaiduMap.getProjection() != null) {
                        Point screen = mBaiduMap.getProjection().toScreenLocation(currentPoint);
                        // The fix is recentred when it falls within 200 px of the top, left or
                        // right edge, within 500 px of the bottom, or when no status is set yet.
                        // For example, on a 1080×2340 screen it recentres when x < 200, x > 880, y
                        // < 200 or y > 1840.
                        if(screen.y < 200 || (screen.y > h - 500) || screen.x < 200 || (screen.x > w - 200)
                                || mapStatus == null) {
                            animateMapStatus(currentPoint, 15f);
                        }
                    } else {
                        // Without a projection, the map jumps without animation, and only for the
                        // first fix.
                        if (mapStatus == null) {
                            setMapStatus(currentPoint, 15f);
                        }
                    }
                }
            }
        });
        mLocationClient.start();
    }

    /**
     * 以动画方式改变当前地图位置
     */
    public void animateMapStatus(LatLng currentPoint, float zoom) {

        MapStatus.Builder builder = new MapStatus.Builder();
        // Storing the status marks that the map has been centred, and each recentring resets the
        // zoom to the given value.
        mapStatus = builder.target(currentPoint).zoom(zoom).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    /**
     * 直接改变当前地图位置
     */
    public void setMapStatus(LatLng currentPoint, float zoom) {

        MapStatus.Builder builder = new MapStatus.Builder();
        // Same as animateMapStatus but applied at once.
        mapStatus = builder.target(currentPoint).zoom(zoom).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    /**
     * 开启轨迹服务
     */
    public void startService() {

        // When this returns false, startTrace is skipped here; after the permission result,
        // onRequestPermissionsResult calls this method again once all results are granted.
        boolean isFirst = PermissionUtils.checkPermissionFirst(this, PERMISSION_CODE_LOCATION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        if (isFirst) {
            mTraceClient.startTrace(mTrace, mTraceListener);
        }
        // The GPS check and the auto-start dialog run on every call, even when startTrace was
        // skipped. A permission round trip can therefore show them twice.
        initGPS();
        startAutoSetting(this);
    }

    /**
     * 关闭轨迹服务
     */
    public void stopService() {

        // stopTrace is issued before stopGather. Its callback restores the button, and the
        // stop-gather callback uploads the trace.
        if(null != mTraceClient){
            // 停止服务
            mTraceClient.stopTrace(mTrace, mTraceListener);
            //停止采集并返回打包的轨迹
            mTraceClient.stopGather(mTraceListener);
            // The button stays disabled with the closing text until onStopTraceCallback re-enables
            // it.
            sosBtn.setClickable(false);
            sosBtn.setText("服务关闭中...");
        }

    }

    /**
     * 检测GPS是否打开
     */
    private void initGPS() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // True when the GPS provider is enabled in settings; otherwise the user is offered the
        // location settings.
        boolean hasGPSDevice = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!hasGPSDevice) {
            openGPSDialog();
        }
    }

    /**
     * Android6.0以上系统需要用户动态授权
     * @param requestCode 请求码
     * @param permissions 权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // requestCode is checked after the loop.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermissions = true;
        for (int i = 0; i < permissions.length; i++) {
            // One denial is enough to show the settings dialog. With empty arrays, as after an
            // interrupted request, no denial is found and the start proceeds.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isPermissions = false;
            }
        }
        if (isPermissions) {
            Log.d("onRequestPermission", "onRequestPermissionsResult: 允许所有权限");
            // Only the location request restarts the service; other codes are ignored.
            switch (requestCode) {
                case PERMISSION_CODE_LOCATION:
                    startService();
                    break;
            }
        } else {
            showMissingPermissionDialog();
        }
    }

    /**
     * 显示打开权限的对话框
     */
    private void showMissingPermissionDialog() {

        // The negative button does nothing; the positive one opens this app's details page.
        AlertDialog.Builder builder = new AlertDialog.Builder(TrackActivity.this);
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
        // The dialog cannot be dismissed by back or an outside touch, so one of the two buttons
        // must be chosen.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 开启GPS对话框
     */
    private void openGPSDialog() {

        MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.getGoodGps),
                getString(R.string.confirm), getString(R.string.cancel))
                .setOkButton(new OnDialogButtonClickListener() {

                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {

                        // Opens the system location settings with request code 10.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 10);
                        return false;
                    }
                });
    }

    /**
     * 进入到本APP的权限设置页
     */
    private void startAppSettings() {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 自启动弹窗
     * @param context 上下文
     */
    private void startAutoSetting(Context context) {

        // This local shadows the firstLoad field and reads a stored flag. The flag is cleared only
        // when the user confirms, so cancelling shows the dialog again on the next start.
        final boolean firstLoad = (boolean) SharedPreferencesUtils.getParam(context, "firstLoad", true);
        if (firstLoad) {
            MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.getAuto),
                    getString(R.string.confirm), getString(R.string.cancel)).setOkButton(
                            new OnDialogButtonClickListener() {

                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {

                    AutoUtil.startToAutoStartSetting(context);
                    SharedPreferencesUtils.setParam(context, "firstLoad", false);
                    return false;
                }
            });
        }
    }

    /**
     * 注册监听屏幕的广播
     */
    private void registerReceiver() {

        // 如果没被注册
        if (!trackApp.isRegisterReceiver) {
            // The wake lock and receiver are built once and reused. The receiver is static, so it
            // survives new instances of the screen.
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:track upload");
            }
            if (trackReceiver == null) {
                trackReceiver = new TrackReceiver(wakeLock);
            }
            IntentFilter filter = new IntentFilter();
            // 关闭屏幕的广播
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // 开启屏幕的广播
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction("com.baidu.trace.action.GPS_STATUS");
            // Registered on the application context, so it stays active after this activity is
            // destroyed until unregisterPowerReceiver runs.
            trackApp.registerReceiver(trackReceiver, filter);
            trackApp.isRegisterReceiver = true;
        }
    }

    /**
     * 取消注册广播
     */
    private void unregisterPowerReceiver() {
        // 没被注册
        if (!trackApp.isRegisterReceiver) {
            return;
        }
        // If another screen (the task pages keep their own) set the flag, trackReceiver here is
        // null. Nothing is unregistered, but the flag is still cleared.
        if (trackReceiver != null) {
            trackApp.unregisterReceiver(trackReceiver);
            // Clearing the field lets the next registerReceiver build a fresh receiver around this
            // instance's wake lock.
            trackReceiver = null;
        }
        trackApp.isRegisterReceiver = false;
    }

    @Override
    protected void onResume() {

        mapView.onResume();
        super.onResume();
        // Once per instance, from Android M on, the user is asked to exempt the app from battery
        // optimization if it is not already exempt.
        if (firstLoad) {
            firstLoad = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = getPackageName();
                boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
                if (!isIgnoring) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    // startActivity throws if no activity handles the request; the exception is
                    // only logged.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {

        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // The trace service and the application-registered receiver are left running here, so
        // tracking continues after the screen closes.
        mBaiduMap.setMyLocationEnabled(false);
        // The 30 s locating started in showLoc ends with the screen.
        mLocationClient.stop();
        mapView.onDestroy();
        // Nulling the view makes late location callbacks skip their work.
        mapView = null;
        super.onDestroy();
    }

}
