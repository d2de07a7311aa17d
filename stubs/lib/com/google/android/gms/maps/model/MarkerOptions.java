// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.MarkerOptions: an icon placed at a point.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    public LatLng position;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
