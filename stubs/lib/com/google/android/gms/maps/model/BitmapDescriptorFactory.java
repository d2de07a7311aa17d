// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.BitmapDescriptorFactory: marker icons from drawable resources.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    /**
     * Google's needs initializing; this doesn't.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
