/*
 * Shared string and number constants: broadcast action names used between the service and screens,
 * a SharedPreferences file name, an avatar path, and the database name and version. Interface
 * fields are implicitly public static final, so any implementing or importing class can use them
 * directly. Senders and receivers match broadcast actions as exact strings, so each value must
 * stay exactly as it is, including its differing prefixes and spelling, for existing registrations
 * to keep matching.
 */
package com.lanratra.ibraceletplus.sport8.utils;

/**
 * No members need implementing; the interface only carries constants.
 */
public interface Constants {
	/*****监听ACTION******/
	public final static String BROADCASR_ACTION_SLEEP_MODE ="com.walknote.sleepmode";//睡眠模式下更新数据的广播
	/**
	 * Actions from here to BROADCAST_ACTION_CMD_S share the walknot prefix, but matching uses the
	 * whole string, not the prefix.
	 */
	public final static String BROADCAST_ACTION_DATA_UPDATE="walknot.data.update";//同步的数据更新
	public final static String BROADCAST_ACTION_CONNECTION_DEVICE="walknot.connection";//连接上设备
	public final static String BROADCAST_ACTION_DISCONNECTION_DEVICE="walknot.disconnection";//断开设备
	public final static String BROADCAST_ACTION_STEPING_DATA="walknot.stepsing.data";//实时计步数据
	public final static String BROADCAST_ACTION_STEPING_STOP="walknot.stepsing.stop";//存储实时计步数据		
	public final static String BROADCAST_ACTION_STEPING_PAUSE="walknot.stepsing.pause";//暂停实时计步数据
	public final static String BROADCAST_ACTION_STEPING_RESTART="walknot.stepsing.restart";//重新开始实时计步数据
	public final static String BROADCAST_ACTION_SERVICE_SYNCHRONIZATION="walknot.service_synchronization";//后台同步最基本环境的广播 同步步数 同步汇总
	public final static String BROADCAST_ACTION_CONNECTION_SUCCESS="walknot.connection.success";//断开重新连接上已连接设备
	public final static String BROADCAST_ACTION_SCAN_SUCCESS__DEVICE="walknot.scan.success";//扫描到设备
	public final static String BROADCAST_ACTION_DATA_UPDATE_SYNCHR_COMPLETE="walknot.data.update.synchronization.complete";//同步完毕
	public final static String BROADCAST_ACTION_BLUETOOTH_INITFAIL="walknot.service.Bluetooth.initfail";
	public final static String BROADCAST_ACTION_OTA_FW="walknot.service.ota.fw";//得到最新最新版本固件																					
	public final static String BROADCAST_ACTION_OTA_FW_CONN_SUCCESS="walknot.service.ota.fw.conn.success";
	/**
	 * This value uses a different prefix and suffix from its neighbours; receivers must use this
	 * exact string.
	 */
	public final static String BROADCAST_ACTION_OTA_UPDATE="walknote.service.ota.updateiii";//更新固件
	public final static String BROADCAST_ACTION_OTA_DOWN="walknot.service.ota.down";//下载固件返回的广播
	public final static String BROADCAST_ACTION_NOSCAN_DEVICE="walknot.noscan";//没有扫描到设备在本地做了提示
	public final static String BROADCAST_ACTION_CMD_S="walknot.cmd.s";//当没有连接上设备的时重新获取主界面数据	
	/************UI********************/
	public final static String SHARE_FILE_NAME = "walknote";//SharedPreferences里程碑记录
	
	/**
	 * Auto-scan action, paired below with its end action, which extends this same string.
	 */
	public final static String BROADCAST_ACTION_AUTO_5MINS="com.walknote.auto5mins";
	public final static String BROADCAST_ACTION_SCAN_END="com.walknote.auto5mins.end";
	
	public final static String BROADCASR_ACTION_DATAPROGRESS_UPDATE = "com.walknote.dataprogress.update";
	
	public final static String BROADCASR_ACTION_BATTERY_UPDATE = "com.walknote.battery.update";	
	
	public final static String BROADCASR_ACTION_UPDATENEWAVATAR = "com.walknote.updatenewavatar";
	
	/**
	 * Starts with a slash, so it is meant to be appended to a base directory rather than used
	 * alone.
	 */
	public final static String SAVEUSERIMAGE = "/walknote/avatar.jpg";
	
	/**
	 * Name and version of the local database file.
	 */
	public final static String DB_NAME = "walknote.db";	
	public final static int DB_VERSION = 1;
}
