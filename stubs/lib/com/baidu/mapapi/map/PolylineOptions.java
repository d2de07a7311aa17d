// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolylineOptions: a line through points.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {

    List<LatLng> points = new ArrayList<LatLng>();
    int color = 0xFF0000FF;
    int width = 5;

    public PolylineOptions points(List<LatLng> points) {
        // Unlike the Baidu SDK, fewer than two points are accepted.
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }
}
