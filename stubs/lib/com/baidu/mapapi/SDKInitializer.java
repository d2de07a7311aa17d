// Stand-in for the Baidu map SDK's start-up call com.baidu.mapapi.SDKInitializer: this renderer needs no set-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Does nothing here, while Baidu's must run before any MapView.
     */
    public static void initialize(Context context) {
    }
}
