// Stand-in for the Baidu map SDK (not served here): linear projection of a point around the map status centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    /** Pixels per degree at a zoom level: 256 px show the whole 360 degrees at zoom 0. */
    static double pixelsPerDegree(float zoom) {
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng point) {
        double ppd = pixelsPerDegree(status.zoom);
        double x = width / 2.0 + (point.longitude - status.target.longitude) * ppd;
        double y = height / 2.0 - (point.latitude - status.target.latitude) * ppd;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
