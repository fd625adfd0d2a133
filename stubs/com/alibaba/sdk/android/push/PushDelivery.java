// Stand-in for the Alibaba cloud push SDK (not served here): hook through which the local push channel hands a message to the app as a broadcast.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.json.JSONObject;

import java.util.Map;

public final class PushDelivery {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_MAP = "extraMap";

    private PushDelivery() {
    }

    /**
     * Sends ACTION_RECEIVE, limited to the app's own package, with the title, content and extraMap
     * (a JSON object string, "{}" when null). Returns false and sends nothing when the channel is off.
     */
    public static boolean deliver(Context context, String title, String content, Map<String, String> extraMap) {
        CloudPushService service = PushServiceFactory.getCloudPushService();
        service.attach(context);
        if (!service.isChannelOn()) {
            return false;
        }
        JSONObject extras = extraMap == null ? new JSONObject() : new JSONObject(extraMap);
        Intent intent = new Intent(ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_MAP, extras.toString());
        context.sendBroadcast(intent);
        return true;
    }
}
