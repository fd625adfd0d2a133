// Stand-in for the EZVIZ open SDK (not served here): a download task tied to a notification.
package com.videogo.download;

public abstract class DownLoadTaskRecordAbstract {
    public abstract int getNotificationId();

    public abstract void stopDownloader();
}
