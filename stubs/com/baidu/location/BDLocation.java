// Stand-in for the Baidu location SDK (not served here): one location fix, or a failed attempt with an error type.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be had (no provider, no permission). */
    static final int TYPE_NO_FIX = 62;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, float radius, float direction, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    /** No address lookup is done here, so this is null. */
    public String getAddrStr() {
        return addrStr;
    }
}
