// Stand-in for the Baidu trace SDK (not served here): answer to a history track query (status 0 = success).
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {

    private final int status;
    private final String message;
    private final List<TrackPoint> trackPoints;

    public HistoryTrackResponse(int status, String message, List<TrackPoint> trackPoints) {
        this.status = status;
        this.message = message;
        this.trackPoints = trackPoints;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getTotal() {
        return trackPoints.size();
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
