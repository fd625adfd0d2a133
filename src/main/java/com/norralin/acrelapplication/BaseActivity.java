/*
 * Base activity for the app's screens. Each instance joins a shared activity list, registers on
 * the EventBus and, on Android 7.0 and later, registers a connectivity receiver. It reacts to
 * posted EventBusCarrier events in two ways: codes "401", "600" and "4001" show a logout dialog,
 * and "msgJump" turns a push payload into a popup that opens a detail screen on tap. Static and
 * global state ties the screens together: the `listener` field, `Consts.msgDialog`,
 * `Consts.netDisConnect` and the download task list. It also offers helpers for toasts, dialogs,
 * error text, video download tasks and download notifications whose tap stops the download.
 */
package com.norralin.acrelapplication;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.norralin.acrelapplication.activity.AlarmWebViewActivity;
import com.norralin.acrelapplication.activity.AlarmWebViewActivityIn;
import com.norralin.acrelapplication.activity.RushBillActivityIn;
import com.norralin.acrelapplication.activity.ToDoListActivityIn;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.util.ActivityCollectorUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.NetUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.UploadTraceUtil;
import com.norralin.acrelapplication.view.MsgDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.videogo.TaskManager;
import com.videogo.download.DownLoadTaskRecordAbstract;
import com.videogo.util.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses inherit the network-change callback, so every open screen can act as the shared
 * NetChangeListener.
 */
public abstract class BaseActivity extends AppCompatActivity implements NetBroadcastReceiver.NetChangeListener {

    /**
     * Becomes null once the last activity is destroyed, because getForwardActivity returns null
     * for an empty list.
     */
    public static NetBroadcastReceiver.NetChangeListener listener;

    public static final String TAG = BaseActivity.class.getSimpleName();

    protected Context mContext;
    /**
     * Created once per activity and never reset in this class, so each activity shows the expiry
     * dialog at most once.
     */
    private MessageDialog messageDialog;
    /**
     * True from the end of onCreate until the first onResume.
     */
    private boolean firstLoad;
    private NetBroadcastReceiver netBroadcastReceiver;//网络变化广播接收者
    /**
     * Set by checkNet and onChangeListener; isNetConnect counts only TYPE_WIFI and TYPE_MOBILE as
     * connected.
     */
    private int netType;//网络类型
    /**
     * Belongs to this activity, but onChangeListener dismisses the one in every open BaseActivity
     * when the network returns.
     */
    private AlertDialog netDialog;//网络错误时显示弹框

    /**
     * isOrder, jumpViewId and pushType hold the last parsed push message, and msgJump reads them
     * when the popup is tapped.
     */
    private boolean isOrder;
    private String jumpViewId;
    private String pushType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is added before anything else, so getForwardActivity called from here
        // returns this activity.
        ActivityCollectorUtil.addActivity(this); // 把当前Activity添加到集合中
        // Every live BaseActivity receives each posted EventBusCarrier; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);
        // Static, so it always points at the most recently created activity; each new activity
        // overwrites it, and onDestroy hands it on to the activity left on top.
        listener = this;
        mContext = this;

