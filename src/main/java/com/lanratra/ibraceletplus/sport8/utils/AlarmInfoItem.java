/*
 * Mutable holder for one alarm's settings: identity, enable flag, name, fire-day string, clock and
 * start/end times, repeat interval and count, weekly value, type, subtype, snooze and repeat
 * schedule. Every field is public, so code can read or change it either directly or through the
 * accessors, which cover only some of the fields. The constructor is the only place that sets
 * every field at once.
 */
package com.lanratra.ibraceletplus.sport8.utils;

public class AlarmInfoItem {
	public long getAlarm_id() {
		return alarm_id;
	}
	public void setAlarm_id(long alarm_id) {
		this.alarm_id = alarm_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFireday() {
		return fireday;
	}
	public void setFireday(String fireday) {
		this.fireday = fireday;
	}
	public int getStarthour() {
		return starthour;
	}
	public void setStarthour(int starthour) {
		this.starthour = starthour;
	}
	public int getStartminute() {
		return startminute;
	}
	public void setStartminute(int startminute) {
		this.startminute = startminute;
	}
	public int getRepeat_hour() {
		return repeat_hour;
	}
	public void setRepeat_hour(int repeat_hour) {
		this.repeat_hour = repeat_hour;
	}
	public int getRepeat_times() {
		return repeat_times;
	}
	public void setRepeat_times(int repeat_times) {
		this.repeat_times = repeat_times;
	}
	public int getWeekly() {
		return weekly;
	}
	public void setWeekly(int weekly) {
		this.weekly = weekly;
	}
	
	/**
	 * Arguments are positional and many are ints, so their order must be matched exactly; note
	 * that enable comes before name, and hour and minute come before the start and end times.
	 */
	public AlarmInfoItem(long alarm_id, int enable, String name,String fireday, int hour, int minute, int starthour,
			int startminute, int endhour, int endminute, int repeat_hour,int repeat_times, int weekly, int type, int subtype, int snooze, int snooze_repeat, int repeat_schedule) {
		this.alarm_id = alarm_id;
		this.name = name;
		this.enable = enable;
		this.fireday = fireday;
		this.hour = hour;
		this.minute = minute;
		this.starthour = starthour;
		this.startminute = startminute;
		this.endhour = endhour;
		this.endminute = endminute;
		this.repeat_hour = repeat_hour;
		this.repeat_times = repeat_times;
		this.weekly = weekly;		
		this.type = type;
		this.subtype = subtype;
		this.snooze = snooze;
		this.snooze_repeat = snooze_repeat;	
		this.repeat_schedule = repeat_schedule;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	
	/**
	 * These public fields are the same state the getters and setters use, so a direct write is
	 * visible through the accessors.
	 */
	public long alarm_id;
	public String name;	
	public int hour;
	public int minute;
	public int starthour;
	public int startminute;
	public int endhour;
	public int endminute;
	public int repeat_hour;
	public int repeat_times;
	public int weekly;
	public int type;
	public int subtype;
	public int enable;	
	public int snooze;
	public int snooze_repeat;
	public int repeat_schedule;
	public String fireday;
}
