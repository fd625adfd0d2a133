package com.norralin.acrelapplication.video;

/**
 * One recorded span on the playback time bar: start and end in milliseconds and the record type.
 */
public class TimerShaftRegionItem {
    private final long startTime;
    private final long endTime;
    private final int recType;

    public TimerShaftRegionItem(long startTime, long endTime, int recType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.recType = recType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getRecType() {
        return recType;
    }
}
