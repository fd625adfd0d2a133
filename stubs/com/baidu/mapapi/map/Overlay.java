// Stand-in for the Baidu map SDK (not served here): something kept on a BaiduMap until removed or cleared.
package com.baidu.mapapi.map;

public class Overlay {

    private final BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.overlays.remove(this);
    }
}
