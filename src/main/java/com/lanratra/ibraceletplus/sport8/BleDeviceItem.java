package com.lanratra.ibraceletplus.sport8;

/**
 * One bracelet: its advertised name, MAC address, the user's nickname for it, the date it was
 * bound and the last signal strength seen while scanning.
 */
public class BleDeviceItem {
    private String mBleDeviceName;
    private String mBleDeviceAddress;
    private String mNickname;
    private String mDate;
    private int mRssi;
    private String mType;

    public BleDeviceItem() {

    }

    /**
     * Stores every argument as given, nulls included.
     */
    public BleDeviceItem(String name, String address, String nickname, String date, int rssi, String type) {
        this.mBleDeviceName = name;
        this.mBleDeviceAddress = address;
        this.mNickname = nickname;
        this.mDate = date;
        this.mRssi = rssi;
        this.mType = type;
    }

    public String getBleDeviceName() {
        return mBleDeviceName;
    }

    public void setBleDeviceName(String name) {
        this.mBleDeviceName = name;
    }

    /**
     * Null when no device is stored.
     */
    public String getBleDeviceAddress() {
        return mBleDeviceAddress;
    }

    /**
     * The address must keep the colon form BluetoothAdapter.getRemoteDevice accepts, because the
     * service connects with the stored value.
     */
    public void setBleDeviceAddress(String address) {
        this.mBleDeviceAddress = address;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    /**
     * The RSSI in dBm from the last scan; 0 when it was never set.
     */
    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        this.mRssi = rssi;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
