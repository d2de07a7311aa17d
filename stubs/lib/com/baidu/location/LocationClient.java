// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: takes GPS fixes from Android's LocationManager every scan span.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class LocationClient {

    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(new BDLocation(location));
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        try {
            // A span under 1000 still gives repeated GPS updates here, whereas Baidu's SDK locates
            // only once for such a span.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gpsListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            Log.w("LocationClient", "no location permission", e);
        }
    }

    public void stop() {
        locationManager.removeUpdates(gpsListener);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
