package com.norralin.acrelapplication.ezviz.remoteplayback.bean;

/**
 * A tapped recording in the playback list: its row and its time span (ms).
 */
public class ClickedListItem {
    private final int position;
    private final long beginTime;
    private final long endTime;

    public ClickedListItem(int position, long beginTime, long endTime) {
        this.position = position;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public int getPosition() {
        return position;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
