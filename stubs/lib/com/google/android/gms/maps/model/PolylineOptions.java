// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.PolylineOptions: a line through points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

    public final List<LatLng> points = new ArrayList<LatLng>();
    public int color = 0xFF000000;
    public float width = 10;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
