// Stand-in for the Baidu location SDK's settings com.baidu.location.LocationClientOption: only the scan span is used (fixes come from the GPS provider).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Device_Sensors }

    /**
     * Starts at 1000 here, while Baidu's default span is 0, a single fix.
     */
    int scanSpan = 1000;

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    /** Fixes are handed on as the GPS gives them; no datum change is made. */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }
}
