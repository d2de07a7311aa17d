// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil: answers as a phone without play services, unless a test says otherwise.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    private static int availability = ConnectionResult.SERVICE_MISSING;

    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** For tests: the answer isGooglePlayServicesAvailable gives from now on. */
    public static void setAvailability(int result) {
        availability = result;
    }
}
