// Stand-in for the Google Maps SDK's com.google.android.gms.maps.UiSettings: this renderer draws no controls, so the switches only record.
package com.google.android.gms.maps;

public class UiSettings {

    boolean zoomControlsEnabled = true;
    boolean myLocationButtonEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
