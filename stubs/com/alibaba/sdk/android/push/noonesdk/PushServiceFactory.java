// Stand-in for the Alibaba cloud push SDK (not served here): holds the one local CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        SERVICE.attach(context);
    }

    public static void init(PushInitConfig config) {
        SERVICE.attach(config.getApplication());
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
