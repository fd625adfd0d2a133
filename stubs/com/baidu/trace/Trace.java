// Stand-in for the Baidu trace SDK (not served here): the traced entity (service id, entity name) and its foreground notification.
package com.baidu.trace;

import android.app.Notification;

public class Trace {

    private long serviceId;
    private String entityName;
    private boolean needObjectStorage;
    private Notification notification;

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setNeedObjectStorage(boolean needObjectStorage) {
        this.needObjectStorage = needObjectStorage;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    long getServiceId() {
        return serviceId;
    }

    String getEntityName() {
        return entityName;
    }

    Notification getNotification() {
        return notification;
    }
}
