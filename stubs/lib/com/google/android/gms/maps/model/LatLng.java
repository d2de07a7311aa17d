// Stand-in for the Google Maps SDK's coordinate com.google.android.gms.maps.model.LatLng: a plain latitude/longitude value.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Not clamped or wrapped, unlike Google's.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
