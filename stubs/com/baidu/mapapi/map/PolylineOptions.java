// Stand-in for the Baidu map SDK (not served here): points, width and colour of a line.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

    int width;
    int color;
    List<LatLng> points = new ArrayList<>();

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    @Override
    Overlay newOverlay(BaiduMap map) {
        return new Overlay(map, this);
    }
}
