// Stand-in for the Baidu trace SDK (not served here): one gathered point.
package com.baidu.trace.model;

public class TraceLocation {

    private final double latitude;
    private final double longitude;
    private final double radius;
    private final float direction;
    private final long locTime;

    /** locTime in seconds since the epoch. */
    public TraceLocation(double latitude, double longitude, double radius, float direction, long locTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.locTime = locTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public long getLocTime() {
        return locTime;
    }
}
