/*
 * Sorts BLE devices by RSSI so that the strongest signal comes first.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import com.lanratra.ibraceletplus.sport8.BleDeviceItem;

import java.util.Comparator;

/**
 * 这个类是比较器 比较距离 升序
 */
public class ComparatorBleDeviceItem implements Comparator<BleDeviceItem> {
	@Override
	public int compare(BleDeviceItem lhs, BleDeviceItem rhs) {
		int p1 = lhs.getRssi();
		int p2 = rhs.getRssi();
		// A higher RSSI returns -1, so -40 sorts before -70.
		if (p1 > p2) {
			return -1;
		} else if (p1 < p2) {
			return 1;
		} else {
			return 0;
		}
	}
}