        // The runtime receiver is registered only on API 24 and later, and onDestroy unregisters
        // under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0以上
            //实例化IntentFilter对象
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            //注册网络广播监听
            netBroadcastReceiver = new NetBroadcastReceiver();
            registerReceiver(netBroadcastReceiver, netFilter);
        }

        //检测网络状态是否可用
        checkNet();
        // Set after checkNet, so a dialog raised by checkNet is shown while firstLoad is still
        // false.
        firstLoad = true;
    }

    /**
     * 通知跳转
     *
     * @param carrier
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goLogin(EventBusCarrier carrier) {
        // Maps the event code to a message; for example "600" selects app_outtime. The -1 default
        // never reaches getString because the next check admits only these three codes.
        int tipDialog = -1;
        if (carrier.getEventType().equals("401")) {
            tipDialog = R.string.login_outtime;
        } else if (carrier.getEventType().equals("600")) {
            tipDialog = R.string.app_outtime;
        } else if (carrier.getEventType().equals("4001")) {
            tipDialog = R.string.code_4001;
        }
        if (carrier.getEventType().equals("401") ||
                carrier.getEventType().equals("600") ||
                carrier.getEventType().equals("4001")) {
            int finalTipDialog = tipDialog;
            // Every registered activity handles the event, so several open screens may each show
            // their own dialog; the null check only stops repeats within one activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (messageDialog == null) {
                        messageDialog = MessageDialog.show(getResources().getString(R.string.notifyTitle),
                                getResources().getString(finalTipDialog),
                                getResources().getString(R.string.confirm))
                                .setOkButton(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        // On confirm, the stored token is used to upload the
                                        // location with type 2, and then the user is logged out.
                                        String accessToken = (String) SharedPreferencesUtils.getParam(BaseActivity.this, "accessToken", "");
                                        UploadTraceUtil.getLocationStr(BaseActivity.this, 2, accessToken);
                                        UploadTraceUtil.logout(BaseActivity.this);
                                        return false;
                                    }
                                }).setCancelable(false);
                    }
                }
            });
        }

        // Only the top activity of the collector list handles the popup, so one message gives one
        // popup even though all screens receive it.
        if (carrier.getEventType().equals("msgJump")) {
            Activity activity = getForwardActivity();
            if (this != activity) {
                return;
            }
            // Launcher and login screens never show message popups.
            if (activity instanceof LauncherActivity || activity instanceof LoginActivity
                    || activity instanceof LoginNewActivity || activity instanceof LoginPhoneActivity) {
                return;
            }
            String showMsg = (String) SharedPreferencesUtils.getParam(this, "showMsgInApp", "");
            // Continues only when the stored value is null or "true"; any other value, including
            // an empty string, stops here.
            if (!(showMsg == null || showMsg.equals("true"))) {
                return;
            }
            // A popup that is already showing is reused, so a new message replaces its text. A
            // hidden one is discarded and rebuilt on this activity.
            if (Consts.msgDialog == null) {
                Consts.msgDialog = new MsgDialog(activity);
            } else {
                if (!Consts.msgDialog.isShowing) {
                    Consts.msgDialog.dismissMsgDialog();
                    Consts.msgDialog = null;
                    Consts.msgDialog = new MsgDialog(activity);
                }
            }
            // If parsing fails, the stack trace is printed and pushType, isOrder and jumpViewId
            // keep their values from the previous message.
            String extraMap = (String) carrier.getObject();
            try {
                // A null pushType makes equals throw inside the try, which skips the rest of the
                // parse. A payload such as {"pushType":"workorder","fWorkOrderId":"7"} sets
                // jumpViewId to "7".
                JSONObject jsonObject = JSON.parseObject(extraMap);
                pushType = jsonObject.getString("pushType");
                // fastjson returns 0 for a missing key, so isOrder is true only when the payload
                // carries 1.
                int orderInt = jsonObject.getIntValue("isOrder");
                isOrder = orderInt == 1;
                String title = jsonObject.getString("title");
                String content = jsonObject.getString("content");
                if (pushType.equals("work")) {
                    jumpViewId = jsonObject.getString("fTaskid");
                } else if (pushType.equals("workorder")) {
                    jumpViewId = jsonObject.getString("fWorkOrderId");
                } else if (pushType.equals("alarm") || pushType.equals("communication")) {//告警
                    jumpViewId = jsonObject.getString("fAlarmeventlogid");
                }

                // Without both a title and content the popup stays hidden, but the click handlers
                // below are still attached.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    Consts.msgDialog.showMsgDialog(title, content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both handlers dismiss the popup and clear the global field, so the next message
            // builds a fresh dialog.
            Consts.msgDialog.setViewClick(new MsgDialog.ClickListener() {
                @Override
                public void onClick() {
                    msgJump();
                    Consts.msgDialog.dismissMsgDialog();
                    Consts.msgDialog = null;
                }
            });

            Consts.msgDialog.setCancelClick(new MsgDialog.ClickListener() {
                @Override
                public void onClick() {
                    Consts.msgDialog.dismissMsgDialog();
                    Consts.msgDialog = null;
                }
            });
        }
    }

    /**
     * Returns the most recently added activity still in the collector list, or null when the list
     * is empty.
     */
    public Activity getForwardActivity() {
        int count = ActivityCollectorUtil.mActivityList.size();
        if (count > 0) {
            return ActivityCollectorUtil.mActivityList.get(count - 1);
        } else {
            return null;
        }
    }

    /**
     * Routes by the stored pushType. Nothing starts when jumpViewId is empty.
     */
    private void msgJump() {
        // Example: pushType "alarm" with jumpViewId "42" opens AlarmWebViewActivityIn with loadUrl
        // "alarmDetailView.html?jumpId=42". "communication" uses AlarmWebViewActivity with a
        // different page. An unknown pushType opens nothing.
        if (!TextUtils.isEmpty(pushType)) {
            if (pushType.equals("alarm")) {
                if (!TextUtils.isEmpty(jumpViewId)) {
                    Intent in = new Intent(BaseActivity.this, AlarmWebViewActivityIn.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("loadUrl", "alarmDetailView.html?jumpId=" + jumpViewId);
                    in.putExtras(bundle);
                    startActivity(in);
                }
            } else if (pushType.equals("communication")) {
                if (!TextUtils.isEmpty(jumpViewId)) {
                    Intent con = new Intent(BaseActivity.this, AlarmWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("loadUrl", "alarmsDetailNew.html?jumpId=" + jumpViewId);
                    con.putExtras(bundle);
                    startActivity(con);
                }
            } else if (pushType.equals("workorder")) {
                if (!TextUtils.isEmpty(jumpViewId)) {
                    Intent rush = new Intent(BaseActivity.this, RushBillActivityIn.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("actionUrl", "RobNotificDetail.html?jumpId=" + jumpViewId);
                    rush.putExtras(bundle);
                    startActivity(rush);
                    // The pending-order count is lowered only while positive, so it never drops
                    // below zero. The "orderNum" event tells subscribers the count changed.
                    if (Consts.showOrderNum > 0) {
                        Consts.showOrderNum = Consts.showOrderNum - 1;
                        EventBusCarrier eventBusCarrier = new EventBusCarrier();
                        eventBusCarrier.setEventType("orderNum");
                        EventBus.getDefault().post(eventBusCarrier);
                    }
                }
            } else if (pushType.equals("work")) {
                if (!TextUtils.isEmpty(jumpViewId)) {
                    // A work message flagged isOrder opens the order-location page, which passes
                    // actionUrl as a plain extra and leaves the work counter unchanged.
                    if (isOrder) {
                        Intent rush = new Intent(BaseActivity.this, RushBillActivityIn.class);
                        rush.putExtra("actionUrl", "RobBillLocation.html?jumpId=" + jumpViewId);
                        startActivity(rush);
                    } else {
                        Intent taskIn = new Intent(BaseActivity.this, ToDoListActivityIn.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("loadUrl", "missionDetail.html?jumpId=" + jumpViewId);
                        taskIn.putExtras(bundle);
                        startActivity(taskIn);
                        // The task counter follows the same rule and posts "homeNum".
                        if (Consts.showWorkNum > 0) {
                            Consts.showWorkNum = Consts.showWorkNum - 1;
                            EventBusCarrier eventBusCarrier = new EventBusCarrier();
                            eventBusCarrier.setEventType("homeNum");
                            EventBus.getDefault().post(eventBusCarrier);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on the first resume, so firstLoad is true only between onCreate and that resume.
        if (firstLoad) {
            firstLoad = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The global popup is dropped whenever a screen pauses, so a message popup never carries
        // over to the next screen.
        if (Consts.msgDialog != null) {
            if (Consts.msgDialog.isShowing) {
                Consts.msgDialog.dismissMsgDialog();
            }
            Consts.msgDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The EventBus is unregistered first, so no events reach this activity during teardown.
        EventBus.getDefault().unregister(this);
        if (netDialog != null) {
            netDialog.dismiss();
            netDialog = null;
        }
        if (Consts.msgDialog != null) {
            if (Consts.msgDialog.isShowing) {
                Consts.msgDialog.dismissMsgDialog();
            }
            Consts.msgDialog = null;
        }
        // Removal must come before the listener handoff; otherwise getForwardActivity could return
        // this dying activity.
        ActivityCollectorUtil.removeActivity(this);  //把当前的activity从集合中移除
        if (listener == this) {
            listener = (NetBroadcastReceiver.NetChangeListener) getForwardActivity();
        }
        // The condition must match onCreate, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0以上
            //取消注册网络广播监听
            unregisterReceiver(netBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources resolve in the language chosen through
        // MultiLanguageUtil.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    /**
     * 退出应用程序
     */
    protected void exitApp() {
        // Downloads are stopped before the screens finish. finish() only schedules destruction,
        // and System.exit then ends the process.
        stopAllDownloadTasks();
        for (Activity activity : ActivityCollectorUtil.mActivityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        System.exit(0);
    }

    /**
     * 检测网络是否可用
     */
    public boolean checkNet() {
        // Refreshes netType, shows the dialog when there is no connection, and returns the same
        // check.
        netType = NetUtil.getNetWorkState(this);
        if (!isNetConnect()) {
            showNetDialog();
        }
        return isNetConnect();
    }

    /**
     * 网络变化之后的类型
     */
    @Override
    public void onChangeListener(int status) {
        // status comes from the caller and replaces netType before it is evaluated.
        netType = status;
        Log.i("netType", "netType:" + status);
        //网络错误的情况
        if (!isNetConnect()) {
            showNetDialog();
            // Consts.netDisConnect is global, so the reconnect branch runs once per outage. For
            // example, a change from WIFI to -1 sets the flag, and a later TYPE_MOBILE posts
            // "refreshAlarm" and clears it. checkNet never sets this flag.
            Consts.netDisConnect = true;
        } else if (Consts.netDisConnect) {
            //网络重新连接
            EventBusCarrier carrier = new EventBusCarrier();
            carrier.setEventType("refreshAlarm");
            EventBus.getDefault().post(carrier);
            // This screen and every other open one may have shown its own dialog while the network was down.
            for (Activity activity : ActivityCollectorUtil.mActivityList) {
                AlertDialog dialog = activity instanceof BaseActivity ? ((BaseActivity) activity).netDialog : null;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            Consts.netDisConnect = false;
        }
    }

    /**
     * 网络不可用时弹框
     */
    private void showNetDialog() {
        // Runs on the UI thread so it can be called from receiver callbacks. The dialog is built
        // on the top activity, but the reference is stored in this activity's netDialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Activity activity = getForwardActivity();
                // Dismissing the earlier dialog first keeps this activity to one network dialog at
                // a time.
                if (netDialog != null && netDialog.isShowing()) {
                    netDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.notifyTitle)
                        .setMessage(R.string.net_error_tip)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system settings screen so the user can turn the
                                // network on.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        });
                // Showing a dialog on a finishing window would fail, so nothing is shown in that
                // case.
                if (!activity.isFinishing()) {
                    netDialog = builder.show();
                }
            }
        });
    }

    /**
     * 判断是否有网络连接
     *
     * @return
     */
    public boolean isNetConnect() {
        // Example: TYPE_WIFI or TYPE_MOBILE returns true, while -1 or any other type, such as
        // ethernet, returns false.
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else if (netType == -1) {
            return false;
        }
        return false;
    }

    /**
     * 气泡提示
     */
    private Toast mToast = null;
    /**
     * When false, showToast returns without showing anything.
     */
    private boolean mIsTip = true;

    protected void toast(final String info) {
        runOnUiThread(new Runnable() {
            public void run() {
                // A new Toast is made for each call, posted to the UI thread, so this can be
                // called from background threads.
                Toast.makeText(BaseActivity.this, info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 气泡提示
     *
     * @param id （提示内容）
     */
    protected void showToast(int id) {
        // Skips the toast when tips are off, when the activity is finishing, or when the string
        // resource is empty.
        if (!mIsTip) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        String text = getString(id);
        if (text == null || text.equals("")) {
            return;
        }
        // One Toast is reused, so quick repeated calls replace its text instead of queuing several
        // long toasts.
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    protected int getErrorId(int errorCode) {
        // Looks up a string resource named "error_code_" plus the code, for example
        // "error_code_400", and returns 0 when none exists.
        int stringId = getResources().getIdentifier("error_code_" + errorCode, "string", getPackageName());
        return stringId;
    }

    protected String getErrorTip(int stringId, int errorCode) {
        StringBuffer sb = new StringBuffer();
        // Example: code 0 gives just the stringId text. Code 1234 with no matching resource gives
        // that text followed by " (1234)". A matching resource gives only its own text.
        if (errorCode != 0) {
            int errorId = this.getErrorId(errorCode);
            if (errorId != 0) {
                sb.append(getString(errorId));
            } else {
                sb.append(getString(stringId));
                sb.append(" (");
                sb.append(errorCode);
                sb.append(")");
            }
        } else {
            sb.append(getString(stringId));
        }
        return sb.toString();
    }

    /**
     * Keeps only the latest dialog from dialog(), so an older one is closed before a new one
     * appears.
     */
    private AlertDialog mLastDialog = null;

    /**
     * 对话框
     *
     * @param title     标题
     * @param resultMsg 内容
     */
    protected void dialog(final String title, final String resultMsg) {
        // Posted to the UI thread. Because the dialog cannot be cancelled, only the confirm button
        // closes it. Nothing is shown if the activity is finishing.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mLastDialog != null && mLastDialog.isShowing()) {
                    mLastDialog.dismiss();
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
                dialog.setTitle(title);
                // 加载dialog布局
                LayoutInflater inflater = LayoutInflater.from(BaseActivity.this.getApplicationContext());
                // The message goes into the custom layout's tv_tip view, and the text is skipped
                // if the layout has no such view.
                ViewGroup msgLayout = (ViewGroup) inflater.inflate(R.layout.layout_dialog_tip, null);
                TextView tvMsg = msgLayout.findViewById(R.id.tv_tip);
                if (tvMsg != null) {
                    tvMsg.setText(resultMsg);
                }
                dialog.setView(msgLayout);
                dialog.setPositiveButton(BaseActivity.this.getApplicationContext().getString(R.string.btn_ensure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.setCancelable(false);
                if (!isFinishing()) {
                    mLastDialog = dialog.show();
                }
            }
        });
    }

    /**
     * 视频下载任务
     */
    protected static ArrayList<DownLoadTaskRecordAbstract> mDownloadTaskRecordListAbstract = new ArrayList<DownLoadTaskRecordAbstract>();

    /**
     * Stops every recorded download but leaves the records in the shared list.
     */
    private static void stopAllDownloadTasks() {
        for (DownLoadTaskRecordAbstract downloadRecord : mDownloadTaskRecordListAbstract) {
            downloadRecord.stopDownloader();
        }
    }

    /**
     * 视频下载管理类
     */
    private static TaskManager mTaskManager = null;

    /**
     * Creates one shared TaskManager on first use. Synchronization ensures that concurrent first
     * calls still get a single instance.
     */
    protected static synchronized TaskManager getTaskManager() {
        if (mTaskManager == null) {
            mTaskManager = new TaskManager();
        }

        return mTaskManager;
    }

    /**
     * 生成notificationId。 从1开始增长
     */
    private static int mNotificationId = 1;

    protected static int getUniqueNotificationId() {
        // Post-increment: the first call returns 1, the next returns 2, and so on.
        return mNotificationId++;
    }

    /**
     * 显示下载通知栏
     *
     * @param notificationId 通知栏Id
     * @param title          标题
     * @param content        内容
     * @param clickToCancel  false 时，点击无效果， true时，点击会停止对应的下载任务
     */
    protected void showSimpleNotification(int notificationId, String title, String content,
                                          boolean clickToCancel) {
        LogUtil.d(TAG, "show notification " + notificationId);

        // The notification id travels as an extra, so NotificationReceiver can find the matching
        // download.
        Intent intent = new Intent(mContext, NotificationReceiver.class).putExtra("notification_id",
                notificationId);

        // The id doubles as the PendingIntent request code, which keeps each notification's
        // broadcast distinct. When clickToCancel is false, no content intent is set and tapping
        // does nothing.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.videogo_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.videogo_icon))
                .setPriority(Notification.PRIORITY_MAX).setContentIntent(clickToCancel ?
                        PendingIntent.getBroadcast(mContext, notificationId, intent,
                                0 ) : null);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            // Notifying again with the same id replaces the existing notification, so a caller can
            // update it in place.
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Handles a tap on a download notification: it stops the matching download and removes the
     * notification.
     */
    public static class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches only a record whose notification id is -1.
            int notificationId = intent.getIntExtra("notification_id", -1);
            LogUtil.d(TAG, "onClick, notificationId is " + notificationId);
            DownLoadTaskRecordAbstract downLoadTaskRecord = null;
            for (DownLoadTaskRecordAbstract downLoadTaskRecordAbstract :
                    mDownloadTaskRecordListAbstract) {
                // Every record with a matching id is stopped, but only the last match is removed
                // from the list below.
                if (downLoadTaskRecordAbstract.getNotificationId() == notificationId) {
                    LogUtil.d(TAG, "stopped download task which related to " + "notificationId " +
                            notificationId);
                    downLoadTaskRecord = downLoadTaskRecordAbstract;
                    downLoadTaskRecord.stopDownloader();
                }
            }

            if (null != downLoadTaskRecord) {
                mDownloadTaskRecordListAbstract.remove(downLoadTaskRecord);
            }

            NotificationManager nfm = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
            if (null != nfm) {
                // The notification is cancelled even when no download matched.
                nfm.cancel(notificationId);
                Toast.makeText(context, "canceled to downloaded!", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
