package com.lanratra.ibraceletplus.sport8.widget;

import android.content.Context;

public class DeviceInfo {

    /**
     * Converts dp to whole pixels for the screen's density, rounding to the nearest pixel.
     */
    public static int DipToPixels(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and
        // gives 5.
        return (int) (dip * density + 0.5f);
    }
}
