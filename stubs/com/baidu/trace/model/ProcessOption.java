// Stand-in for the Baidu trace SDK (not served here): how a history track is cleaned up.
package com.baidu.trace.model;

public class ProcessOption {

    private boolean needDenoise;
    private boolean needVacuate;
    private boolean needMapMatch;
    private int radiusThreshold;
    private TransportMode transportMode = TransportMode.auto;

    public void setNeedDenoise(boolean needDenoise) {
        this.needDenoise = needDenoise;
    }

    /** Drops a point that repeats the position before it. */
    public void setNeedVacuate(boolean needVacuate) {
        this.needVacuate = needVacuate;
    }

    /** No road network here, so map matching leaves the points as they are. */
    public void setNeedMapMatch(boolean needMapMatch) {
        this.needMapMatch = needMapMatch;
    }

    /** Drops points less accurate than this many metres; 0 keeps all. */
    public void setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
    }

    public void setTransportMode(TransportMode transportMode) {
        this.transportMode = transportMode;
    }

    public boolean isNeedVacuate() {
        return needVacuate;
    }

    public int getRadiusThreshold() {
        return radiusThreshold;
    }
}
