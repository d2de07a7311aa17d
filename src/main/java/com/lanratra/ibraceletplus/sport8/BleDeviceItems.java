/*
 * Keeps BleDeviceItem values in a HashMap keyed by Integer; getAllItems hands back that live map,
 * not a copy.
 */
package com.lanratra.ibraceletplus.sport8;

import java.util.HashMap;

public class BleDeviceItems {
    private HashMap<Integer, BleDeviceItem> mapItems = new HashMap<Integer, BleDeviceItem>();

    public BleDeviceItems() {

    }

    public HashMap<Integer, BleDeviceItem> getAllItems() {
        return mapItems;
    }

    /**
     * A key already present has its item replaced.
     */
    public void addItem (Integer integer, BleDeviceItem item) {
        mapItems.put(integer, item);
    }
};
