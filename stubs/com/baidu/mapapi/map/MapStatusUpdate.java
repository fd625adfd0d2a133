// Stand-in for the Baidu map SDK (not served here): a change of map centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /** Unset parts of the update keep the current value. */
    MapStatus apply(MapStatus current, int width, int height) {
        if (bounds != null) {
            float zoom = current.zoom;
            double dLat = bounds.northeast.latitude - bounds.southwest.latitude;
            double dLng = bounds.northeast.longitude - bounds.southwest.longitude;
            if (width > 0 && height > 0 && (dLat > 0 || dLng > 0)) {
                // Degrees are fitted linearly with no Mercator scaling, unlike the real map; for
                // example 1080 px over 0.1° longitude gives log2(10800·360/256) ≈ 13.9.
                double ppd = Math.min(dLng > 0 ? width / dLng : Double.MAX_VALUE, dLat > 0 ? height / dLat : Double.MAX_VALUE);
                zoom = (float) (Math.log(ppd * 360.0 / 256.0) / Math.log(2));
            }
            LatLng center = new LatLng(bounds.southwest.latitude + dLat / 2, bounds.southwest.longitude + dLng / 2);
            return new MapStatus(center, clamp(zoom));
        }
        LatLng target = status.target != null ? status.target : current.target;
        float zoom = Float.isNaN(status.zoom) ? current.zoom : clamp(status.zoom);
        return new MapStatus(target, zoom);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
