package com.lanratra.ibraceletplus.sport8.theme.premier;

class MyDebug {

    /**
     * When true, Log.d output is printed.
     */
    final static boolean LOG = false; // Log.d 프린트 여부

}
