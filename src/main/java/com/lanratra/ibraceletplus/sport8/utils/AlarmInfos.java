/*
 * Collects alarms keyed by a long id; adding with an existing id replaces the earlier item, and
 * getAllItem returns the live map itself.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import java.util.HashMap;

public class AlarmInfos {
	private HashMap<Long,AlarmInfoItem> mapItem = new HashMap<Long, AlarmInfoItem>();
	public HashMap<Long, AlarmInfoItem> getAllItem(){
		return mapItem;
	}
	
	public void addItem(long random_id,AlarmInfoItem alarminfoitem){
		mapItem.put(random_id, alarminfoitem);
	}	
}
