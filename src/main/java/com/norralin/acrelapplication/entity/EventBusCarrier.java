package com.norralin.acrelapplication.entity;

/**
 * An EventBus message: eventType names the event, object carries its payload.
 */
public class EventBusCarrier {
    private String eventType;
    private Object object;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
