// Stand-in for the EZVIZ open SDK (not served here): one recorded segment (start/end in milliseconds, record type).
package com.videogo.openapi.bean;

public class EZRecordFile {
    private final long mStartTime;
    private final long mEndTime;
    private final int mRecType;

    public EZRecordFile(long startTime, long endTime, int recType) {
        mStartTime = startTime;
        mEndTime = endTime;
        mRecType = recType;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public int getRecType() {
        return mRecType;
    }
}
