package com.norralin.acrelapplication;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.util.ActivityCollectorUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the push channel's messages (title, content and the extra map JSON with pushType,
 * fTaskid / fWorkOrderId / fAlarmeventlogid, isOrder): counts work-order pushes and the work pushes
 * that are not order-type for the home badges, posts the in-app message and the page refresh, and shows a notification. Tapping the
 * notification routes the push on the main screen when it is up, else launches the app with it.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_OPENED = "com.norralin.acrelapplication.PUSH_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String extraMap = intent.getStringExtra("extraMap");
        if (ACTION_OPENED.equals(intent.getAction())) {
            for (Activity activity : ActivityCollectorUtil.mActivityList) {
                if (activity instanceof MainActivity && !activity.isFinishing()) {
                    post("pushJump", extraMap);
                    return;
                }
            }
            Intent launch = new Intent(context, LauncherActivity.class);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.putExtra("extraPopMap", extraMap);
            context.startActivity(launch);
            return;
        }
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        JSONObject map = JSON.parseObject(extraMap == null ? "{}" : extraMap);
        if (!map.containsKey("title")) map.put("title", title);
        if (!map.containsKey("content")) map.put("content", content);
        String pushType = map.getString("pushType");
        if ("workorder".equals(pushType)) {
            Consts.showOrderNum++;
            post("orderNum", null);
        } else if ("work".equals(pushType) && map.getIntValue("isOrder") != 1) {
            // An order-type work push opens RushBillActivityIn, whose route counts nothing down.
            Consts.showWorkNum++;
            post("homeNum", null);
        } else if ("alarm".equals(pushType) || "communication".equals(pushType)) {
            post("refreshAlarm", null);
        }
        post("msgJump", map.toJSONString());
        post("refreshData", map.toJSONString());

        Intent opened = new Intent(context, PushMessageReceiver.class).setAction(ACTION_OPENED);
        opened.putExtra("extraMap", map.toJSONString());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        int id = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1")
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(tap);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }

    private static void post(String type, Object object) {
        EventBusCarrier carrier = new EventBusCarrier();
        carrier.setEventType(type);
        carrier.setObject(object);
        EventBus.getDefault().post(carrier);
    }
}
