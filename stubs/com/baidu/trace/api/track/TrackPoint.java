// Stand-in for the Baidu trace SDK (not served here): one point of a history track.
package com.baidu.trace.api.track;

import com.baidu.trace.model.TraceLocation;

public class TrackPoint {

    private final TraceLocation location;

    public TrackPoint(TraceLocation location) {
        this.location = location;
    }

    public TraceLocation getLocation() {
        return location;
    }
}
