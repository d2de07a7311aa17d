package com.lanratra.ibraceletplus.sport8.utils;

import java.util.HashMap;

/**
 * Sleep periods keyed by id; a repeated id replaces the earlier item.
 */
public class SleepItemExs {
	/**
	 * A HashMap, so the ids come back in no defined order.
	 */
	private HashMap<Integer, SleepItemEx> mapItem = new HashMap<Integer, SleepItemEx>();

	public void addItem(int id, SleepItemEx sleepItemEx){
		mapItem.put(id, sleepItemEx);
	}
}
