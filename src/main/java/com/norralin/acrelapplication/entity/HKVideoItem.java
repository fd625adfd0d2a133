package com.norralin.acrelapplication.entity;

/** One recorded clip of a camera's playback list (beginTime/endTime as ISO text). */
public class HKVideoItem {
    private String beginTime;
    private String endTime;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
