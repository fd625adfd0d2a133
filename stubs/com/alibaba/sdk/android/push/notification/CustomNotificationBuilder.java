// Stand-in for the Alibaba cloud push SDK (not served here): keeps notification styles by id.
package com.alibaba.sdk.android.push.notification;

import android.util.SparseArray;

public final class CustomNotificationBuilder {

    private static final CustomNotificationBuilder INSTANCE = new CustomNotificationBuilder();
    private final SparseArray<BasicCustomPushNotification> styles = new SparseArray<>();

    private CustomNotificationBuilder() {
    }

    public static CustomNotificationBuilder getInstance() {
        return INSTANCE;
    }

    public synchronized boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
        if (notification == null) {
            return false;
        }
        styles.put(id, notification);
        return true;
    }
}
