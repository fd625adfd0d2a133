// Stand-in for the Alibaba cloud push SDK (not served here): style settings for push notifications.
package com.alibaba.sdk.android.push.notification;

public class BasicCustomPushNotification {

    private int statusBarDrawable;
    private boolean buildWhenAppInForeground = true;

    public void setStatusBarDrawable(int statusBarDrawable) {
        this.statusBarDrawable = statusBarDrawable;
    }

    public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
        this.buildWhenAppInForeground = buildWhenAppInForeground;
    }
}
