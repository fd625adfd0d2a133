// Stand-in for the Baidu map SDK (not served here): an icon for a marker, named by its resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
