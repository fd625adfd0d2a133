/*
 * Covers three session tasks: a one-shot location lookup that posts a user-log or logout record,
 * uploading a trace summary built from stored preferences, and a full logout. getLocationStr
 * stores the type and token in static fields and starts a fresh LocationClient. The shared
 * MyLocationListener reads those fields when a location arrives, so they are set before the client
 * starts. uploadTrace and the listener each build their own Retrofit instance. logout stops
 * tracing, clears stored session data and shared Consts values, turns off push, finishes the
 * collected activities and opens a login screen.
 */
package com.norralin.acrelapplication.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.norralin.acrelapplication.APIService;
import com.norralin.acrelapplication.LoginNewActivity;
import com.norralin.acrelapplication.LoginPhoneActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.MyLocationClient;

import com.norralin.acrelapplication.entity.Consts;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UploadTraceUtil {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Replaced on each getLocationStr call; the listener stops and unregisters whichever client
     * this field holds when a result arrives.
     */
    private static LocationClient mLocationClient = null;
    private static MyLocationListener myListener = new MyLocationListener();
    /**
     * Chooses the action for the next location result: 1 posts a user log, 2 posts a logout, and
     * any other value posts nothing.
     */
    private static int typeInt;
    private static String token;

    public static void getLocationStr(Context context, int type) {
        typeInt = type;
        // Uses the stored token, or an empty string when none is saved.
        token = (String) SharedPreferencesUtils.getParam(context, "accessToken", "");

        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        // bd09ll asks for Baidu latitude and longitude; with a scan span of zero and once-location
        // set, a single result is delivered.
        option.setCoorType("bd09ll");
        //设置发起定位请求的间隔，设置为0则代表单次定位
        option.setScanSpan(0);
        //仅定位一次
        option.setOnceLocation(true);
        //需要地址信息
        option.setIsNeedAddress(true);
        //使用gps
        option.setOpenGps(true);
        //需要新版本的地址结果
        option.setNeedNewVersionRgc(true);
        mLocationClient.setLocOption(option);

        mLocationClient.registerLocationListener(myListener);
        // The result arrives asynchronously in MyLocationListener.onReceiveLocation.
        mLocationClient.start();
    }

    /**
     * Follows the same flow as the overload above, except that the token comes from the caller
     * instead of preferences.
     */
    public static void getLocationStr(Context context, int type, String accessToken) {
        typeInt = type;
        token = accessToken;

        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        //设置发起定位请求的间隔，设置为0则代表单次定位
        option.setScanSpan(0);
        //仅定位一次
        option.setOnceLocation(true);
        //需要地址信息
        option.setIsNeedAddress(true);
        //使用gps
        option.setOpenGps(true);
        //需要新版本的地址结果
        option.setNeedNewVersionRgc(true);
        mLocationClient.setLocOption(option);

        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    /**
     * 上传轨迹
     */
    public static void uploadTrace(final Context context, String tjGetherInterval, String tjPackInterval) {
        //格式化结束时间
        String trackEndTime = dateFormat.format(new Date());

        //获取ipAddress
        String ipAddress = (String) SharedPreferencesUtils.getParam(context,
                "BaseIpAddress", "");
        if (!TextUtils.isEmpty(ipAddress) && ipAddress.contains("://")) {
            ipAddress = ipAddress.split("://")[1];
        }
        // Every stored value defaults to an empty string, so missing keys are sent as empty fields
        // rather than omitted.
        String trackStartTime = (String) SharedPreferencesUtils.getParam(context, "traceStartTime", "");
        String taskNum = (String) SharedPreferencesUtils.getParam(context, "taskNum", "");
        String fProjectname = (String) SharedPreferencesUtils.getParam(context, "fProjectname", "");
        String decId = (String) SharedPreferencesUtils.getParam(context, "userId", "");


        String userName = (String) SharedPreferencesUtils.getParam(context, "username", "");
        String coaccountNo = (String) SharedPreferencesUtils.getParam(context, "fCoaccountNo", "");
        String coName = (String) SharedPreferencesUtils.getParam(context, "fConame", "");
        // Map keys are sent as given through APIService.sendTrace, and the two interval strings
        // are forwarded unchanged.
        Map<String, Object> traceMaps = new HashMap<>();
        traceMaps.put("fProjectip", ipAddress);
        traceMaps.put("fProjectname", fProjectname);
        traceMaps.put("fTrackstarttime", trackStartTime);
        traceMaps.put("fTrackendtime", trackEndTime);
        traceMaps.put("fTasknumber", taskNum);
        //单次定位时间间隔
        traceMaps.put("tjGetherInterval", tjGetherInterval);
        //打包间隔
        traceMaps.put("tjPackInterval", tjPackInterval);
        //获取登录用户id
        traceMaps.put("fUserid", decId);
        traceMaps.put("fUsername", userName);
        traceMaps.put("fCoaccountno", coaccountNo);
        traceMaps.put("fConame", coName);
        // Posts to the fixed address in Consts, not to the stored BaseIpAddress, which is only
        // reported as fProjectip.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Consts.norralinIpAddress + "/SubstationWEBV2/sys/")
                .build();

        APIService apiService = retrofit.create(APIService.class);
        Call<ResponseBody> responseBodyCall = apiService.sendTrace(traceMaps);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP reply, error statuses included, so the
                // start time is cleared whenever the server answers; on a network failure it stays
                // stored.
                SharedPreferencesUtils.remove(context, "traceStartTime");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    public static void logout(Context mContext) {
        // Tracing is stopped only when the startTrace flag was saved as true, and the flag
        // defaults to false.
        boolean startTrace = (boolean) SharedPreferencesUtils.getParam(mContext, "startTrace", false);
        if (startTrace) {
            // The application object must be MyApplication, which holds the trace client and the
            // trace.
            LBSTraceClient mTraceClient = ((MyApplication) (mContext.getApplicationContext())).mTraceClient;
            Trace mTrace = ((MyApplication) (mContext.getApplicationContext())).mTrace;
            // The stop result is not awaited: every callback is empty, and the flag is removed
            // right after the call.
            mTraceClient.stopTrace(mTrace, new OnTraceListener() {
                @Override
                public void onBindServiceCallback(int i, String s) {

                }

                @Override
                public void onStartTraceCallback(int i, String s) {

                }

                @Override
                public void onStopTraceCallback(int i, String s) {

                }

                @Override
                public void onStartGatherCallback(int i, String s) {

                }

                @Override
                public void onStopGatherCallback(int i, String s) {

                }

                @Override
                public void onPushCallback(byte b, PushMessage pushMessage) {

                }

                @Override
                public void onInitBOSCallback(int i, String s) {

                }
            });
            SharedPreferencesUtils.remove(mContext, "startTrace");
        }
        //删除存储的accessToken
        SharedPreferencesUtils.remove(mContext, "accessToken");
        //删除用户自选菜单和悬浮球配置
        SharedPreferencesUtils.remove(mContext, "trackOption");
        SharedPreferencesUtils.remove(mContext, "showBall");
        SharedPreferencesUtils.remove(mContext, "rootMenu");
        SharedPreferencesUtils.remove(mContext, "energyLogin");
        SharedPreferencesUtils.remove(mContext, "indexencryptAll");
        // These static fields are shared across the app, so they are reset here before the next
        // login.
        Consts.fSubid = "";
        Consts.fSubname = "";
        Consts.showWorkNum = 0;
        Consts.showOrderNum = 0;
        Consts.hasUpdateUserInfo = false;
        // loginType is not removed at logout, so the user returns to the same kind of login
        // screen: message opens LoginPhoneActivity, and anything else opens LoginNewActivity.
        String loginType = (String) SharedPreferencesUtils.getParam(mContext, "loginType", "");
        Intent loginIntent;
        if (null != loginType && loginType.equals("message")) {
            loginIntent = new Intent(mContext, LoginPhoneActivity.class);
        } else {
            loginIntent = new Intent(mContext, LoginNewActivity.class);
        }

        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Both push calls are asynchronous and their failures are ignored; logout continues
        // without waiting for them.
        pushService.removeAlias(null, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("MineFragment", "删除别名成功");
            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });

        pushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("MineFragment", "关闭推送通道");
            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });

        // Stops the app-wide location client, which is separate from the one-shot client kept in
        // mLocationClient.
        MyLocationClient.getInstance(mContext.getApplicationContext()).stop();

        // 销毁所有activity
        ActivityCollectorUtil.finishAllActivity();
        // Starts the login screen last, after the collector has been told to finish its
        // activities.
        mContext.startActivity(loginIntent);
    }

    /**
     * Shared by both getLocationStr overloads, so one instance serves every request.
     */
    public static class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Retrofit requires a base URL ending in a slash, hence the appended /.
            String baseUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication().getApplicationContext(),
                    "baseUrl", "") + "/";
            //获取地址信息
            String address = location.getAddrStr();
            // A null or empty address is sent as an empty string.
            if (TextUtils.isEmpty(address)) {
                address = "";
            }
            // Despite its key, userIp holds device details: brand X, model Y and release 13 give
            // X_Y,13.
            String userIp = Build.BRAND + "_" + Build.MODEL + "," + Build.VERSION.RELEASE;
            Map<String, String> map = new HashMap<>();
            map.put("deviceType", "android");
            map.put("userIp", userIp);
            map.put("userAddress", address);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .build();
            APIService apiService = retrofit.create(APIService.class);
            Call<ResponseBody> call = null;
            // typeInt and token hold the values from the most recent getLocationStr call.
            if (typeInt == 1) {
                call = apiService.insertUserLog(token, map);
            } else if (typeInt == 2) {
                call = apiService.logout(token, map);
            }
            if (null != call) {
                // Replies and failures are both ignored.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }

            // Stopping and unregistering after each result keeps every getLocationStr call
            // one-shot, and a new call builds a new client.
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(myListener);
        }
    }

}
