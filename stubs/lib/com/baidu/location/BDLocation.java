// Stand-in for the Baidu location SDK's fix com.baidu.location.BDLocation: wraps an Android Location from the GPS provider.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private static final int TYPE_GPS_LOCATION = 61; // the code for a fix from the GPS

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getDirection() {
        return location.getBearing();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    /**
     * Fixed at the GPS code in this stub; Baidu's SDK returns the code for each fix's actual
     * source.
     */
    public int getLocType() {
        return TYPE_GPS_LOCATION;
    }

    /** The count the GPS provider puts in the extras under "satellites", or 0 where it gives none. */
    public int getSatelliteNumber() {
        return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites", 0);
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public float getSpeed() {
        return location.getSpeed();
    }
}
