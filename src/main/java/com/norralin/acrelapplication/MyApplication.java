/*
 * Bootstraps the app process: it picks per-build update and tracking ids from Consts, keeps static
 * handles to itself, its context and a main-thread Handler, and starts the SDKs only once the
 * stored "permission" preference equals "yes". initApplication runs crash reporting, the shared
 * OkHttp client, push, the X5 web core, maps, updates, tracking, light mode, native libraries and
 * the video player in a fixed order. It runs from onCreate when permission was already granted, or
 * later when other code posts message 1 or 2 to getHandler(). Push setup depends on the stored
 * appKey, appSecret and accessToken, and registration binds an alias made of the server host and
 * the user id. Consts.projectType and Consts.customizedType select ids, icons and vendor
 * registrations throughout.
 */
package com.norralin.acrelapplication;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatDelegate;

import com.norralin.acrelapplication.activity.TrackActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.OKHttpUpdateHttpService;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.HonorRegister;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.util.TextInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.videogo.openapi.EZOpenSDK;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate._XUpdate;
import com.xuexiang.xupdate.entity.DownloadEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnInstallListener;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.utils.ApkInstallUtils;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public class MyApplication extends Application {
    /**
     * Tracking service and its client; both stay null until initTrace runs from initApplication,
     * so callers must not use them before startup has passed the permission check.
     */
    public Trace mTrace;
    public LBSTraceClient mTraceClient;
    /**
     * Update-service id sent as the fId query parameter by initUpdate; onCreate overwrites this
     * default for projectType 1, 3 and 4 before initApplication can read it.
     */
    public String appId = "YOUR_UPDATE_APP_ID_1";
    /**
     * Tracking service id for the default build; onCreate replaces it for projectType 1, 3 and 4.
     */
    public long lbsServiceId = 219626;
    public boolean isRegisterReceiver = false;
    /**
     * Cached copy of the "permission" preference; only the exact string "yes" enables SDK startup,
     * device registration in initCloudChannel and the fallback registration in initPush.
     */
    private String canUse;
    /**
     * Built by initNotification and handed to mTrace; null until initTrace runs.
     */
    private Notification notification = null;

    @Override
    public void onCreate() {
        super.onCreate();// 初始化鹰眼
        // Per-build selection: any projectType other than 1, 3 or 4 keeps the field defaults, and
        // every projectType 4 customisation shares one tracking id but gets its own update id.
        if(Consts.projectType ==1){
            appId = "YOUR_UPDATE_APP_ID_2";
            lbsServiceId = 224569;
        }else if(Consts.projectType ==3){
            appId = "YOUR_UPDATE_APP_ID_3";
            lbsServiceId = 219626;
        }else if(Consts.projectType ==4){
            if(Consts.customizedType == 1){
                appId = "YOUR_UPDATE_APP_ID_4";
                lbsServiceId = 444426;
            }else if(Consts.customizedType == 2){
                //emssh
                appId = "YOUR_UPDATE_APP_ID_5";
                lbsServiceId = 444426;
            }else {
                //ems
                appId = "YOUR_UPDATE_APP_ID_6";
                lbsServiceId = 444426;
            }
        }

        // Static handles are set before any SDK work, because initBugly reads mContext and
        // onInstallApkSuccess calls getMyApplication.
        instance = this;
        mContext = getApplicationContext();

        MultiLanguageUtil.init(this);


        // Dialogs follow the system light or dark theme, and every button's text uses one fixed
        // colour.
        DialogX.init(this);
        DialogX.globalTheme = DialogX.THEME.AUTO;
        DialogX.buttonTextInfo = new TextInfo().setFontColor(0xFF01ADA8);

        /**
         * 动态配置文件状态检测
         */
        canUse = (String) SharedPreferencesUtils.getParam(this, "permission", "");
        // Startup only proceeds right away when permission was stored as "yes" in an earlier run;
        // otherwise the SDKs wait for a handler message.
        if(canUse != null && canUse.equals("yes")) {
            initApplication();
        }
        // Push gets a default initialisation on every start, whatever the permission state;
        // initCloudChannel later initialises it again with an explicit key and secret.
        PushServiceFactory.init(this);
        // Created on the thread that runs onCreate, which is the main thread, so messages posted
        // through getHandler are handled there.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message 1 reloads the push credentials and permission flag and builds the push
                // channel; it has no break, so it falls into case 2 and also runs initApplication.
                // Message 2 runs initApplication alone, and any other what value is ignored.
                switch (msg.what){
                    case 1:
                        String appkey = (String) SharedPreferencesUtils.getParam(mContext, "appKey", "");
                        String appSecret = (String) SharedPreferencesUtils.getParam(mContext, "appSecret", "");

                        // Refreshed before initCloudChannel, because that method registers the
                        // device only when canUse is "yes".
                        canUse = (String) SharedPreferencesUtils.getParam(mContext, "permission", "");
                        initCloudChannel(mContext,appkey,appSecret);
                    case 2:
                        // initApplication has no guard of its own, so each message reruns the
                        // whole sequence, even when onCreate already ran it.
                        initApplication();
                        break;
                }
            }
        };
    }

    /**
     * Steps depend on state set earlier: initBugly reads the static mContext set in onCreate,
     * initPush reads canUse, and initTrace creates mTrace and mTraceClient. Maps are switched to
     * BD09LL coordinates right after SDKInitializer.initialize and before tracking starts.
     */
    public void initApplication(){
        initBugly();
        initOkHttp();
        initPush();
        initTC();
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
        initUpdate();
        initTrace();
        setLightMode();
        loadLechange();
        initHK();
    }

    public void initPush(){
        // Three stored values decide the path. If appKey, appSecret and accessToken are all
        // non-empty, initCloudChannel configures the channel and registers the vendors. Otherwise,
        // if permission is "yes", the device is registered directly against the default push setup
        // from onCreate. If neither holds, nothing is registered.
        String appkey = (String) SharedPreferencesUtils.getParam(this, "appKey", "");
        String appSecret = (String) SharedPreferencesUtils.getParam(this, "appSecret", "");
        String token = (String) SharedPreferencesUtils.getParam(this, "accessToken", "");
        if(!TextUtils.isEmpty(appkey)&&!TextUtils.isEmpty(appSecret)&&!TextUtils.isEmpty(token)){
            initCloudChannel(this,appkey,appSecret);
        }else {
            if(canUse != null && canUse.equals("yes")){
                registerPush(this);
            }
        }
    }



    public void initBugly() {
        // Crash reports carry the package's version name, and only the main process uploads,
        // judged by comparing the /proc process name with the package name. The app id is chosen
        // by projectType and customizedType.
        String packageName = mContext.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String buglyVersioName = packInfo.versionName;
        // 获取当前进程名
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
        strategy.setAppChannel("myChannel");  //设置渠道
        strategy.setAppVersion(buglyVersioName);      //app版本信息
        strategy.setAppPackageName(getPackageName());  //app包名

        // A null process name counts as the main process. A secondary process such as
        // "com.norralin.acrelapplication:remote" differs from the package name, so it does not
        // upload.
        if (processName == null || processName.equals(packageName)) {
            strategy.setUploadProcess(true);
        } else {
            strategy.setUploadProcess(false);
        }
        if(Consts.projectType==4) {
            if(Consts.customizedType==1) {
                CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID_1", false, strategy);
            }else {
                CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID_2", false, strategy);
            }
        }else {
            CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID_3", false, strategy);
        }
    }

    public void initOkHttp() {
        // Builds the client installed into OkHttpUtils: 5-second connect and read timeouts, the
        // token interceptor, the platform's default trust store and OkHttp's standard host name
        // check.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                .readTimeout(5000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new TokenInterceptor())
                .build();

        try {
            // 使用系统默认的 TrustManager，校验服务器证书
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            // trustManagers[0] is later cast to X509TrustManager, so the first manager returned
            // for the default algorithm must be an X509 one.
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // 创建自定义的 SSLSocketFactory
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // newBuilder keeps the timeouts and the interceptor from the first client and replaces
            // only the TLS settings.
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // 主机名校验使用 OkHttp 默认的 HostnameVerifier
            HostnameVerifier hostnameVerifier = OkHostnameVerifier.INSTANCE;

            // 通过 OkHttpClient.Builder 设置 TrustManager、SSLSocketFactory 和 HostnameVerifier
            OkHttpClient customOkHttpClient = okHttpClient.newBuilder()
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .hostnameVerifier(hostnameVerifier)
                    .build();

            // 用自定义的 OkHttpClient 初始化 OkHttpUtils
            OkHttpUtils.initClient(customOkHttpClient);
        } catch (Exception e) {
            // Any failure is rethrown unchecked, which ends initApplication before initPush and
            // every later step.
            throw new RuntimeException("Error creating OkHttpClient with SSL certificate validation.", e);
        }
    }

    /**
     * Starts the video player library with logcat logging off and initialises utilcode first,
     * because ToastUtils is styled right after it.
     */
    public void initHK(){
        // 初始化SDK，参数分别为全局Application、是否打印logcat日志
        HikVideoPlayerFactory.initLib(null, false);
        //海康sdk 吐司
        Utils.init(this);
        // Colours are ARGB, so the 99 alpha gives toasts a translucent black background; the text
        // is white and toasts sit at the centre with no offset.
        ToastUtils.setBgColor(Color.parseColor("#99000000"));
        ToastUtils.setMsgColor(Color.parseColor("#FFFFFFFF"));
        ToastUtils.setGravity(Gravity.CENTER,0,0);
    }

    public void initTC(){
        // Starts the X5 web core asynchronously; the callbacks only log, under tag QBS, the view
        // init result and the install status.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean isSuccess) {
                //x5内核初始化完成回调接口，初始化结果，如果失败了会自动切换系统内核。
                Log.e("QBS",String.valueOf(isSuccess));
            }
        });

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {

            }

            @Override
            public void onInstallFinish(int i) {
                Log.e("QBS",String.valueOf(i));
            }

            @Override
            public void onDownloadProgress(int i) {

            }
        });

        // Lets the web core download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
    }

    public void initUpdate(){
        // Configures the update checker for GET requests that carry the current version name and
        // appId, in manual mode, on any network. Check failures are ignored. Downloaded APKs are
        // installed silently once validated; an invalid file or a path error is reported as error
        // 5000 and returns false, so nothing is installed.
        String version = UpdateUtils.getVersionName(this);
        XUpdate.get()
                .debug(false)
                .isWifiOnly(false)
                .isGet(true)
                .isAutoMode(false)
                .param("version", version)
                .param("fId", appId)
                .setOnUpdateFailureListener(new OnUpdateFailureListener() {
                    @Override
                    public void onFailure(UpdateError error) {

                    }
                })
                .supportSilentInstall(true)//静默安装
                .setOnInstallListener(new OnInstallListener() {
                    @Override
                    public boolean onInstallApk(Context context, File apkFile, DownloadEntity downloadEntity) {
                        // Only a file that passes the download entity's own check reaches
                        // ApkInstallUtils.
                        if (downloadEntity.isApkFileValid(apkFile)) {
                            try {
                                return ApkInstallUtils.install(context, apkFile);
                            } catch (IOException e) {
                                _XUpdate.onUpdateError(5000, "获取apk的路径出错！");
                                return false;
                            }
                        }
                        _XUpdate.onUpdateError(5000, "apk文件校验不通过！");
                        return false;
                    }

                    @Override
                    public void onInstallApkSuccess() {
                        // Stores the boolean preference needShowUpdateLog as true once
                        // installation reports success.
                        SharedPreferencesUtils.setParam(MyApplication.getMyApplication(), "needShowUpdateLog", true);
                    }
                })
                .setIUpdateHttpService(new OKHttpUpdateHttpService())
                .init(this);

    }

    public static EZOpenSDK getOpenSDK() {
        // Static accessor for the EZOpenSDK singleton.
        return EZOpenSDK.getInstance();
    }


    private static String getProcessName(int pid) {
        // Reads /proc/<pid>/cmdline, whose contents are NUL-terminated; trim removes the trailing
        // NULs, because they sort below the space character. Returns null when the file cannot be
        // read, and the reader is closed on every path.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies forced light mode on every configuration change, such as the system switching
        // to dark theme; this runs even if initApplication never has.
        super.onConfigurationChanged(newConfig);
        setLightMode();
    }


    /**
     * Static handles set in onCreate; they stay null until the framework has created this
     * Application.
     */
    private static MyApplication instance;
    private static Context mContext;
    /**
     * Main-thread handler other components use to trigger deferred startup with message 1 or 2.
     */
    private static Handler mHandler;
    private static final String TAG = "Init";

    public static Context getContext
            () {
        return mContext;
    }

    public static MyApplication getMyApplication(){
        return instance;
    }

    public static Handler getHandler() { return mHandler; }
    /**
     * 初始化云推送通道
     */
    private void initCloudChannel(Context applicationContext,String appkey,String appSecret) {
        // 创建自定义通知渠道
        createNotificationChannel();
        // The notification channel is created first, so on Android 8 and later the high-importance
        // channel "1" exists before messages arrive. Push is then initialised again with the given
        // key and secret, the custom style is installed, and the log level is set to 2.
        PushInitConfig config = new PushInitConfig.Builder().application(this).appKey(appkey).appSecret(appSecret).build();
        PushServiceFactory.init(config);
        setBasicCusNotify();
        PushServiceFactory.getCloudPushService().setLogLevel(2);
        // Each build registers its own set of vendor channels with its own credentials. Only
        // projectType 4 with a customizedType other than 1 or 2 also registers the GCM channel,
        // and customizedType 1 registers one vendor fewer than the others.
        if (Consts.projectType == 1){
            MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID_1", "YOUR_MEIZU_APP_KEY_1");
            HuaWeiRegister.register(this);
            HonorRegister.register(this);
            OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY_1", "YOUR_OPPO_APP_SECRET_1");
            VivoRegister.register(applicationContext);
            MiPushRegister.register(applicationContext, "YOUR_MI_APP_ID_1", "YOUR_MI_APP_KEY_1"); // 初始化小米辅助推送
        }else if(Consts.projectType==4){
            if(Consts.customizedType == 1){
                HuaWeiRegister.register(this);
                MiPushRegister.register(applicationContext, "YOUR_MI_APP_ID_2", "YOUR_MI_APP_KEY_2"); // 初始化小米辅助推送
                HonorRegister.register(this);
                OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY_2", "YOUR_OPPO_APP_SECRET_2");
                VivoRegister.register(applicationContext);
            }else if (Consts.customizedType == 2){
                //emssh
                MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID_2", "YOUR_MEIZU_APP_KEY_2");
                HuaWeiRegister.register(this);
                HonorRegister.register(this);
                OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY_3", "YOUR_OPPO_APP_SECRET_3");
                VivoRegister.register(applicationContext);
                MiPushRegister.register(applicationContext, "YOUR_MI_APP_ID_3", "YOUR_MI_APP_KEY_3"); // 初始化小米辅助推送
            }else{
                MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID_2", "YOUR_MEIZU_APP_KEY_2");
                HuaWeiRegister.register(this);
                HonorRegister.register(this);
                OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY_3", "YOUR_OPPO_APP_SECRET_3");
                VivoRegister.register(applicationContext);
                MiPushRegister.register(applicationContext, "YOUR_MI_APP_ID_3", "YOUR_MI_APP_KEY_3"); // 初始化小米辅助推送
                GcmRegister.register(this, "YOUR_GCM_SEND_ID", "YOUR_GCM_APPLICATION_ID", "YOUR_GCM_PROJECT_ID", "YOUR_GCM_API_KEY");
            }

        }else if(Consts.projectType==3){
            MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID_3", "YOUR_MEIZU_APP_KEY_3");
            HuaWeiRegister.register(this);
            HonorRegister.register(this);
            OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY_4", "YOUR_OPPO_APP_SECRET_4");
            VivoRegister.register(applicationContext);
            MiPushRegister.register(applicationContext, "YOUR_MI_APP_ID_4", "YOUR_MI_APP_KEY_4"); // 初始化小米辅助推送
        }else {
            MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID_4", "YOUR_MEIZU_APP_KEY_4");
            HuaWeiRegister.register(this);
            HonorRegister.register(this);
            OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY_5", "YOUR_OPPO_APP_SECRET_5");
            VivoRegister.register(applicationContext);
            MiPushRegister.register(applicationContext, "YOUR_MI_APP_ID_5", "YOUR_MI_APP_KEY_5"); // 初始化小米辅助推送
        }

        /**
         * 权限可用时注册推送
         */
        if(canUse != null && canUse.equals("yes")){
            // With a configured channel but no permission, the vendors are set up but the device
            // itself is not registered.
            registerPush(applicationContext);
        }
    }

    private void registerPush(Context applicationContext){
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
                String userId = (String) SharedPreferencesUtils.getParam(applicationContext, "userId", "");
                String ip = (String) SharedPreferencesUtils.getParam(applicationContext, "BaseIpAddress", "");
                if(!TextUtils.isEmpty(ip)){
                    try {
                        // Keeps the part after the scheme, then drops any port after the colon.
                        ip = ip.split("://")[1];
                        if(ip.contains(":")){
                            ip = ip.split(":")[0];
                        }
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }

                }
                final String alias = ip+"-"+userId;
                String deviceId = pushService.getDeviceId();
                System.out.println("设备ID：" + deviceId);

                // removeAlias is called with null first, and addAlias runs only inside its success
                // callback, so no new alias is added if the removal fails.
                pushService.removeAlias(null, new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("Login","删除别名成功");
                        pushService.addAlias(alias, new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.d("LoginActivity", "注册别名成功");
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                Log.d("LoginActivity", "注册别名失败");
                            }
                        });
                    }

                    @Override
                    public void onFailed(String s, String s1) {
                        Log.d("LoginActivity","注册别名失败");
                    }
                });

                // Turning the push channel on does not wait for the alias calls; the two run
                // independently after registration.
                pushService.turnOnPushChannel(new CommonCallback(){

                    @Override
                    public void onSuccess(String s) {
                        Log.d("Login","打开推送通道");
                    }

                    @Override
                    public void onFailed(String s, String s1) {

                    }
                });

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * 创建通知渠道
     */
    private void createNotificationChannel(){
        // Notification channels exist only from Android 8 (API 26); older versions skip the whole
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的id
            String id = "1";
            // 用户可以看到的通知渠道的名字.
            CharSequence name = "notification channel";
            // 用户可以看到的通知渠道的描述
            String description = "notification description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            mChannel.setDescription(description);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true);
            // The first value is a delay, then durations in milliseconds alternate between
            // vibrating and pausing.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //最后在notificationmanager中创建该通知渠道
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
    /**
     * 设置自定义推送通知样式
     */
    public void setBasicCusNotify(){
        // The style built here is registered with the push library under id 1, and its
        // foreground-build flag is set to false.
        BasicCustomPushNotification notification = new BasicCustomPushNotification();
        notification.setBuildWhenAppInForeground(false);

        //设置状态栏图标
        if(Consts.projectType == 1) {
            notification.setStatusBarDrawable(R.mipmap.web3000_launcher_round);
        }else if(Consts.projectType == 3) {
            notification.setStatusBarDrawable(R.mipmap.pv_launcher_round);
        }else if(Consts.projectType == 4) {
            if(Consts.customizedType == 1) {
                notification.setStatusBarDrawable(R.mipmap.tq_launcher_round);
            }else {
                notification.setStatusBarDrawable(R.mipmap.ems_launcher_round);
            }
        }else {
                notification.setStatusBarDrawable(R.mipmap.ic_launcher_round);
        }
        CustomNotificationBuilder.getInstance().setCustomNotification(1, notification);
    }

    /**
     * 鹰眼初始化BEGIN
     */

    private void initTrace() {
        // 初始化轨迹服务客户端
        mTraceClient = new LBSTraceClient(getApplicationContext());
        // Clears the stored startTrace key on each startup, so its value does not carry over from
        // an earlier process.
        SharedPreferencesUtils.remove(mContext, "startTrace");
        // 初始化轨迹服务
        mTrace = new Trace();
        // initNotification fills the notification field, so it must run before setNotification
        // reads it.
        initNotification();
        mTrace.setNotification(notification);
    }

    private void initNotification() {
        // Builds the notification handed to the tracking service: tapping it opens TrackActivity,
        // the large and small icons follow the project type, and the title and text say tracking
        // is running.
        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this, TrackActivity.class);

        Bitmap bitmap = null;
        if(Consts.projectType == 1) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.web3000_launcher_round);
        }else if(Consts.projectType == 3) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.pv_launcher_round);
        }else if(Consts.projectType == 4) {
            if(Consts.customizedType == 1){
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tq_launcher_round);
            }else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ems_launcher_round);
            }
        }else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int tmp_icon = 0;

        if(Consts.projectType == 1) {
            tmp_icon =  R.mipmap.web3000_launcher_round;
        }else if(Consts.projectType == 3) {
            tmp_icon =  R.mipmap.pv_launcher_round;
        }else if(Consts.projectType == 4) {
            if(Consts.customizedType == 1) {
                tmp_icon = R.mipmap.tq_launcher_round;
            }else if (Consts.customizedType == 2){
                tmp_icon = R.mipmap.tq_launcher_round;
            } else {
                tmp_icon = R.mipmap.ems_launcher_round;
            }
        }else{
            tmp_icon =  R.mipmap.ic_launcher_round;
        }

        builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0))
                .setLargeIcon(bitmap)  // 设置下拉列表中的图标(大图标)
                .setContentTitle("轨迹追踪")  // 设置下拉列表里的标题
                .setSmallIcon(tmp_icon) // 设置状态栏内的小图标
                .setContentText("服务正在运行...") // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        //8.0及以上适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {

                // On Android 8 and later the notification is tied to a separate high-importance
                // channel "trace", created again on every call; it is skipped when the manager is
                // null.
                NotificationChannel notificationChannel = new NotificationChannel("trace", "trace_channel", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId("trace");
            }
        }

        // Default sound is set directly on the built notification, after build has returned.
        notification = builder.build(); // 获取构建好的通知
        //增加默认声音
        notification.defaults = Notification.DEFAULT_SOUND;
    }
    /**
     * 鹰眼初始化END
     */

    public void setLightMode() {
        // Switches to day mode when the default night mode is on or unspecified, as it is before
        // anything sets it; other modes, such as following the system, are left as they are.
        // Failures are only printed.
        try {
            int uiModel = AppCompatDelegate.getDefaultNightMode();
            if (uiModel == AppCompatDelegate.MODE_NIGHT_YES || uiModel == AppCompatDelegate.MODE_NIGHT_UNSPECIFIED) {
                //立即切换到白天模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    private void loadLechange() {
        // Loads two native libraries in order, so if the first fails the second is not tried. A
        // missing library raises UnsatisfiedLinkError, an Error rather than an Exception, which
        // the second catch handles; either failure is only printed, and startup continues without
        // the libraries.
        try {
            System.loadLibrary("netsdk");
            System.loadLibrary("LechangeSDK");
        } catch (Exception e) {
            System.err.println("loadLibrary Exception" + e.toString());
        } catch (Error e) {
            System.err.println("loadLibrary Exception" + e.toString());
        }
    }
}
