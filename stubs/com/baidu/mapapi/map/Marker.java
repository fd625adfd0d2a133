// Stand-in for the Baidu map SDK (not served here): a marker kept on a BaiduMap.
package com.baidu.mapapi.map;

public class Marker extends Overlay {

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
    }
}
