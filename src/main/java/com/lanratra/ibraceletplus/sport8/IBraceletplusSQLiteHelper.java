/*
 * Keeps the app's local SQLite store. onCreate lays out the tables, and static methods read and
 * write the user profile, daily step goals, device records, alarms, notices, a key-value table,
 * run sessions with their location points, health readings, and sport and sleep records. Every
 * static method that reaches the database, except showDbData, uses one connection held in the
 * static db field, which the constructor opens; a helper must be built before any of them runs,
 * and close() shuts that connection for every caller. Most writes look a row up by its natural
 * key, then update it or insert a new one. Minute-level sport and sleep records enter through
 * addSportHistoryData and addSleeptHistoryData, which cut the timestamp into hour, day and month
 * keys and add increments to the matching statistic tables.
 */
package com.lanratra.ibraceletplus.sport8;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanratra.ibraceletplus.sport8.utils.AlarmInfoItem;
import com.lanratra.ibraceletplus.sport8.utils.AlarmInfos;
import com.lanratra.ibraceletplus.sport8.utils.HealthDataHistoryInfoItem;
import com.lanratra.ibraceletplus.sport8.utils.HealthDataHistoryInfos;
import com.lanratra.ibraceletplus.sport8.utils.NoticeItem;
import com.lanratra.ibraceletplus.sport8.utils.NoticeItems;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryDetailInfoItem;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryDetailInfoList;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryKeyInfoItem;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryKeyInfos;
import com.lanratra.ibraceletplus.sport8.utils.SleepHistory;
import com.lanratra.ibraceletplus.sport8.utils.SleepHistoryItem;
import com.lanratra.ibraceletplus.sport8.utils.SleepItemEx;
import com.lanratra.ibraceletplus.sport8.utils.SleepItemExs;
import com.lanratra.ibraceletplus.sport8.utils.SportHistory;
import com.lanratra.ibraceletplus.sport8.utils.SportHistoryItem;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;
import com.lanratra.ibraceletplus.sport8.utils.UserProfile;
import com.lanratra.ibraceletplus.sport8.widget.DatePeriod;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IBraceletplusSQLiteHelper extends SQLiteOpenHelper {
	/**
	 * One connection shared by every instance and by the static methods. It stays null until the
	 * first helper is constructed, so calling a static method before that throws
	 * NullPointerException.
	 */
	static SQLiteDatabase db;
	/**
	 * Log tag used by delRunningData and addSleeptHistoryData.
	 */
	private static final String TAG = "IBraceletplusSQLiteHelper";
	/**
	 * Prefix put in front of the sleep-segment log message in addSleeptHistoryData.
	 */
	private static final String TAG_CONTENT = "db ";
	
	/**
	 * getWritableDatabase runs onCreate for a new file, or onUpgrade when the stored version is
	 * lower than version, before the connection is stored in the static field.
	 */
	public IBraceletplusSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// The connection is static and opened by the first helper created, or again by a later
		// one if it has been closed. Later instances, and all the static methods, reuse it.
		if (db == null || !db.isOpen()) {
			db = this.getWritableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses create table if not exists, so running onCreate over a file that
		// already has some tables leaves them and their rows untouched. adddate columns default to
		// CURRENT_TIMESTAMP, which SQLite writes in UTC, but the insert methods below mostly set
		// adddate themselves, either as local time or as a truncated bucket key.
		db.execSQL("create table if not exists user_profiles" + "(id integer primary key AUTOINCREMENT," + "username varchar," + "nickname varchar,"
				+ "gender integer," + "weight integer," + "height integer," + "birthday DATETIME DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL("create table if not exists sport_purpose" + "(id integer primary key," + "step integer," + "distance integer,"
				+ "calorie integer," + "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// Goal history: updatePurposeData writes one row per yyyy-MM-dd adddate value, and
		// getPurpose looks rows up by that exact date string.
		db.execSQL("create table if not exists sport_purpose_history" + "(id integer primary key AUTOINCREMENT," + "step integer,"
				+ "distance integer," + "calorie integer," + "type integer," + "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// insertDeviceInfoData keeps this table to a single current-device row by overwriting
		// every row whenever one exists.
		db.execSQL("create table if not exists device_info" + "(id integer primary key," + "name varchar," +
				"address varchar," + "type varchar," + "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// Minute-level sport records. addSportHistoryData stores adddate trimmed to yyyy-MM-dd
		// HH:mm and keys each row on uid, macid, type and that minute.
		db.execSQL("create table if not exists sport_history" + "(id integer primary key AUTOINCREMENT,"
				+ "uid varchar," + "macid varchar," + "step integer,"
				+ "distance integer," + "calorie integer," + "type integer," + "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// The three sport statistic tables share one layout. adddate holds the bucket key:
		// yyyy-MM-dd HH for hours, yyyy-MM-dd for days and yyyy-MM for months. step, distance and
		// calorie hold running sums.
		db.execSQL("create table if not exists sport_history_statistic_hour"
				+ "(id integer primary key AUTOINCREMENT," + "uid varchar," + "macid varchar," + "step integer,"
				+ "distance integer," + "calorie integer," + "type integer,"
				+ "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL("create table if not exists sport_history_statistic_day"
				+ "(id integer primary key AUTOINCREMENT," + "uid varchar," + "macid varchar," + "step integer,"
				+ "distance integer," + "calorie integer," + "type integer,"
				+ "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL("create table if not exists sport_history_statistic_month"
				+ "(id integer primary key AUTOINCREMENT," + "uid varchar," + "macid varchar," + "step integer,"
				+ "distance integer," + "calorie integer," + "type integer,"
				+ "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// Sleep statistic tables hold per-bucket totals for four stages. The seven-argument
		// addSleepHistoryDataInner adds to one of the four columns per call, chosen by a stage
		// code of 0, 10, 20 or 30.
		db.execSQL("create table if not exists sleep_history_statistic_hour"
				+ "(id integer primary key AUTOINCREMENT," + "uid varchar," + "macid varchar," + "awake integer,"
				+ "extremelylight integer," + "light integer," + "deep integer,"
				+ "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL("create table if not exists sleep_history_statistic_day"
				+ "(id integer primary key AUTOINCREMENT," + "uid varchar," + "macid varchar," + "awake integer,"
				+ "extremelylight integer," + "light integer," + "deep integer,"
				+ "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL("create table if not exists sleep_history_statistic_month"
				+ "(id integer primary key AUTOINCREMENT," + "uid varchar," + "macid varchar," + "awake integer,"
				+ "extremelylight integer," + "light integer," + "deep integer,"
				+ "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// Raw sleep segments. addSleeptHistoryData splits startminute into hour and minute by
		// dividing by 60, and each row is keyed on uid, macid, startminute and a minute-level
		// adddate.
		db.execSQL("create table if not exists sleep_history" + "(id integer primary key AUTOINCREMENT," +
				"uid varchar," + "macid varchar," + "startminute integer," + "periodminute integer," +
				"state integer," + "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// state is 1 for rows written by addNoticeContent and 2 after deleteNoticeContent marks
		// them; getNotices filters on it.
		db.execSQL("create table if not exists notice_message" + "(id integer primary key AUTOINCREMENT," + "content varchar,"
				+ "state integer," + "type integer," + "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// Plain key-value table with no unique constraint on key; addRunningData keeps one row per
		// key by checking before it writes.
		db.execSQL("create table if not exists running_data" + "(id integer primary key AUTOINCREMENT," + "key varchar,"
				+ "value varchar)");
		db.execSQL("create table if not exists binded_device_info" + "(id integer primary key,"
				+ "name varchar," + "address varchar,"
				+ "nickname varchar," + "bindeddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// Has no primary key; every update and delete below identifies an alarm by alarm_id
		// together with type, macid and uid. Each insert method fills only the columns of its own
		// alarm kind and leaves the rest NULL, and createtime is set at insert time.
		db.execSQL("create table if not exists alarm_info" + "(alarm_id BIGINT,"
				+ "createtime DATETIME," + "day integer,"
				+ "enable integer," + "endhour integer," + "endminute integer,"
				+ "fireday DATETIME," + "hour integer," + "macid varchar," + "minute integer,"
				+ "month integer," + "name varchar," + "repeat_hour integer," + "repeat_schedule integer,"
				+ "repeat_times integer," + "snooze integer," + "snooze_repeat integer," + "starthour integer,"
				+ "startminute integer," + "subtype integer," + "type integer," + "uid varchar,"
				+ "username varchar," + "vib_number integer," + "vib_repeat integer," + "weekly integer," + "year integer"
				+ ")");
		// id is text supplied by the caller and serves as the session key. A session row is
		// written once by insertRunningHistoryKeyinfo and then changed through
		// updateRunningHistoryKeyinfo. The list queries in this class return only rows with closed
		// = 1.
		db.execSQL("create table if not exists running_history_keyinfo" + "(id varchar primary key,"
				+ "starttime DATETIME," + "type integer,"
				+ "totaltime integer," + "totaldistance integer," + "totalstep integer," + "totalcalories integer," +
				"pace integer," + "closed integer," + "uid varchar," + "macid varchar," + "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// Location points link to a session through running_id, which holds a
		// running_history_keyinfo id; no foreign key enforces that link.
		db.execSQL("create table if not exists running_history_detailinfo" + "(id integer primary key AUTOINCREMENT,"
				+ "running_id varchar," + "latitude float,"
				+ "longitude float," + "direction float," + "altitude float," + "locType integer," + "radius float," +
				"satellite_number int," + "speed float," + "uid varchar," + "macid varchar," + "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		// Same statement as in onUpgrade, so new installs and upgraded version-1 files end with
		// the same table.
		db.execSQL("create table if not exists health_data_history" + "(id integer primary key AUTOINCREMENT,"
				+ "uid varchar," + "macid varchar," + "type integer," + "value float,"
				+ "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when the target version is exactly 2 and the file is older; any other version
		// pair leaves the schema as it is. Because the statement uses if not exists, it also does
		// nothing on a file that already has the table.
		if (oldVersion < 2 && newVersion == 2) {
			// 当数据库由版本一升级到版本二时执行以下操作语句
			db.execSQL("create table if not exists health_data_history" + "(id integer primary key AUTOINCREMENT,"
					+ "uid varchar," + "macid varchar," + "type integer," + "value float,"
					+ "adddate DATETIME DEFAULT CURRENT_TIMESTAMP)");
		}
	}
	
	public static void addSportHistoryDataDemoData(IBraceletplusSQLiteHelper helper, int step, int distance, String uid){
	}
	
	/**
	 * Appends one location point for a run. There is no duplicate check, so each call adds a new
	 * row with its own autoincrement id, and adddate is stamped with the current local time.
	 */
	public static void insertRunningHistoryDetailinfo(IBraceletplusSQLiteHelper helper, String running_id,
			double latitude, double longitude, float direction, double altitude, int locType, float radius,
			int satellite_number, float speed, 
			String uid, String macid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("running_id", running_id);
		values.put("latitude", Double.valueOf(latitude));
		values.put("longitude", Double.valueOf(longitude));
		values.put("direction", Float.valueOf(direction));
		values.put("altitude", Double.valueOf(altitude));
		values.put("locType", Integer.valueOf(locType));
		values.put("radius", Float.valueOf(radius));
		values.put("satellite_number", Integer.valueOf(satellite_number));
		values.put("speed", Float.valueOf(speed));
		values.put("macid", macid);
		values.put("uid", uid);
		// Uses the same yyyy-MM-dd HH:mm:ss layout as the other timestamp writers, so adddate
		// strings from different tables sort the same way as text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String atime = sdf.format(new Date());
		values.put("adddate", atime);
		db.insert("running_history_detailinfo", null, values);
	}
	
	/**
	 * Returns every stored point of one run in the order SQLite yields them, since no ORDER BY is
	 * given; an unknown running_id gives an empty list. The cursor is closed in finally even when
	 * reading throws.
	 */
	public static RunningHistoryDetailInfoList getRunningHistoryDetailinfo(
			IBraceletplusSQLiteHelper helper, String running_id) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		RunningHistoryDetailInfoList runningHistoryDetailInfoList = new RunningHistoryDetailInfoList();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT id,latitude,longitude,direction," +
					"altitude,locType,radius,satellite_number,speed,macid,uid " +
					"FROM running_history_detailinfo " +
					"WHERE running_id = ?",
					new String[] { running_id });
			// Column indexes are looked up once before the loop rather than for each row.
			int idColumn = cursor.getColumnIndex("id");
			int latitudeColumn = cursor.getColumnIndex("latitude");
			int longitudeColumn = cursor.getColumnIndex("longitude");
			int directionColumn = cursor.getColumnIndex("direction");
			int altitudeColumn = cursor.getColumnIndex("altitude");
			int locTypeColumn = cursor.getColumnIndex("locType");
			int radiusColumn = cursor.getColumnIndex("radius");
			int satellite_numberColumn = cursor.getColumnIndex("satellite_number");
			int speedColumn = cursor.getColumnIndex("speed");
			int macidColumn = cursor.getColumnIndex("macid");
			int uidColumn = cursor.getColumnIndex("uid");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(idColumn);
				float latitude = cursor.getFloat(latitudeColumn);
				float longitude = cursor.getFloat(longitudeColumn);
				int direction = cursor.getInt(directionColumn);
				float altitude = cursor.getFloat(altitudeColumn);
				int locType = cursor.getInt(locTypeColumn);
				float radius = cursor.getFloat(radiusColumn);
				int satellite_number = cursor.getInt(satellite_numberColumn);
				int speed = cursor.getInt(speedColumn);
				String macid = cursor.getString(macidColumn);
				String uid = cursor.getString(uidColumn);
				
				RunningHistoryDetailInfoItem detailInfoItem = new RunningHistoryDetailInfoItem(id, running_id, 
						latitude, longitude, direction, altitude, locType, radius, satellite_number, speed,
						macid, uid);
				runningHistoryDetailInfoList.addItem(detailInfoItem);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return runningHistoryDetailInfoList;
	}
	
	/**
	 * Writes the summary row of a run session with the current local time as adddate. Because id
	 * is the primary key, a session that already has a row must be changed with
	 * updateRunningHistoryKeyinfo instead.
	 */
	public static void insertRunningHistoryKeyinfo(IBraceletplusSQLiteHelper helper, String id, String starttime, 
			int type, long totaltime,
			int totaldistance, int totalstep, int totalcalories, int pace, int closed, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("starttime", starttime);
		values.put("type", Integer.valueOf(type));
		values.put("totaltime", Long.valueOf(totaltime));
		values.put("totaldistance", Integer.valueOf(totaldistance));
		values.put("totalstep", Integer.valueOf(totalstep));
		values.put("totalcalories", Integer.valueOf(totalcalories));
		values.put("pace", Integer.valueOf(pace));
		values.put("closed", Integer.valueOf(closed));
		values.put("macid", macid);
		values.put("uid", uid);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String atime = sdf.format(new Date());
		values.put("adddate", atime);
		db.insert("running_history_keyinfo", null, values);
	}
	
	/**
	 * Changes only the totals and the closed flag of a session; starttime and adddate stay as
	 * inserted. The row must match all four of id, type, macid and uid, so a call whose macid or
	 * uid differs from the insert changes nothing.
	 */
	public static void updateRunningHistoryKeyinfo(IBraceletplusSQLiteHelper helper, String id, 
			int type, long totaltime,
			int totaldistance, int totalstep, int totalcalories, int pace, int closed , String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("totaltime", Long.valueOf(totaltime));
		values.put("totaldistance", Integer.valueOf(totaldistance));
		values.put("totalstep", Integer.valueOf(totalstep));
		values.put("totalcalories", Integer.valueOf(totalcalories));
		values.put("pace", Integer.valueOf(pace));
		values.put("closed", Integer.valueOf(closed));
		db.update("running_history_keyinfo",values, "id == ? and type == ? and macid == ? and uid == ?", new String[] { 
				id, String.valueOf(type), macid, uid});
	}
	
	/**
	 * Looks up a session id by its exact starttime string together with type, macid and uid.
	 * Returns an empty string when no row matches; when several rows match, the loop keeps the id
	 * of the last row the cursor yields.
	 */
	public static String getRunningHistoryKeyinfoIdByDate(
			IBraceletplusSQLiteHelper helper, int type, String macid, String uid, String starttime) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		String runningId = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT id " +
					"FROM running_history_keyinfo " +
					"WHERE type = ? and macid = ? and uid = ? and starttime = ? ",
					new String[] { String.valueOf(type), macid, String.valueOf(uid), starttime });
			int idColumn = cursor.getColumnIndex("id");
			while (cursor.moveToNext()) {
				runningId = cursor.getString(idColumn);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return runningId;
	}
	
	/**
	 * Lists closed sessions (closed = 1) of one type in ascending starttime order, keyed by
	 * starttime in the result. Besides exact macid and uid matches, it includes rows whose macid
	 * is NULL and rows whose uid is NULL or empty. The items carry the caller's type, macid and
	 * uid rather than the stored values.
	 */
	public static RunningHistoryKeyInfos getRunningHistoryKeyinfos(
			IBraceletplusSQLiteHelper helper, int type, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		RunningHistoryKeyInfos runningHistoryKeyInfos = new RunningHistoryKeyInfos();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT id,starttime,totaltime,totaldistance," +
					"totalstep,totalcalories,pace,closed," +
					"adddate " +
					"FROM running_history_keyinfo " +
					"WHERE type = ? and (macid = ? or macid is null) and (uid = ? or uid is null or uid = '') and closed = 1 " +
					"ORDER BY starttime ASC",
					new String[] { String.valueOf(type), macid, String.valueOf(uid) });
			int idColumn = cursor.getColumnIndex("id");
			int starttimeColumn = cursor.getColumnIndex("starttime");
			int totaltimeColumn = cursor.getColumnIndex("totaltime");
			int totaldistanceColumn = cursor.getColumnIndex("totaldistance");
			int totalstepColumn = cursor.getColumnIndex("totalstep");
			int totalCaloriesColumn = cursor.getColumnIndex("totalcalories");
			int paceColumn = cursor.getColumnIndex("pace");
			int closedColumn = cursor.getColumnIndex("closed");
			int adddateColumn = cursor.getColumnIndex("adddate");
			
			while (cursor.moveToNext()) {
				String id = cursor.getString(idColumn);
				String starttime = cursor.getString(starttimeColumn);
				int totaltime = cursor.getInt(totaltimeColumn);
				int totaldistance = cursor.getInt(totaldistanceColumn);
				int totalstep = cursor.getInt(totalstepColumn);
				int totalCalories = cursor.getInt(totalCaloriesColumn);
				int pace = cursor.getInt(paceColumn);
				int closed = cursor.getInt(closedColumn);
				String adddate = cursor.getString(adddateColumn);
				RunningHistoryKeyInfoItem keyInfoItem = new RunningHistoryKeyInfoItem(id, 
						starttime, totaltime,
						totaldistance, totalstep, totalCalories, pace, closed, 
						adddate,  type,  macid,  uid);
				// Items are added in ascending starttime order, as the query sorts them.
				runningHistoryKeyInfos.addItem(starttime, keyInfoItem);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return runningHistoryKeyInfos;
	}
	
	/**
	 * Same listing as getRunningHistoryKeyinfos, but for several types at once and with no macid
	 * filter. Each item carries its stored type, while macid and uid come from the arguments.
	 */
	public static RunningHistoryKeyInfos getRunningHistoryKeyinfos2(
			IBraceletplusSQLiteHelper helper, ArrayList<Integer> typeList, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		RunningHistoryKeyInfos runningHistoryKeyInfos = new RunningHistoryKeyInfos();
		Cursor cursor = null;
		try {
			// Builds one placeholder per type so the values are bound rather than spliced into the
			// SQL. Example: typeList [1, 3] gives ?,?, and once the trailing comma is removed the
			// clause becomes type in(?,?) with arguments 1, 3 and uid.
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < typeList.size(); i++) {
			    placeholders.append('?').append(',') ;
			}
			// typeList must hold at least one element. With an empty list the builder is empty and
			// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
			placeholders.deleteCharAt(placeholders.length() - 1);
			ArrayList<String> types = new ArrayList<String>();
			for (int i = 0; i < typeList.size(); i++) {
				types.add(String.valueOf(typeList.get(i)));
			}
			// uid goes last because its placeholder follows the in(...) list in the SQL.
			types.add(String.valueOf(uid));
			String[] typeArr = new String[types.size()];
			for (int i = 0; i < types.size(); i++) {
				typeArr[i] = types.get(i);
			}
			String sql = "SELECT id,starttime,totaltime,totaldistance," +
					"totalstep,totalcalories,pace,closed,type," +
					"adddate " +
					"FROM running_history_keyinfo " +
					"WHERE type in(" + placeholders.toString() + ") and (uid = ? or uid is NULL or uid = '') and closed = 1 " +
					"ORDER BY starttime ASC";
			cursor = db.rawQuery(sql,
					typeArr);
			int idColumn = cursor.getColumnIndex("id");
			int starttimeColumn = cursor.getColumnIndex("starttime");
			int totaltimeColumn = cursor.getColumnIndex("totaltime");
			int totaldistanceColumn = cursor.getColumnIndex("totaldistance");
			int totalstepColumn = cursor.getColumnIndex("totalstep");
			int totalCaloriesColumn = cursor.getColumnIndex("totalcalories");
			int paceColumn = cursor.getColumnIndex("pace");
			int closedColumn = cursor.getColumnIndex("closed");
			int typeColumn = cursor.getColumnIndex("type");
			int adddateColumn = cursor.getColumnIndex("adddate");
			
			while (cursor.moveToNext()) {
				String id = cursor.getString(idColumn);
				String starttime = cursor.getString(starttimeColumn);
				int totaltime = cursor.getInt(totaltimeColumn);
				int totaldistance = cursor.getInt(totaldistanceColumn);
				int totalstep = cursor.getInt(totalstepColumn);
				int totalCalories = cursor.getInt(totalCaloriesColumn);
				int pace = cursor.getInt(paceColumn);
				int closed = cursor.getInt(closedColumn);
				int type = cursor.getInt(typeColumn);
				String adddate = cursor.getString(adddateColumn);
				RunningHistoryKeyInfoItem keyInfoItem = new RunningHistoryKeyInfoItem(id, 
						starttime, totaltime,
						totaldistance, totalstep, totalCalories, pace, closed, 
						adddate,  type,  macid,  uid);
				runningHistoryKeyInfos.addItem(starttime, keyInfoItem);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return runningHistoryKeyInfos;
	}
	
	/**
	 * Inserts a drink alarm, filling fireday, hour, minute and the repeat_hour, repeat_times and
	 * repeat_schedule fields. Nothing checks for an alarm with the same key, so two calls leave
	 * two rows, and the update and delete methods then match both.
	 */
	public static void insertDrinkAlarmData(IBraceletplusSQLiteHelper helper, long alarmid, int enable, String name,
			String fireday, int hour, int minute, 
			int repeat_hour, int repeat_times, int repeat_schedule,
			int type, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("alarm_id", Long.valueOf(alarmid));
		values.put("name", name);
		values.put("fireday", fireday);
		values.put("hour", Integer.valueOf(hour));
		values.put("minute", Integer.valueOf(minute));
		values.put("repeat_hour", Integer.valueOf(repeat_hour));
		values.put("repeat_times", Integer.valueOf(repeat_times));
		values.put("repeat_schedule", Integer.valueOf(repeat_schedule));
		values.put("type", Integer.valueOf(type));
		values.put("enable", Integer.valueOf(enable));
		values.put("macid", macid);
		values.put("uid", uid);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String atime = sdf.format(new Date());
		values.put("createtime", atime);
		db.insert("alarm_info", null, values);
	}
	
	/**
	 * Rewrites the editable drink-alarm fields. alarm_id, type, macid and uid are used only to
	 * find the row and are not changed, and createtime keeps its insert value.
	 */
	public static void updateDrinkAlarmData(IBraceletplusSQLiteHelper helper, long alarmid, int enable,
			String name,
			String fireday, int hour, int minute, 
			int repeat_hour, int repeat_times, int repeat_schedule,
			int type, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("fireday", fireday);
		values.put("hour", Integer.valueOf(hour));
		values.put("minute", Integer.valueOf(minute));
		values.put("repeat_hour", Integer.valueOf(repeat_hour));
		values.put("repeat_times", Integer.valueOf(repeat_times));
		values.put("repeat_schedule", Integer.valueOf(repeat_schedule));
		values.put("enable", Integer.valueOf(enable));
		db.update("alarm_info",values, "alarm_id == ? and type == ? and macid == ? and uid == ?", new String[] { 
				String.valueOf(alarmid), String.valueOf(type), macid, uid});
	}
	
	/**
	 * Simple alarms use hour, minute, snooze, snooze_repeat and weekly; fireday and the interval
	 * fields stay NULL.
	 */
	public static void insertSimpleAlarmData(IBraceletplusSQLiteHelper helper, long alarmid, int enable, String name,
			int hour, int minute,
			int snooze, int snooze_repeat, int weekly, 
			int type, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("alarm_id", Long.valueOf(alarmid));
		values.put("name", name);
		values.put("hour", Integer.valueOf(hour));
		values.put("minute", Integer.valueOf(minute));
		values.put("snooze", Integer.valueOf(snooze));
		values.put("snooze_repeat", Integer.valueOf(snooze_repeat));
		values.put("weekly", Integer.valueOf(weekly));
		values.put("type", Integer.valueOf(type));
		values.put("enable", Integer.valueOf(enable));
		values.put("macid", macid);
		values.put("uid", uid);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String atime = sdf.format(new Date());
		values.put("createtime", atime);
		db.insert("alarm_info", null, values);
	}
	
	/**
	 * Rewrites the simple-alarm fields on every row that matches the four key columns.
	 */
	public static void updateSimpleAlarmData(IBraceletplusSQLiteHelper helper, long alarmid, int enable,
			String name,
			int hour, int minute, 
			int snooze, int snooze_repeat, int weekly,
			int type, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("hour", Integer.valueOf(hour));
		values.put("minute", Integer.valueOf(minute));
		values.put("snooze", Integer.valueOf(snooze));
		values.put("snooze_repeat", Integer.valueOf(snooze_repeat));
		values.put("weekly", Integer.valueOf(weekly));
		values.put("enable", Integer.valueOf(enable));
		db.update("alarm_info",values, "alarm_id == ? and type == ? and macid == ? and uid == ?", new String[] { 
				String.valueOf(alarmid), String.valueOf(type), macid, uid});
	}
	
	/**
	 * Interval alarms store a start and an end time of day plus repeat_times, in place of a single
	 * hour and minute.
	 */
	public static void insertIntervalAlarmData(IBraceletplusSQLiteHelper helper, long alarmid, int enable, String name,
			int starthour, int startminute,
			int endhour, int endminute, int repeat_times,
			int type, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("alarm_id", Long.valueOf(alarmid));
		values.put("name", name);
		values.put("starthour", Integer.valueOf(starthour));
		values.put("startminute", Integer.valueOf(startminute));
		values.put("endhour", Integer.valueOf(endhour));
		values.put("endminute", Integer.valueOf(endminute));
		values.put("repeat_times", Integer.valueOf(repeat_times));
		values.put("type", Integer.valueOf(type));
		values.put("enable", Integer.valueOf(enable));
		values.put("macid", macid);
		values.put("uid", uid);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String atime = sdf.format(new Date());
		values.put("createtime", atime);
		db.insert("alarm_info", null, values);
	}
	
	/**
	 * Rewrites the interval fields on every row that matches the four key columns; alarms of other
	 * kinds with the same key would be overwritten too.
	 */
	public static void updateIntervalAlarmData(IBraceletplusSQLiteHelper helper, long alarmid, int enable, String name,
			int starthour, int startminute,
			int endhour, int endminute, int repeat_times,
			int type, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("starthour", Integer.valueOf(starthour));
		values.put("startminute", Integer.valueOf(startminute));
		values.put("endhour", Integer.valueOf(endhour));
		values.put("endminute", Integer.valueOf(endminute));
		values.put("repeat_times", Integer.valueOf(repeat_times));
		values.put("enable", Integer.valueOf(enable));
		db.update("alarm_info",values, "alarm_id == ? and type == ? and macid == ? and uid == ?", new String[] { 
				String.valueOf(alarmid), String.valueOf(type), macid, uid});
	}
	
	/**
	 * Calendar alarms store a fireday string and a subtype. getAlarmInfo and getActivedAlarmInfo
	 * filter on fireday as text, so it must be written in the same layout the callers later query
	 * with.
	 */
	public static void insertCalendarAlarmData(IBraceletplusSQLiteHelper helper, long alarmid, int enable,
			String name,
			String fireday, int hour, int minute, 
			int subtype,
			int type, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("alarm_id", Long.valueOf(alarmid));
		values.put("name", name);
		values.put("fireday", fireday);
		values.put("hour", Integer.valueOf(hour));
		values.put("minute", Integer.valueOf(minute));
		values.put("subtype", Integer.valueOf(subtype));
		values.put("type", Integer.valueOf(type));
		values.put("enable", Integer.valueOf(enable));
		values.put("macid", macid);
		values.put("uid", uid);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String atime = sdf.format(new Date());
		values.put("createtime", atime);
		db.insert("alarm_info", null, values);
	}
	
	public static void updateCalendarAlarmData(IBraceletplusSQLiteHelper helper, long alarmid, int enable,
			String name,
			String fireday, int hour, int minute, 
			int subtype,
			int type, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("fireday", fireday);
		values.put("hour", Integer.valueOf(hour));
		values.put("minute", Integer.valueOf(minute));
		values.put("subtype", Integer.valueOf(subtype));
		values.put("enable", Integer.valueOf(enable));
		db.update("alarm_info",values, "alarm_id == ? and type == ? and macid == ? and uid == ?", new String[] { 
				String.valueOf(alarmid), String.valueOf(type), macid, uid});
	}
	
	/**
	 * Removes every alarm_info row that matches all four key fields; the delete applies to
	 * whatever type value is passed in.
	 */
	public static void delCalendarAlarmData(
			IBraceletplusSQLiteHelper helper, long alarmid,
			int type, String macid, String uid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		db.delete("alarm_info","alarm_id == ? and type == ? and macid == ? and uid == ?", new String[] { 
				String.valueOf(alarmid), String.valueOf(type), macid, uid});
	}
	
	/**
	 * Reads the alarms of one type for a device and user, ordered by alarm_id and keyed by
	 * alarm_id in the result. fireday must not be null, since its length is tested first.
	 */
	public static AlarmInfos getAlarmInfo(
			IBraceletplusSQLiteHelper helper, int type,
			String macid, String uid, String fireday) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		AlarmInfos alarmInfos = new AlarmInfos();
		Cursor cursor = null;
		try {
			// An empty fireday lists every alarm of the type; otherwise only rows whose fireday
			// equals the argument exactly are returned.
			if (fireday.length() == 0) {
				cursor = db.rawQuery("SELECT " +
						"alarm_id,enable,name,fireday,hour,minute,starthour,startminute," +
						"endhour,endminute,repeat_hour,repeat_times,subtype,weekly,snooze,snooze_repeat," +
						"repeat_schedule " +
						"FROM alarm_info " +
						"WHERE type = ? and macid = ? and uid = ? " +
						"order by alarm_id ASC",
						new String[] { String.valueOf(type), macid, String.valueOf(uid) });
			} else {
				cursor = db.rawQuery("SELECT " +
						"alarm_id,enable,name,fireday,hour,minute,starthour,startminute," +
						"endhour,endminute,repeat_hour,repeat_times,subtype,weekly,snooze,snooze_repeat," +
						"repeat_schedule " +
						"FROM alarm_info " +
						"WHERE type = ? and macid = ? and uid = ? and fireday == ? " +
						"order by alarm_id ASC",
						new String[] { String.valueOf(type), macid, String.valueOf(uid), fireday });
			}
			int alarmIdColumn = cursor.getColumnIndex("alarm_id");
			int nameColumn = cursor.getColumnIndex("name");
			int firedayColumn = cursor.getColumnIndex("fireday");
			int hourColumn = cursor.getColumnIndex("hour");
			int minuteColumn = cursor.getColumnIndex("minute");
			int starthourColumn = cursor.getColumnIndex("starthour");
			int startminuteColumn = cursor.getColumnIndex("startminute");
			int endhourColumn = cursor.getColumnIndex("endhour");
			int endminuteColumn = cursor.getColumnIndex("endminute");
			int repeat_hourColumn = cursor.getColumnIndex("repeat_hour");
			int repeat_timesColumn = cursor.getColumnIndex("repeat_times");
			int sutypeColumn = cursor.getColumnIndex("subtype");
			int weeklyColumn = cursor.getColumnIndex("weekly");
			int enableColumn = cursor.getColumnIndex("enable");
			int snoozeColumn = cursor.getColumnIndex("snooze");
			int snooze_repeatColumn = cursor.getColumnIndex("snooze_repeat");
			int repeat_scheduleColumn = cursor.getColumnIndex("repeat_schedule");
			
			while (cursor.moveToNext()) {
				long alarmid = cursor.getLong(alarmIdColumn);
				String name = cursor.getString(nameColumn);
				String fireday_ = cursor.getString(firedayColumn);
				int hour = cursor.getInt(hourColumn);
				int minute = cursor.getInt(minuteColumn);
				int starthour = cursor.getInt(starthourColumn);
				int startminute = cursor.getInt(startminuteColumn);
				int endhour = cursor.getInt(endhourColumn);
				int endminute = cursor.getInt(endminuteColumn);
				int repeat_hour = cursor.getInt(repeat_hourColumn);
				int repeat_times = cursor.getInt(repeat_timesColumn);
				int subtype = cursor.getInt(sutypeColumn);
				int weekly = cursor.getInt(weeklyColumn);
				int enable = cursor.getInt(enableColumn);
				int snooze = cursor.getInt(snoozeColumn);
				int snooze_repeat = cursor.getInt(snooze_repeatColumn);
				int repeat_schedule = cursor.getInt(repeat_scheduleColumn);
				// type comes from the argument, since the query filters on it and does not select
				// it.
				AlarmInfoItem alarmInfoItem = new AlarmInfoItem(alarmid, enable, name, fireday_, 
						hour, minute, 
						starthour, startminute,
						endhour, endminute, 
						repeat_hour, 
						repeat_times,
						weekly,
						type, subtype,
						snooze, snooze_repeat,
						repeat_schedule);
				alarmInfos.addItem(alarmid, alarmInfoItem);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return alarmInfos;
	}
	
	/**
	 * Like getAlarmInfo, but ordered by fireday. With a non-empty fireday it keeps rows whose
	 * fireday is not earlier than the argument.
	 */
	public static AlarmInfos getActivedAlarmInfo(
			IBraceletplusSQLiteHelper helper, int type,
			String macid, String uid, String fireday) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		AlarmInfos alarmInfos = new AlarmInfos();
		Cursor cursor = null;
		try {
			if (fireday.length() == 0) {
				cursor = db.rawQuery("SELECT " +
						"alarm_id,enable,name,fireday,hour,minute,starthour,startminute," +
						"endhour,endminute,repeat_hour,repeat_times,subtype,weekly,snooze,snooze_repeat," +
						"repeat_schedule " +
						"FROM alarm_info " +
						"WHERE type = ? and macid = ? and uid = ? " +
						"order by fireday ASC",
						new String[] { String.valueOf(type), macid, String.valueOf(uid) });
			} else {
				// fireday >= ? compares text, so it acts as a date bound only while stored and
				// passed values share one zero-padded layout. For yyyy-MM-dd strings, rows for the
				// given day and for every later day pass.
				cursor = db.rawQuery("SELECT " +
						"alarm_id,enable,name,fireday,hour,minute,starthour,startminute," +
						"endhour,endminute,repeat_hour,repeat_times,subtype,weekly,snooze,snooze_repeat," +
						"repeat_schedule " +
						"FROM alarm_info " +
						"WHERE type = ? and macid = ? and uid = ? and fireday >= ? " +
						"order by fireday ASC",
						new String[] { String.valueOf(type), macid, String.valueOf(uid), fireday });
			}
			int alarmIdColumn = cursor.getColumnIndex("alarm_id");
			int nameColumn = cursor.getColumnIndex("name");
			int firedayColumn = cursor.getColumnIndex("fireday");
			int hourColumn = cursor.getColumnIndex("hour");
			int minuteColumn = cursor.getColumnIndex("minute");
			int starthourColumn = cursor.getColumnIndex("starthour");
			int startminuteColumn = cursor.getColumnIndex("startminute");
			int endhourColumn = cursor.getColumnIndex("endhour");
			int endminuteColumn = cursor.getColumnIndex("endminute");
			int repeat_hourColumn = cursor.getColumnIndex("repeat_hour");
			int repeat_timesColumn = cursor.getColumnIndex("repeat_times");
			int sutypeColumn = cursor.getColumnIndex("subtype");
			int weeklyColumn = cursor.getColumnIndex("weekly");
			int enableColumn = cursor.getColumnIndex("enable");
			int snoozeColumn = cursor.getColumnIndex("snooze");
			int snooze_repeatColumn = cursor.getColumnIndex("snooze_repeat");
			int repeat_scheduleColumn = cursor.getColumnIndex("repeat_schedule");
			
			while (cursor.moveToNext()) {
				long alarmid = cursor.getLong(alarmIdColumn);
				String name = cursor.getString(nameColumn);
				String fireday_ = cursor.getString(firedayColumn);
				int hour = cursor.getInt(hourColumn);
				int minute = cursor.getInt(minuteColumn);
				int starthour = cursor.getInt(starthourColumn);
				int startminute = cursor.getInt(startminuteColumn);
				int endhour = cursor.getInt(endhourColumn);
				int endminute = cursor.getInt(endminuteColumn);
				int repeat_hour = cursor.getInt(repeat_hourColumn);
				int repeat_times = cursor.getInt(repeat_timesColumn);
				int subtype = cursor.getInt(sutypeColumn);
				int weekly = cursor.getInt(weeklyColumn);
				int enable = cursor.getInt(enableColumn);
				int snooze = cursor.getInt(snoozeColumn);
				int snooze_repeat = cursor.getInt(snooze_repeatColumn);
				int repeat_schedule = cursor.getInt(repeat_scheduleColumn);
				AlarmInfoItem alarmInfoItem = new AlarmInfoItem(alarmid, enable, name, fireday_, 
						hour, minute, 
						starthour, startminute,
						endhour, endminute, 
						repeat_hour, 
						repeat_times,
						weekly,
						type, subtype,
						snooze, snooze_repeat,
						repeat_schedule);
				alarmInfos.addItem(alarmid, alarmInfoItem);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return alarmInfos;
	}
	
	/**
	 * Writes each running_history_keyinfo row, uid and macid included, to the log under the tag
	 * showDbData. Unlike the other static methods, it takes its connection from the helper
	 * argument instead of the static field.
	 */
	public static void showDbData(IBraceletplusSQLiteHelper helper) {
		SQLiteDatabase db = helper.getWritableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT " +
				"id,starttime,totaltime,totaldistance," +
				"totalstep,totalcalories,pace,closed," +
				"adddate,type,uid,macid " +
				"FROM running_history_keyinfo ",
				null);
		int idColumn = cursor.getColumnIndex("id");
		int starttimeColumn = cursor.getColumnIndex("starttime");
		int totaltimeColumn = cursor.getColumnIndex("totaltime");
		int totaldistanceColumn = cursor.getColumnIndex("totaldistance");
		int totalstepColumn = cursor.getColumnIndex("totalstep");
		int totalCaloriesColumn = cursor.getColumnIndex("totalcalories");
		int paceColumn = cursor.getColumnIndex("pace");
		int closedColumn = cursor.getColumnIndex("closed");
		int adddateColumn = cursor.getColumnIndex("adddate");
		int typeColumn = cursor.getColumnIndex("type");
		int uidColumn = cursor.getColumnIndex("uid");
		int macidColumn = cursor.getColumnIndex("macid");
		
		while (cursor.moveToNext()) {
			String id = cursor.getString(idColumn);
			String starttime = cursor.getString(starttimeColumn);
			int totaltime = cursor.getInt(totaltimeColumn);
			int totaldistance = cursor.getInt(totaldistanceColumn);
			int totalstep = cursor.getInt(totalstepColumn);
			int totalCalories = cursor.getInt(totalCaloriesColumn);
			int pace = cursor.getInt(paceColumn);
			int closed = cursor.getInt(closedColumn);
			String adddate = cursor.getString(adddateColumn);
			int type = cursor.getInt(typeColumn);
			String uidStr = cursor.getString(uidColumn);
			String macidStr = cursor.getString(macidColumn);
			// The int fields fill %3$d to %8$d and %10$d, and the strings fill the %s slots; a
			// NULL uid or macid is printed as null by String.format.
			Log.i("showDbData", 
					String.format("running_history_keyinfo : %1$s, %2$s, %3$d, %4$d, %5$d, %6$d, %7$d, %8$d, %9$s, %10$d, %11$s, %12$s", 
							id, starttime, totaltime, totaldistance, totalstep, totalCalories, pace, closed, adddate, type, uidStr, macidStr));
		}
	}
	
	/**
	 * Adds a profile row without checking for an existing one, while getUserProfile reads only the
	 * first row the query yields.
	 */
	public static void insertUserProfileData(IBraceletplusSQLiteHelper helper, String username, String nickname,
			int gender, int weight, int height, String birthday) {

		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("nickname", nickname);
		values.put("gender", Integer.valueOf(gender));
		values.put("weight", Integer.valueOf(weight));
		values.put("height", Integer.valueOf(height));
		values.put("birthday", birthday);
		db.insert("user_profiles", null, values);
	}

	/**
	 * Overwrites every row of user_profiles, since no where clause is given, and returns true when
	 * at least one row changed. On an empty table nothing is inserted and the result is false, so
	 * insertUserProfileData has to run first.
	 */
	public static boolean updateUserProfileData(IBraceletplusSQLiteHelper helper, String username, String nickname,
			int gender, int weight, int height, String birthday) {
		boolean isOK;
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("nickname", nickname);
		values.put("gender", Integer.valueOf(gender));
		values.put("weight", Integer.valueOf(weight));
		values.put("height", Integer.valueOf(height));
		values.put("birthday", birthday);
		// update returns the number of changed rows, which is widened to long for the comparison.
		isOK = db.update("user_profiles", values, null, null) > 0L;
		return isOK;
	}

	/**
	 * Deletes the profiles with the given username and reports whether any row was removed.
	 */
	public static boolean deleteBooksProfileData(IBraceletplusSQLiteHelper helper, String username) {
		boolean isOK;
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		isOK = db.delete("user_profiles", "username == ?", new String[] { username }) > 0;
		return isOK;
	}

	/**
	 * Fills a new UserProfile from the first row only. With an empty table the object comes back
	 * as its constructor left it.
	 */
	public static UserProfile getUserProfile(IBraceletplusSQLiteHelper helper) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		UserProfile userPrifile = new UserProfile();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT username,nickname," + "gender,weight," + "height,birthday "
					+ "FROM user_profiles", null);
			int usernameColumn = cursor.getColumnIndex("username");

			int nicknameColumn = cursor.getColumnIndex("nickname");
			int genderColumn = cursor.getColumnIndex("gender");
			int weightColumn = cursor.getColumnIndex("weight");
			int heightColumn = cursor.getColumnIndex("height");
			int birthdayColumn = cursor.getColumnIndex("birthday");
			// moveToNext on a fresh cursor moves to the first row, so at most one row is read.
			if (cursor.moveToNext()) {
				userPrifile.setUsername(cursor.getString(usernameColumn));
				userPrifile.setNickname(cursor.getString(nicknameColumn));
				userPrifile.setGender(cursor.getInt(genderColumn));
				userPrifile.setWeight(cursor.getInt(weightColumn));
				userPrifile.setHeight(cursor.getInt(heightColumn));
				userPrifile.setBirthday(cursor.getString(birthdayColumn));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userPrifile;
	}

	/**
	 * Stores today's goal. The adddate key is the current local date as yyyy-MM-dd, so repeated
	 * calls on one day overwrite that day's row and the first call on a new day adds a row. The
	 * type column is not written.
	 */
	public static boolean updatePurposeData(IBraceletplusSQLiteHelper helper, int step, int distance, int calorie) {
		boolean isOK;
		ContentValues values = new ContentValues();
		values.put("step", Integer.valueOf(step));
		values.put("distance", Integer.valueOf(distance));
		values.put("calorie", Integer.valueOf(calorie));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String adddate = sdf.format(new Date());
		values.put("adddate", adddate);
		long createResult;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT step,distance,calorie,type,adddate FROM sport_purpose_history WHERE adddate == ?",
					new String[] { adddate });
			if (cursor.moveToNext()) {
				// 当当前日期存在有历史数据时，更新当前记录
				createResult = db.update("sport_purpose_history", values, "adddate == ?", new String[] { adddate });
			} else {
				// 插入新一天的记录
				createResult = db.insert("sport_purpose_history", null, values);
			}
			// update returns the count of changed rows and insert returns the new row id or -1, so
			// both are above zero exactly when something was written.
			isOK = createResult > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isOK;
	}

	/**
	 * Returns the step goal stored for date, a yyyy-MM-dd string. The lookback runs only when
	 * isInit is true, and the inner call gets false; if the previous day is also missing, the
	 * default comes back.
	 */
	public static int getPurpose(IBraceletplusSQLiteHelper helper, boolean isInit, String date) {
		int step = 10000; // 默认目标为一万步
		Cursor cursor = null;
		// 从指定日期获取历史目标，当指定日期不存在时，取前一日的目标
		try {
			cursor = db.rawQuery(
					"SELECT step,distance,calorie,type,adddate FROM sport_purpose_history WHERE adddate == ?",
					new String[] { date });
			int stepColumn = cursor.getColumnIndex("step");
			boolean isExitThisDate = false;
			// Only the first matching row is read; the break leaves the loop after it.
			while (cursor.moveToNext()) {
				step = cursor.getInt(stepColumn);
				isExitThisDate = true;
				break;
			}
			// 从本地历史记录中取前一日最新的目标作为当日的目标
			if (!isExitThisDate && isInit) {
				SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				// parse with a ParsePosition returns null on text it cannot read instead of
				// throwing, and the next line then throws NullPointerException. date must
				// therefore begin with a yyyy-MM-dd value whenever the lookback runs.
				Date d = formatDate.parse(date, new ParsePosition(0));
				// Subtracts 86,400,000 ms; the int product fits without overflow. Example: a
				// yyyy-MM-dd value parsed to local midnight lands on the previous calendar day,
				// which is formatted back to yyyy-MM-dd.
				Date d1 = new Date(d.getTime() - 1000 * 3600 * 24);
				String strDate = formatDate.format(d1);
				// 此处为递归调用，只向前追溯一天
				step = getPurpose(helper, false, strDate);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return step;
	}
	
	/**
	 * Entry point for one sport sample whose atime is a yyyy-MM-dd HH:mm:ss string. The sample is
	 * first stored at minute resolution. Only when that minute had no row before is it folded into
	 * the hour, day and month tables, so a resent sample for the same minute does not count twice
	 * in the statistics. Sleep-type samples go to the sleep statistic tables instead, with the
	 * step value read as an activity level.
	 */
	public static void addSportHistoryData(IBraceletplusSQLiteHelper helper, String uid, String macid, int step, int distance, int calorie, 
			int type, 
			String atime) {
		// The cuts assume the full 19-character layout: dropping 3 characters leaves yyyy-MM-dd
		// HH:mm, 6 leaves yyyy-MM-dd HH, 9 leaves yyyy-MM-dd and 12 leaves yyyy-MM. A shorter
		// atime shifts every key or throws StringIndexOutOfBoundsException.
		String timeMinute = atime.substring(0, atime.length() - 3);	// X分钟一条
		String timeHour = atime.substring(0, atime.length() - 6);
		String timeDay= atime.substring(0, atime.length() - 9);
		String timeMonth=atime.substring(0, atime.length() - 12);
		
		if (!addSportHistoryDataInner2(helper, "sport_history", uid, macid, step, distance, calorie, type, timeMinute)) {
			if (type == CommonAttributes.history_date_sleep) {
				int tempType = 0;
				// Maps the step value to a sleep stage code: above 30 gives 30, 21 to 30 gives 20,
				// 11 to 20 gives 10, and 10 or less gives 0. Example: step 25 fails the first
				// test, passes the second and gives 20, which addSleepHistoryDataInner adds to the
				// extremelylight column.
				if (step > 30) {
					tempType = 30;
				}else if (step > 20) {
					tempType = 20;
				}else if (step > 10) {
					tempType = 10;
				}
				// Each such sample adds a fixed 10 times 60, that is 600, to its stage.
				// addSleeptHistoryData also multiplies its minute difference by 60, so both paths
				// add to the stage columns in the same unit.
				int periodDiff = 10 * 60;
				addSleepHistoryDataInner(helper, "sleep_history_statistic_hour", uid, macid, periodDiff, tempType, timeHour);
				addSleepHistoryDataInner(helper, "sleep_history_statistic_day", uid, macid, periodDiff, tempType, timeDay);
				addSleepHistoryDataInner(helper, "sleep_history_statistic_month", uid, macid, periodDiff, tempType, timeMonth);
			}else {
				// Because the minute row is new, the statistic tables receive the sample's own
				// values, added to their sums.
				addSportHistoryDataInnerEx(helper, "sport_history_statistic_hour", uid, macid, step, distance, calorie, type, timeHour);
				addSportHistoryDataInnerEx(helper, "sport_history_statistic_day", uid, macid, step, distance, calorie, type, timeDay);
				addSportHistoryDataInnerEx(helper, "sport_history_statistic_month", uid, macid, step, distance, calorie, type, timeMonth);
			}
		}
	}
	
	/**
	 * Adds periodminute to one stage column of the bucket row keyed by uid, macid and atime, and
	 * creates the row with zeros in the other columns when it is absent. type picks the column: 0
	 * deep, 10 light, 20 extremelylight, 30 awake. Any other value leaves the four sums as read
	 * but still writes the row. Example: an existing row with light 600 and a call with type 10
	 * and 600 leaves light at 1200.
	 */
	public static void addSleepHistoryDataInner(IBraceletplusSQLiteHelper helper, String table, String uid, String macid, int periodminute, 
			int type,String atime) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		boolean hasSameData = false;
		ContentValues values = new ContentValues();
		Cursor  cursor = null;
		try {
			cursor = db.rawQuery("SELECT awake, extremelylight, light, deep " +
					"FROM " + table + " WHERE uid == ? and macid == ? and adddate == ?",
					new String[] { uid, macid, atime });
			int awakeColumn = cursor.getColumnIndex("awake");
			int lightColumn = cursor.getColumnIndex("light");
			int extremelylightColumn = cursor.getColumnIndex("extremelylight");
			int deepColumn = cursor.getColumnIndex("deep");
			int awake = 0;
			int extremelylight = 0;
			int light = 0;
			int deep = 0;
			if (cursor.moveToNext()) {
				hasSameData = true;
				awake = cursor.getInt(awakeColumn);
				extremelylight = cursor.getInt(extremelylightColumn);
				light = cursor.getInt(lightColumn);
				deep = cursor.getInt(deepColumn);
			}
			switch (type) {
			case 0:
				deep += periodminute;
				break;
			case 10:
				light += periodminute;
				break;
			case 20:
				extremelylight += periodminute;
				break;
			case 30:
				awake += periodminute;
				break;

			default:
				break;
			}
			// The cursor is closed and cleared before writing, so the finally block does not close
			// it a second time.
			cursor.close();
			cursor = null;
			values.put("awake", Integer.valueOf(awake));
			values.put("extremelylight", Integer.valueOf(extremelylight));
			values.put("light", Integer.valueOf(light));
			values.put("deep", Integer.valueOf(deep));
			values.put("adddate", atime);
			values.put("uid", uid);
			values.put("macid", macid);
			
			// Update and insert use the same key as the select above, so each bucket keeps a
			// single row while only this method writes to it.
			if (hasSameData) {
				db.update(table, values, "uid == ? and macid == ? and adddate == ?", 
						new String[]{uid, macid, atime});
			}else {
				db.insert(table, null, values);
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Stores a sample with the same max-merge rule as addSportHistoryDataInner2 and returns how
	 * far the new step value exceeds the stored one. Example: stored step 120 and new step 150
	 * return 30 and store 150; a new step of 100 returns -20 and keeps 120. With no stored row the
	 * full step is returned.
	 */
	public static int addSportHistoryDataInner(IBraceletplusSQLiteHelper helper, String table, String uid, String macid, int step, int distance, int calorie, 
			int type, 
			String atime) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		int realStep = 0;
		boolean hasSameData = false;
		ContentValues values = new ContentValues();
		Cursor  cursor = null;
		try{
			cursor = db.rawQuery("SELECT step,distance,calorie,type " +
					"FROM " + table + " WHERE uid == ? and macid == ? and type = ? and adddate == ?",
					new String[] { uid, macid, String.valueOf(type), atime });
			int stepColumn = cursor.getColumnIndex("step");
			int distanceColumn = cursor.getColumnIndex("distance");
			int calorieColumn = cursor.getColumnIndex("calorie");
			
			int oldStep = 0;    
			int oldDistance = 0; 
			int oldCalorie = 0;    
			if (cursor.moveToNext()) {
				hasSameData = true;
				oldStep = cursor.getInt(stepColumn);    
				oldDistance = cursor.getInt(distanceColumn);    
				oldCalorie = cursor.getInt(calorieColumn);    
			}
			cursor.close();
			cursor = null;
			// Computed before the max below, so it compares the raw input with the stored value.
			realStep = hasSameData?(step - oldStep):step;
			
			// Each field keeps the larger of its stored and new values independently, so a smaller
			// resend never lowers a stored total.
			step = (step>oldStep)?step:oldStep;
			distance = (distance>oldDistance)?distance:oldDistance;
			calorie = (calorie>oldCalorie)?calorie:oldCalorie;
			
			values.put("step", Integer.valueOf(step));
			values.put("distance", Integer.valueOf(distance));
			values.put("calorie", Integer.valueOf(calorie));
			values.put("type", Integer.valueOf(type));
			values.put("adddate", atime);
			values.put("uid", uid);
			values.put("macid", macid);
			if (hasSameData) {
				db.update(table, values, "uid == ? and macid == ? and type = ? and adddate == ?", 
						new String[]{uid, macid, String.valueOf(type), atime});
			}else {
				db.insert(table, null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return realStep;
	}
	
	/**
	 * Writes a minute-level sample keyed by uid, macid, type and atime, keeping the larger of the
	 * stored and new value for each field. It returns whether a row for that key already existed,
	 * and addSportHistoryData uses that result to decide whether to fold the sample into the
	 * statistics.
	 */
	public static boolean addSportHistoryDataInner2(IBraceletplusSQLiteHelper helper, String table, String uid, String macid, int step, int distance, int calorie, 
			int type, 
			String atime) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		boolean hasSameData = false;
		ContentValues values = new ContentValues();
		Cursor  cursor = null;
		try{
			cursor = db.rawQuery("SELECT step,distance,calorie,type " +
					"FROM " + table + " WHERE uid == ? and macid == ? and type = ? and adddate == ?",
					new String[] { uid, macid, String.valueOf(type), atime });
			int stepColumn = cursor.getColumnIndex("step");
			int distanceColumn = cursor.getColumnIndex("distance");
			int calorieColumn = cursor.getColumnIndex("calorie");
			
			int oldStep = 0;    
			int oldDistance = 0; 
			int oldCalorie = 0;    
			if (cursor.moveToNext()) {
				hasSameData = true;
				oldStep = cursor.getInt(stepColumn);    
				oldDistance = cursor.getInt(distanceColumn);    
				oldCalorie = cursor.getInt(calorieColumn);    
			}
			cursor.close();
			cursor = null;
			
			step = (step>oldStep)?step:oldStep;
			distance = (distance>oldDistance)?distance:oldDistance;
			calorie = (calorie>oldCalorie)?calorie:oldCalorie;
			
			values.put("step", Integer.valueOf(step));
			values.put("distance", Integer.valueOf(distance));
			values.put("calorie", Integer.valueOf(calorie));
			values.put("type", Integer.valueOf(type));
			values.put("adddate", atime);
			values.put("uid", uid);
			values.put("macid", macid);
			if (hasSameData) {
				db.update(table, values, "uid == ? and macid == ? and type = ? and adddate == ?", 
						new String[]{uid, macid, String.valueOf(type), atime});
			}else {
				db.insert(table, null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasSameData;
	}
	
	/**
	 * Adds the given values to the sums of a bucket row, or inserts them as a new row. Unlike the
	 * two methods above it sums rather than keeping the maximum, so it must be called only once
	 * per new sample. Example: stored step 300 and a new step of 45 leave 345.
	 */
	public static void addSportHistoryDataInnerEx(IBraceletplusSQLiteHelper helper, String table, String uid, String macid, int step, int distance, int calorie, 
			int type, 
			String atime) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		boolean hasSameData = false;
		ContentValues values = new ContentValues();
		Cursor  cursor = null;
		try{
			cursor = db.rawQuery("SELECT step,distance,calorie,type " +
					"FROM " + table + " WHERE uid == ? and macid == ? and type = ? and adddate == ?",
					new String[] { uid, macid, String.valueOf(type), atime });
			int stepColumn = cursor.getColumnIndex("step");
			int distanceColumn = cursor.getColumnIndex("distance");
			int calorieColumn = cursor.getColumnIndex("calorie");
			
			int oldStep = 0;    
			int oldDistance = 0; 
			int oldCalorie = 0;    
			// Reads only the first matching row; the break makes this loop act like an if.
			while (cursor.moveToNext()) {
				hasSameData = true;
				oldStep = cursor.getInt(stepColumn);    
				oldDistance = cursor.getInt(distanceColumn);    
				oldCalorie = cursor.getInt(calorieColumn);  
				break;
			}
			cursor.close();
			cursor = null;
			
			// The sums are int, so totals above Integer.MAX_VALUE wrap around to negative values.
			step = step + oldStep;
			distance = distance + oldDistance;
			calorie = calorie + oldCalorie;
			
			values.put("step", Integer.valueOf(step));
			values.put("distance", Integer.valueOf(distance));
			values.put("calorie", Integer.valueOf(calorie));
			values.put("type", Integer.valueOf(type));
			values.put("adddate", atime);
			values.put("uid", uid);
			values.put("macid", macid);
			if (hasSameData) {
				db.update(table, values, "uid == ? and macid == ? and type = ? and adddate == ?", 
						new String[]{uid, macid, String.valueOf(type), atime});
			}else {
				db.insert(table, null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Empties sport_history, the minute-level table, and returns true when at least one row was
	 * removed; the statistic tables keep their sums.
	 */
	public static boolean deleteSportHistoryDataDemoData(IBraceletplusSQLiteHelper helper){
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		boolean isOK;  
		isOK = db.delete("sport_history", null, null) > 0;  
		return isOK;  
	}
	
	// 返回格式为：星期一~下星期一
	public static DatePeriod convertWeekByDate(Date date) {
		// Returns the period from the Monday of date's week to the following Monday, both
		// formatted as yyyy-MM-dd in the default locale.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// 周日归入前一周
        if(Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK))  
            cal.add(Calendar.DATE, -1);  
        // Setting the first day of week does not renumber DAY_OF_WEEK, which keeps SUNDAY = 1
        // through SATURDAY = 7, so the arithmetic below does not depend on it.
        cal.setFirstDayOfWeek(Calendar.MONDAY);

        int d = 0;  
        if(cal.get(Calendar.DAY_OF_WEEK) == 1){  
            d = -6;  
        }else{  
            // Moves back to Monday, value 2: Monday gives 0, Wednesday (4) gives -2, Saturday (7)
            // gives -5. Example: a Sunday input was already shifted to Saturday, so it lands on
            // the Monday six days before that Sunday.
            d = 2-cal.get(Calendar.DAY_OF_WEEK);  
        }  
        // In the Gregorian calendar, add with DAY_OF_WEEK moves by whole days and crosses month
        // and year ends as needed.
        cal.add(cal.DAY_OF_WEEK, d);  
        String strWeekFirstDay = formatDate.format(cal.getTime());
        // The end is seven days after the start. A between query over this period is inclusive, so
        // it also takes in rows keyed with that next Monday.
        cal.add(cal.DAY_OF_WEEK, 7);
        String strWeekLastDay = formatDate.format(cal.getTime());
        DatePeriod datePeriod = new DatePeriod();
        datePeriod.setmBeginDate(strWeekFirstDay);
        datePeriod.setmEndDate(strWeekLastDay);
        return datePeriod;
	}
	
	// 返回格式为：某月初~下月初
	public static DatePeriod convertMonthByDate(Date date) {
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// Adding 1 minus DAY_OF_MONTH steps back to day 1 of the month; for example, day 17 adds
		// -16.
		cal.add(Calendar.DAY_OF_MONTH, 1-cal.get(Calendar.DAY_OF_MONTH));
        String strMonthFirstDay = formatDate.format(cal.getTime());
        // getActualMaximum is read while on day 1, so it gives the length of date's month, and
        // adding it reaches day 1 of the next month. Example: in a 30-day month, day 1 plus 30
        // lands on the 1st of the following month.
        cal.add(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        String strMonthFirstLast = formatDate.format(cal.getTime());
        
        DatePeriod datePeriod = new DatePeriod();
        datePeriod.setmBeginDate(strMonthFirstDay);
        datePeriod.setmEndDate(strMonthFirstLast);
        return datePeriod;
	}
	
	/**
	 * Lists rows from the sport table named by table whose adddate text lies between beginDate and
	 * endDate inclusive, keyed by adddate in the result. Rows with a NULL uid or NULL macid are
	 * included along with exact matches. The table name is spliced into the SQL, so it must be one
	 * of this class's table names.
	 */
	public static SportHistory getSportHistory(IBraceletplusSQLiteHelper helper, String table, String uid, String macid, int type, String beginDate, String endDate) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		SportHistory sportHistory = new SportHistory();
		Cursor cursor = null;
		try{
			// type 0 selects rows of both type 0 and type 1; any other value selects that type
			// only.
			if (type == 0) {
				cursor = db.rawQuery("SELECT step,distance,calorie,type,adddate " +
						"FROM " + table + " " +
						"WHERE (uid = ? or uid is NULL) and (macid = ? or macid is NULL) and ( type = ? or type = ? ) and adddate between ? and ?",
						new String[] { uid, macid, String.valueOf(0), String.valueOf(1), beginDate, endDate });
			}else {
				cursor = db.rawQuery("SELECT step,distance,calorie,type,adddate " +
						"FROM "+ table + " " +
						"WHERE (uid = ? or uid is NULL) and (macid = ? or macid is NULL) and type = ? and adddate between ? and ?",
						new String[] { uid, macid, String.valueOf(type), beginDate, endDate });
			}
			int stepColumn = cursor.getColumnIndex("step");
			int distanceColumn = cursor.getColumnIndex("distance");
			int calorieColumn = cursor.getColumnIndex("calorie");
			int adddateColumn = cursor.getColumnIndex("adddate");
			
			while (cursor.moveToNext()) {
				int step = cursor.getInt(stepColumn);
				int distance = cursor.getInt(distanceColumn);
				int calorie = cursor.getInt(calorieColumn);
				String adddate = cursor.getString(adddateColumn);
				SportHistoryItem sportHistoryItem = new SportHistoryItem(step, distance, calorie, adddate);
				sportHistory.addHistoryItem(adddate, sportHistoryItem);
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return sportHistory;
		
	}
	
	/**
	 * Lists rows of the sleep statistic table named by table whose adddate text lies between the
	 * bounds inclusive, keyed by adddate; rows with a NULL uid or macid match too. Unlike
	 * getSportHistory, there is no type filter.
	 */
	public static SleepHistory getSleepHistory(IBraceletplusSQLiteHelper helper, String table, String uid, String macid, int type, String beginDate, String endDate) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		SleepHistory sleepHistory = new SleepHistory();
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("SELECT awake, extremelylight, light, deep, adddate " +
					"FROM " + table + " " +
					"WHERE (uid = ? or uid is NULL) and (macid = ? or macid is NULL) and adddate between ? and ?",
					new String[] { uid, macid, beginDate, endDate });
			
			int awakeColumn = cursor.getColumnIndex("awake");
			int extremelylightColumn = cursor.getColumnIndex("extremelylight");
			int lightColumn = cursor.getColumnIndex("light");
			int deepColumn = cursor.getColumnIndex("deep");
			int adddateColumn = cursor.getColumnIndex("adddate");
			
			while (cursor.moveToNext()) {
				int awake = cursor.getInt(awakeColumn);
				int extremelylight = cursor.getInt(extremelylightColumn);
				int light = cursor.getInt(lightColumn);
				int deep = cursor.getInt(deepColumn);
				String adddate = cursor.getString(adddateColumn);
				SleepHistoryItem sleepHistoryItem = new SleepHistoryItem(awake, extremelylight, light, deep);
				sleepHistory.addHistoryItem(adddate, sleepHistoryItem);
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return sleepHistory;
		
	}
	
	// 返回指定日期的运动数据汇总
	public static SportHistoryItem getSportHistoryByDate(IBraceletplusSQLiteHelper helper, String uid, String macid, String date, int type) {
		// Sums every minute-level sport_history row for one day and returns the totals as a single
		// item.
		SportHistoryItem sportHistoryItem = null;
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date d = formatDate.parse(date, new ParsePosition(0));
		// The window runs from date to the next day's bare yyyy-MM-dd string. Stored keys look
		// like yyyy-MM-dd HH:mm, so text comparison places every minute of date after the lower
		// bound and before the bare next-day string, which leaves the next day's rows out. date
		// must start with yyyy-MM-dd, or parse returns null and getTime throws.
		Date d1 = new Date(d.getTime() + 1000 * 24 * 3600);
		String strNextDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(d1);
		Cursor cursor = null;
		int step = 0;
		int distance = 0;
		int calorie = 0;
		try{
			// As in getSportHistory, type 0 also takes in type 1 rows.
			if (type == 0) {
				cursor = db.rawQuery("SELECT step,distance,calorie " +
						"FROM sport_history " +
						"WHERE (uid = ? or uid is NULL) and (macid = ? or macid is NULL) and ( type = ? or type = ? ) and adddate between ? and ?",
						new String[] { uid, macid, String.valueOf(0), String.valueOf(1), date, strNextDay });
			}else {
				cursor = db.rawQuery("SELECT step,distance,calorie " +
						"FROM sport_history " +
						"WHERE (uid = ? or uid is NULL) and (macid = ? or macid is NULL) and type = ? and adddate between ? and ?",
						new String[] { uid, macid, String.valueOf(type), date, strNextDay });
			}
			
			int stepColumn = cursor.getColumnIndex("step");
			int distanceColumn = cursor.getColumnIndex("distance");
			int calorieColumn = cursor.getColumnIndex("calorie");
			
			while (cursor.moveToNext()) {
				step += cursor.getInt(stepColumn);
				distance += cursor.getInt(distanceColumn);
				calorie += cursor.getInt(calorieColumn);

			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// An item is always returned, with zeros when no row matched and an empty adddate.
		sportHistoryItem = new SportHistoryItem(step, distance, calorie, "");
		return sportHistoryItem;
		
	}
	
	/**
	 * Keeps device_info to one row. If any row exists, every row is overwritten with the new name,
	 * address and type; otherwise one row is inserted. adddate is today's date as yyyy-MM-dd.
	 */
	public static void insertDeviceInfoData(IBraceletplusSQLiteHelper helper, String name, String address, String type) {
		Cursor cursor = null;
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("address", address);
		values.put("type", type);
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String curDate = formatDate.format(new Date());
		
		try{
			cursor = db.rawQuery("SELECT name,address FROM device_info", null);
			if (cursor.moveToNext()) {
				values.put("adddate", curDate);
				db.update("device_info", values, null, null);
			}else {
				values.put("adddate", curDate);
				db.insert("device_info", null, values);
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Deletes every device_info row regardless of username and reports whether any row was
	 * removed.
	 */
	public static boolean deleteDeviceInfoData(IBraceletplusSQLiteHelper helper, String username){
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		boolean isOK;  
		isOK = db.delete("device_info", null, null) > 0;  
		return isOK;  
	}
	
	/**
	 * Returns the first device_info row copied into a BleDeviceItem, or an item as its no-argument
	 * constructor leaves it when the table is empty. adddate is selected but not read.
	 */
	public static BleDeviceItem getBleDeviceInfo(IBraceletplusSQLiteHelper helper){
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		BleDeviceItem bleDeviceItem = new BleDeviceItem();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT name,address,adddate,type " + "FROM device_info", null);
			int nameColumn = cursor.getColumnIndex("name");
			int addressColumn = cursor.getColumnIndex("address");
			int typeColumn = cursor.getColumnIndex("type");
			if (cursor.moveToNext()) {
				String deviceName = cursor.getString(nameColumn);
				String devideAddress = cursor.getString(addressColumn);
				String type = cursor.getString(typeColumn);
				bleDeviceItem.setBleDeviceName(deviceName);
				bleDeviceItem.setBleDeviceAddress(devideAddress);
				bleDeviceItem.setType(type);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bleDeviceItem;
	}
	
	/**
	 * Adds a notice with state 1 and the current local time. Apart from the type excepted in the
	 * note below, each type keeps a single row: when any row of that type exists, all of them are
	 * overwritten with the new content, state and time. That overwrite also moves a notice marked
	 * with state 2 back to state 1.
	 */
	public static boolean addNoticeContent(IBraceletplusSQLiteHelper helper, String content, int type) {
		Cursor cursor = null;
		boolean isOK = true;
		try {
			SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
			ContentValues values = new ContentValues();
			values.put("content", content);
			values.put("state", Integer.valueOf(1));
			values.put("type", Integer.valueOf(type));
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String curTime = formatDate.format(new Date());
			values.put("adddate", curTime);
	
			boolean isExistSameNotice = false;
			// type为1024时，不做去重操作
			if (type != 1024) {
				cursor = db.rawQuery("SELECT content FROM notice_message WHERE type == ?",
						new String[] { String.valueOf(type) });
				if (cursor.moveToNext()) {
					isExistSameNotice = true;
				}
			}
			long createResult;
			if (isExistSameNotice) {
				createResult = db.update("notice_message", values, "type == ?", new String[] { String.valueOf(type) });
			} else {
				createResult = db.insert("notice_message", null, values);
			}

			// insert returns -1 on failure and update returns 0 when nothing matched, so either
			// case yields false.
			if (createResult > 0) {
				isOK = true;
			} else {
				isOK = false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isOK;
	}
	
	/**
	 * Marks the notice with state 2 instead of deleting it, so getNotices with state 1 no longer
	 * lists it while the row stays. Returns whether a row with that id existed.
	 */
	public static boolean deleteNoticeContent(IBraceletplusSQLiteHelper helper, int id){
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("state", Integer.valueOf(2));
		boolean isOK = db.update("notice_message", values, "id == ?", new String[] { String.valueOf(id) }) > 0;
		return isOK;
	}
	
	/**
	 * Removes every notice row, whatever its state, unlike deleteNoticeContent.
	 */
	public static boolean deleteAllNoticeContent(IBraceletplusSQLiteHelper helper){
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		boolean isOK;  
		isOK = db.delete("notice_message", null, null) > 0;  
		return isOK;  
	}
	
	/**
	 * Lists the notices in the given state, keyed by id in the result. Rows keep state 1 until
	 * deleteNoticeContent marks them 2.
	 */
	public static NoticeItems getNotices(IBraceletplusSQLiteHelper helper, int state){
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		NoticeItems noticeItems = new NoticeItems();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT id, content, adddate FROM notice_message WHERE state = ?", 
					new String[] { String.valueOf(state) });
			int idColumn = cursor.getColumnIndex("id");
			int contentColumn = cursor.getColumnIndex("content");
			int adddateColumn = cursor.getColumnIndex("adddate");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(idColumn);
				String content = cursor.getString(contentColumn);
				String adddate = cursor.getString(adddateColumn);
				NoticeItem noticeItem = new NoticeItem(id, content, adddate);
				noticeItems.addHistoryItem(id, noticeItem);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return noticeItems;
	}
	
	/**
	 * Upserts one key-value pair and returns true when an update touched a row or an insert
	 * produced a row id. synchronized locks on the class, so two calls of this method cannot
	 * interleave their check and write and create a second row for the same key. Other writers to
	 * running_data are not covered by that lock.
	 */
	public static synchronized boolean addRunningData(IBraceletplusSQLiteHelper helper, String key, String value) {
		boolean isOK = true;
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			long createResult;

			boolean isExistSameContent = false;
			// The select only tests whether the key exists; the value column is not read.
			cursor = db.rawQuery("SELECT key,value FROM running_data WHERE key == ?", new String[] { key });
			if (cursor.moveToNext()) {
				isExistSameContent = true;
			}
			if (isExistSameContent) {
				createResult = db.update("running_data", values, "key == ?", new String[] { key });
			} else {
				createResult = db.insert("running_data", null, values);
			}

			if (createResult > 0) {
				isOK = true;
			} else {
				isOK = false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isOK;
	}
	
	/**
	 * Returns the stored value for key, or defaultValue when no row exists. If several rows share
	 * the key, the value of the last row the cursor yields wins.
	 */
	public static String getRunningData(IBraceletplusSQLiteHelper helper, String key, String defaultValue) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT value FROM running_data WHERE key = ?", new String[] { key });
			int valueColumn = cursor.getColumnIndex("value");
			while (cursor.moveToNext()) {
				defaultValue = cursor.getString(valueColumn);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defaultValue;
	}
	
	/**
	 * Removes every row with this key and logs the key at error level.
	 */
	public static void delRunningData(IBraceletplusSQLiteHelper helper, String key){
		Log.e(TAG, "delRunningData:key:" + key);
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		db.delete("running_data","key == ?", new String[] { key });
	}
	
	/**
	 * macid is a decimal number in text form, and Long.valueOf throws NumberFormatException
	 * otherwise. SysUtils.macIdToMacString turns that number into a string, and the loop below
	 * puts a colon between each pair of characters before the result is stored in address.
	 */
	public static void insertBindedDeviceInfoData(IBraceletplusSQLiteHelper helper, String name, String macid, String nickname, String bindeddate) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		String sNativeMacid = SysUtils.macIdToMacString(Long.valueOf(macid));
		String sNewMacid = "";
		// Example: a 12-character result such as AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF. No colon
		// follows the last pair, because i then equals iLen - 2. An odd length makes substring(i,
		// i + 2) throw on the last step.
		for (int i = 0, iLen = sNativeMacid.length(); i < iLen; i+=2) {
			sNewMacid += sNativeMacid.substring(i, i+2);
			if (i < iLen - 2) {
				sNewMacid += ":";
			}
		}
		values.put("name", name);
		values.put("address", sNewMacid);
		values.put("nickname", nickname);
		values.put("bindeddate", bindeddate);
		db.insert("binded_device_info", null, values);
	}
	
	/**
	 * Lists every bound device, keyed by row id. Each item gets the constants 0 and power watch
	 * for its last two fields, since this table does not store them.
	 */
	public static BleDeviceItems getBindedDevices(IBraceletplusSQLiteHelper helper) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		BleDeviceItems bleDeviceItems = new BleDeviceItems();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT id, name, address, nickname, bindeddate " + "FROM binded_device_info", null);
			int idColumn = cursor.getColumnIndex("id");
			int nameColumn = cursor.getColumnIndex("name");
			int addresserColumn = cursor.getColumnIndex("address");
			int nicknameColumn = cursor.getColumnIndex("nickname");
			int bindeddateColumn = cursor.getColumnIndex("bindeddate");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(idColumn);
				String name = cursor.getString(nameColumn);
				String address = cursor.getString(addresserColumn);
				String nickname = cursor.getString(nicknameColumn);
				String bindeddate = cursor.getString(bindeddateColumn);
				BleDeviceItem bleDeviceItem = new BleDeviceItem(name, address, nickname, bindeddate, 0, "power watch");
				bleDeviceItems.addItem(id, bleDeviceItem);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bleDeviceItems;
	}
	
	/**
	 * Removes every bound device and reports whether any row was removed.
	 */
	public static boolean deleteBindedDeviceInfoData(IBraceletplusSQLiteHelper helper){
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		boolean isOK;  
		isOK = db.delete("binded_device_info", null, null) > 0;  
		return isOK;  
	}
	
	/**
	 * Entry point for one sleep segment; atime is a yyyy-MM-dd HH:mm:ss string cut into keys as in
	 * addSportHistoryData. The raw segment is upserted into sleep_history, and only the change in
	 * its length since the last write is added to the statistics. A segment reported again with a
	 * longer periodminute therefore adds just the extra part.
	 */
	public static void addSleeptHistoryData(IBraceletplusSQLiteHelper helper, String uid, String macid, int startminute, int periodminute, 
			int type, 
			String atime) {
		String timeMinute = atime.substring(0, atime.length() - 3);	// X分钟一条
		String timeHour = atime.substring(0, atime.length() - 6);
		String timeDay= atime.substring(0, atime.length() - 9);
		String timeMonth=atime.substring(0, atime.length() - 12);
		
		// Calls the eight-argument addSleepHistoryDataInner, which returns the new length minus
		// the stored one, or the full length for a new segment.
		int periodDiff = addSleepHistoryDataInner(helper, "sleep_history", uid, macid, startminute, periodminute, type, timeMinute);
		int tempType = 0;
		// Maps the segment state to a stage code: above 3 gives 30, 2 or 3 gives 20, 1 gives 10,
		// and 0 or below gives 0. The seven-argument addSleepHistoryDataInner then adds to awake,
		// extremelylight, light or deep respectively.
		if (type > 3) {
			tempType = 30;
		}else if (type > 1) {
			tempType = 20;
		}else if (type > 0) {
			tempType = 10;
		}
		
		// hour and minute come from startminute, not from atime. Example: startminute 125 gives
		// hour 2 and minute 5, logged as 02:05.
		int hour = startminute / 60;
		int minute = startminute % 60;
		Log.i(TAG, TAG_CONTENT + "initData sleep item info: " + String.format("%1$s - %2$02d - %3$02d", 
				String.format("%1$02d:%2$02d", hour, minute), periodminute, periodDiff));
		// Example: a segment stored earlier with periodminute 10 and now reported with 15 gives a
		// difference of 5, so 300 is added to each bucket. A shorter report gives a negative
		// difference, which lowers the sums.
		periodDiff = periodDiff * 60;
		// The hour key is built from timeDay and the segment's start hour rather than from
		// timeHour, so a segment is filed under the hour it started in; startminute 125 gives the
		// day string, a space and 02.
		addSleepHistoryDataInner(helper, "sleep_history_statistic_hour", uid, macid, periodDiff, tempType, String.format("%1$s %2$02d", timeDay, hour));
		addSleepHistoryDataInner(helper, "sleep_history_statistic_day", uid, macid, periodDiff, tempType, timeDay);
		addSleepHistoryDataInner(helper, "sleep_history_statistic_month", uid, macid, periodDiff, tempType, timeMonth);
	}
	
	/**
	 * Upserts one raw segment keyed by uid, macid, startminute and atime, storing the given
	 * periodminute and state. Returns the new periodminute minus the stored one, or the full
	 * periodminute when no row existed.
	 */
	public static int addSleepHistoryDataInner(IBraceletplusSQLiteHelper helper, String table, String uid, String macid, int startminute, int periodminute, 
			int state, 
			String atime) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		int periodDiff = 0;
		int periodminuteOld = 0;
		boolean hasSameData = false;
		ContentValues values = new ContentValues();
		Cursor  cursor = null;
		try{
			cursor = db.rawQuery("SELECT startminute,periodminute,state " +
					"FROM " + table + " WHERE uid = ? and macid = ? and startminute = ? and adddate == ?",
					new String[] { uid, macid, String.valueOf(startminute), atime });
			int periodminuteColumn = cursor.getColumnIndex("periodminute");
			if (cursor.moveToNext()) {
				hasSameData = true;
				periodminuteOld = cursor.getInt(periodminuteColumn);    
			}
			cursor.close();
			cursor = null;
			// periodminuteOld is read before the row is overwritten, which is what makes the
			// returned difference an increment rather than a total.
			if (hasSameData == true) {
				periodDiff = periodminute - periodminuteOld;
			}else {
				periodDiff = periodminute;
			}
			
			values.put("startminute", Integer.valueOf(startminute));
			values.put("periodminute", Integer.valueOf(periodminute));
			values.put("state", Integer.valueOf(state));
			values.put("adddate", atime);
			values.put("uid", uid);
			values.put("macid", macid);
			if (hasSameData) {
				db.update(table, values, " uid = ? and macid = ? and startminute = ? and adddate == ?", 
						new String[]{uid, macid, String.valueOf(startminute), atime});
			}else {
				db.insert(table, null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return periodDiff;
	}
	
	/**
	 * Lists raw segments whose adddate text lies between the bounds inclusive, keyed by row id.
	 * Unlike the statistic readers, it does not include rows with a NULL uid or macid.
	 */
	public static SleepItemExs getSleepHistoryData(IBraceletplusSQLiteHelper helper, String uid, String macid, String beginDate, String endDate) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		SleepItemExs sleepItemExs = new SleepItemExs();
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("SELECT id,startminute,periodminute,state " +
					"FROM sleep_history " +
					"WHERE uid = ? and macid = ? and adddate between ? and ?",
					new String[] { uid, macid, beginDate, endDate });
			int idColumn = cursor.getColumnIndex("id");
			int startminuteColumn = cursor.getColumnIndex("startminute");
			int periodminuteColumn = cursor.getColumnIndex("periodminute");
			int stateColumn = cursor.getColumnIndex("state");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(idColumn);
				int startminute = cursor.getInt(startminuteColumn);
				int periodminute = cursor.getInt(periodminuteColumn);
				int state = cursor.getInt(stateColumn);
				
				SleepItemEx sleepItemEx = new SleepItemEx(startminute, periodminute, state);
				sleepItemExs.addItem(id, sleepItemEx);
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sleepItemExs;
	}
	
	/**
	 * Appends one reading of the given type stamped with the current local time; there is no
	 * duplicate check.
	 */
	public static void insertHealthDataHistoryInfo(IBraceletplusSQLiteHelper helper, 
			float value, int type, String uid, String macid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		ContentValues values = new ContentValues();
		values.put("type", Integer.valueOf(type));
		values.put("value", Float.valueOf(value));
		values.put("macid", macid);
		values.put("uid", uid);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String atime = sdf.format(new Date());
		values.put("adddate", atime);
		db.insert("health_data_history", null, values);
	}
	
	/**
	 * Lists the readings of one type for a device and user, newest adddate first, keyed by adddate
	 * in the result. The id column is read as a string.
	 */
	public static HealthDataHistoryInfos getHealthDataHistoryInfos(
			IBraceletplusSQLiteHelper helper, int type, String uid, String macid) {
		SQLiteDatabase db = IBraceletplusSQLiteHelper.db;
		HealthDataHistoryInfos healthDataHistoryInfos = new HealthDataHistoryInfos();
		Cursor cursor = null;
		try {
			// ORDER BY addDate refers to the adddate column, since SQLite matches column names
			// without regard to case.
			cursor = db.rawQuery("SELECT id,value,adddate " +
					"FROM health_data_history " +
					"WHERE type = ? and macid = ? and uid = ? " +
					"ORDER BY addDate DESC",
					new String[] { String.valueOf(type), macid, String.valueOf(uid) });
			int idColumn = cursor.getColumnIndex("id");
			int valueColumn = cursor.getColumnIndex("value");
			int adddateColumn = cursor.getColumnIndex("adddate");
			
			while (cursor.moveToNext()) {
				String id = cursor.getString(idColumn);
				float value = cursor.getFloat(valueColumn);
				String adddate = cursor.getString(adddateColumn);
				HealthDataHistoryInfoItem healthDataHistoryInfoItem = new HealthDataHistoryInfoItem(id, 
						value, adddate, type, macid, uid);
				healthDataHistoryInfos.addItem(adddate, healthDataHistoryInfoItem);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return healthDataHistoryInfos;
	}
	
	/**
	 * Empties eleven history and goal tables. user_profiles, sport_purpose, device_info,
	 * binded_device_info, notice_message, running_data, alarm_info and running_history_detailinfo
	 * keep their rows.
	 */
	public static void clearUserData(IBraceletplusSQLiteHelper helper) {
		db.delete("sport_purpose_history", null, null);
		db.delete("sport_history", null, null);
		db.delete("sport_history_statistic_hour", null, null);
		db.delete("sport_history_statistic_day", null, null);
		db.delete("sport_history_statistic_month", null, null);
		db.delete("sleep_history_statistic_hour", null, null);
		db.delete("sleep_history_statistic_day", null, null);
		db.delete("sleep_history_statistic_month", null, null);
		db.delete("sleep_history", null, null);
		db.delete("health_data_history", null, null);
		db.delete("running_history_keyinfo", null, null);
	}
	
	/**
	 * Closes the shared static connection before the helper's own. Afterwards every static method
	 * that uses db fails until a new helper is constructed, since the constructor reopens a closed
	 * connection.
	 */
	@Override
	public synchronized void close(){
		db.close();
		super.close();
	}
}
