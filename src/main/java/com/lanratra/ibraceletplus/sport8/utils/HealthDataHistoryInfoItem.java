/*
 * Plain record of one health measurement: id, value, date string, type, device MAC id and user id.
 */
package com.lanratra.ibraceletplus.sport8.utils;

public class HealthDataHistoryInfoItem {

	/**
	 * The random_id argument is stored in the id field.
	 */
	public HealthDataHistoryInfoItem(String random_id,float value, String adddate, int type, String macid,String uid){
		this.id = random_id;
		this.value = value;		
		this.addDate = adddate;		
		this.type = type;
		this.macid = macid;
		this.uid = uid;		
	}
	
	public String id;
	public float value;
	public int type;
	public String addDate;
	public String macid;
	public String uid;
}
