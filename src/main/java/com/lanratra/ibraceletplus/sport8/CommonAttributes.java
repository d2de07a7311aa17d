/*
 * Holds the app's shared constants as public static fields of one class with no methods:
 * preference keys, most paired with a _DEFAULT value, broadcast action strings, timer values,
 * firmware and project identifier strings, protocol codes, bit flags and unit-conversion factors.
 * Callers read the fields directly. Every final primitive or String here is a compile-time
 * constant, so its value is copied into each caller when that caller is compiled, and changing it
 * means recompiling every user. The fields without final are mutable state shared by the whole
 * process: any code may reassign them and later reads see the new value, though without volatile
 * or locking a thread other than the writer is not guaranteed to see it promptly.
 */
package com.lanratra.ibraceletplus.sport8;

public class CommonAttributes {
    public static final String IPSVR_URL = "ronaldo-ipsvr";
    public static final String IPSVR_URL_MEMBER = "ronaldo-member";
    public static final String IPSVR_URL_GEAR = "ronaldo-gearcenter";
    public static final String IPSVR_URL_GPS = "ronaldo-dc";
    public static final String IPSVR_VERSION = "1.0";
    public static final String VID = "000010001008";
    public static final String VERIFY_CODE ="abcdef";
    public static final String BUILD_NO = "171215.1";

    /**
     * Keys and defaults come in pairs: a P_X name is the key under which a value is stored, and
     * P_X_DEFAULT is the fallback when that key is absent. Most defaults are Strings even when
     * they hold numbers or flags, so readers must parse them. For example, Integer.parseInt on the
     * height default "172" gives 172.
     */
    public static final String P_USER_ID = "userid";
    public static final String P_USER_ID_DEFAULT = "";
    public static final String P_NICK_NAME = "nickname";
    public static final String P_NICK_NAME_DEFAULT = "";

    public static final String P_USER_NAME = "username";
    public static final String P_USER_NAME_DEFAULT = "";
    public static final String P_USER_PASSPORT = "passport";
    public static final String P_USER_PASSPORT_DEFAULT = "";
    public static final String P_USER_GENDER = "Gender";
    public static final String P_USER_GENDER_DEFAULT = "1";
    public static final String P_USER_BIRTHDAY = "Birthday";
    public static final String P_USER_BIRTHDAY_DEFAULT = "1980-01-01";
    public static final String P_USER_HEIGHT = "Height";
    public static final String P_USER_HEIGHT_DEFAULT = "172";
    public static final String P_USER_WEIGHT = "Weight";
    public static final String P_USER_WEIGHT_DEFAULT = "60";
    public static final String P_USER_DISTANCEUNIT = "DistanceUnit";
    public static final String P_USER_DISTANCEUNIT_DEFAULT = "0";
    public static final String P_USER_STEPSTRIDE = "StepStride";
    public static final String P_USER_STEPSTRIDE_DEFAULT = "45";
    public static final String P_USER_RUNTRIDE_DEFAULT = "60";

    public static final String P_USER_ADDR = "addr";
    public static final String P_UPDATE_USERINFO_LATITUDE = "latitude";
    public static final String P_UPDATE_USERINFO_LONGITUDE = "longitude";
    public static final String P_UPDATE_USERINFO_STATE = "update_userinfo_state";

    public static final String P_GOAL_STEP = "goal_step";
    /**
     * Unlike the String defaults above, the goal defaults are plain ints, so they belong where an
     * int is expected, not where a String is.
     */
    public static final int goal_step_default = 4000;
    public static final String P_GOAL_CALORIE = "goal_calorie";
    public static final int goal_calorie_default = 300;
    public static final String P_GOAL_DISTANCE = "goal_distance";
    public static final int goal_distance_default = 2000;
    public static final String P_GOAL_SLEEP = "goal_sleep";
    /**
     * Folded at compile time to 480; writing it as 8 * 60 keeps both factors visible.
     */
    public static final int goal_sleep_default = 8 * 60;

    public static final String P_TEMP_RUNNING_DATA_STEP = "temp_running_data_step";
    public static final String P_TEMP_RUNNING_DATA_DISTANCE = "temp_running_data_distance";
    public static final String P_TEMP_RUNNING_DATA_CALORIE = "temp_running_data_calorie";
    public static final String P_TEMP_RUNNING_DATA_TIMESTAMP = "temp_running_data_timestamp";
    /**
     * The default timestamp is text in "yyyy-MM-dd HH:mm:ss" shape, so it parses with the same
     * pattern as real stored timestamps.
     */
    public static final String P_TEMP_RUNNING_DATA_TIMESTAMP_DEFAUL = "1970-01-01 00:00:00";
    public static final String P_TEMP_BATTERY_VALUE = "temp_battery_value";

    /**
     * Unlike its neighbours this field is not final. It is not inlined into callers, and any
     * reassignment changes the name that every later reader in this process gets.
     */
    public static String PREFERENCES_NOTIFYINFO_NAME = "notifyinfo";

    public static final String P_ENABLE_DEBUG_SEND_SIGNAL_TO_IBRACELETPLUS = "Enable_Debug_send_signal_to_ibraceletplus";
    /**
     * The idle alarm defaults to off, with a threshold of "30" and a window from hour 9 to hour
     * 18. Begin is below end, so this default window, unlike the auto-sleep windows further down,
     * does not cross midnight. All of these defaults are text.
     */
    public static final String P_ENABLE_ALARM_SIT_LONG = "Enable_Alarm_Sit_Long";
    public static final String P_ENABLE_ALARM_SIT_LONG_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_IDLE = "Enable_Alarm_Idle";
    public static final String P_ENABLE_ALARM_IDLE_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_IDLE_MINUTES = "Enable_Alarm_Idle_Minutes";
    public static final String P_ENABLE_ALARM_IDLE_MINUTES_DEFAULT = "30";
    public static final String P_ENABLE_ALARM_IDLE_BEGIN_HOUR = "Enable_Alarm_Idle_Begin_Hour";
    public static final String P_ENABLE_ALARM_IDLE_BEGIN_HOUR_DEFAULT = "9";
    public static final String P_ENABLE_ALARM_IDLE_END_HOUR = "Enable_Alarm_Idle_End_Hour";
    public static final String P_ENABLE_ALARM_IDLE_END_HOUR_DEFAULT = "18";

    /**
     * Seven period flags follow, one key each. Periods 1 through 5 default to "true" and 6 and 7
     * to "false". They are the Strings "true" and "false", not booleans, so a reader needs
     * Boolean.parseBoolean or a string comparison.
     */
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_1 = "Enable_Alarm_Idle_Period_1";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_1_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_2 = "Enable_Alarm_Idle_Period_2";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_2_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_3 = "Enable_Alarm_Idle_Period_3";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_3_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_4 = "Enable_Alarm_Idle_Period_4";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_4_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_5 = "Enable_Alarm_Idle_Period_5";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_5_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_6 = "Enable_Alarm_Idle_Period_6";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_6_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_7 = "Enable_Alarm_Idle_Period_7";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_7_DEFAULT = "false";

    /**
     * Three auto-sleep slots share one layout: an enable flag whose default is a real boolean,
     * then start and end hour and minute as Strings. Each slot defaults to a start at hour 23 and
     * an end at hour 7, so the start hour exceeds the end hour. A check of whether a time lies
     * inside must wrap past midnight: 2:00 is inside because it is before 7:00, even though it is
     * not after 23:00.
     */
    public static final String P_AUTO_SLEEP_1_ENABLE = "Auto_Sleep_1_Enable";
    public static final boolean P_AUTO_SLEEP_1_ENABLE_DEFAULT = false;
    public static final String P_AUTO_SLEEP_1_START_HOUR = "Auto_Sleep_1_start_hour";
    public static final String P_AUTO_SLEEP_1_START_HOUR_DEFAULT = "23";
    public static final String P_AUTO_SLEEP_1_START_MIN = "Auto_Sleep_1_start_min";
    public static final String P_AUTO_SLEEP_1_START_MIN_DEFAULT = "0";
    public static final String P_AUTO_SLEEP_1_END_HOUR = "Auto_Sleep_1_end_hour";
    public static final String P_AUTO_SLEEP_1_END_HOUR_DEFAULT = "7";
    public static final String P_AUTO_SLEEP_1_END_MIN = "Auto_Sleep_1_end_min";
    public static final String P_AUTO_SLEEP_1_END_MIN_DEFAULT = "0";
    public static final String P_AUTO_SLEEP_2_ENABLE = "Auto_Sleep_2_Enable";
    public static final boolean P_AUTO_SLEEP_2_ENABLE_DEFAULT = false;
    public static final String P_AUTO_SLEEP_2_START_HOUR = "Auto_Sleep_2_start_hour";
    public static final String P_AUTO_SLEEP_2_START_HOUR_DEFAULT = "23";
    public static final String P_AUTO_SLEEP_2_START_MIN = "Auto_Sleep_2_start_min";
    public static final String P_AUTO_SLEEP_2_START_MIN_DEFAULT = "0";
    public static final String P_AUTO_SLEEP_2_END_HOUR = "Auto_Sleep_2_end_hour";
    public static final String P_AUTO_SLEEP_2_END_HOUR_DEFAULT = "7";
    public static final String P_AUTO_SLEEP_2_END_MIN = "Auto_Sleep_2_end_min";
    public static final String P_AUTO_SLEEP_2_END_MIN_DEFAULT = "0";
    public static final String P_AUTO_SLEEP_3_ENABLE = "Auto_Sleep_3_Enable";
    public static final boolean P_AUTO_SLEEP_3_ENABLE_DEFAULT = false;
    public static final String P_AUTO_SLEEP_3_START_HOUR = "Auto_Sleep_3_start_hour";
    public static final String P_AUTO_SLEEP_3_START_HOUR_DEFAULT = "23";
    public static final String P_AUTO_SLEEP_3_START_MIN = "Auto_Sleep_3_start_min";
    public static final String P_AUTO_SLEEP_3_START_MIN_DEFAULT = "0";
    public static final String P_AUTO_SLEEP_3_END_HOUR = "Auto_Sleep_3_end_hour";
    public static final String P_AUTO_SLEEP_3_END_HOUR_DEFAULT = "7";
    public static final String P_AUTO_SLEEP_3_END_MIN = "Auto_Sleep_3_end_min";
    public static final String P_AUTO_SLEEP_3_END_MIN_DEFAULT = "0";

    public static final String P_LOCAL_CITI_NAME = "Local_City_Name";
    public static final String P_SLEEPING_MODE = "Sleeping_Mode";
    /**
     * Key template for String.format with two positional arguments. Calling
     * format(P_LAST_READ_BAND_DATA_TIME, "u1", "m1") yields
     * "User_u1_Mac_m1_Last_Read_Band_Data_Time", so one value is stored for each pair of
     * arguments. An argument that itself contains "_Mac_" or underscores would blur where one part
     * of the key ends and the next begins.
     */
    public static final String P_LAST_READ_BAND_DATA_TIME = "User_%1$s_Mac_%2$s_Last_Read_Band_Data_Time";
    /**
     * Holds exactly the same template text as the line above, so both produce identical keys for
     * the same arguments and address the same stored value.
     */
    public static final String P_LAST_READ_BAND_DATA_TIME_EX = "User_%1$s_Mac_%2$s_Last_Read_Band_Data_Time";
    /**
     * Not a template, so this key holds a single value no matter which user or device is current.
     */
    public static final String P_LAST_READ_BAND_SLEEP_DATA_TIME = "Last_Read_Band_Sleep_Data_Time";
    public static final String P_BLE_DISCONNECT_MODE = "ble_disconnect_mode";
    public static final String P_FIRST_SYNC_HISTORYDATA = "first_sync_historydata";
    public static final String P_EXIT_APP = "P_EXIT_APP";
    public static final String P_EXIT_LAST = "P_EXIT_LAST";
    public static final String HeartSetActivity_SUCCESS = "HeartSetActivity_SUCCESS";
    public static final String HeartSetActivity_ERROR = "HeartSetActivity_ERROR";
    public static final String AaronLiModeActivity_switch_ID = "AaronLiModeActivity_switch";
    public static final String P_ENABLE_Turnthewrist_ID = "Turnthewrist_switch";
    public static final String P_ENABLE_righthand_wear_ID = "righthand_wear_switch";
    public static final String AaronLiModeActivity_start_time_ID = "AaronLiModeActivity_start_time";
    public static final String AaronLiModeActivity_end_time_ID = "AaronLiModeActivity_end_time";
    public static final String Heart_Alarm = "Heart_Alarm";
    public static final String Heart_Alarm_text = "Heart_Alarm_text";
    public static final String Heart_Alarm_text_min = "Heart_Alarm_text_min";
    /**
     * Window times are "HH:mm" text. The default start of 22:00 is later than the end of 07:00, so
     * this window also crosses midnight and a range check has to wrap.
     */
    public static final String AaronLiModeActivity_start_time_default = "22:00";
    public static final String AaronLiModeActivity_end_time_default = "07:00";
    public static final boolean AaronLiModeActivity_switch_default = false;
    public static final boolean P_ENABLE_Turnthewrist_default = true;
    public static final boolean P_ENABLE_righthand_wear_default = false;
    /**
     * The heart alarm defaults are Strings. The upper value "120" exceeds the lower "50", so the
     * default band is valid. "0" is the default for the separate Heart_Alarm key.
     */
    public static final String Heart_Alarm_DEFAULT = "0";
    public static final String Heart_Alarm_Text_DEFAULT = "120";
    public static final String Heart_Alarm_Text_min_DEFAULT = "50";


    public static final String P_SCREEN_SHOW_TIME = "Screen_Show_Time";
    public static final String P_SCREEN_SHOW_TIME_DEFAULT = "10";

    /**
     * Directory constants begin with a slash, and only some end with one. P_IMAGE_PATH has no
     * trailing slash, so joining it with P_IMAGE_HEADIMG needs a "/" in between to give
     * "/8sport/imgs/headimg.jpg". The firmware path also lacks a trailing slash and needs the same
     * separator.
     */
    public static final String P_IMAGE_PATH = "/8sport/imgs";
    public static final String P_IMAGE_HEADIMG = "headimg.jpg";
    public static final String P_IMAGE_HEADIMG_TEMP = "headimg_temp.jpg";

    /**
     * The log and screenshot paths end in a slash, so a file name can be appended directly:
     * P_LOG_PATH + P_LOG_GPS reads "/8sport/logs/gps.log". Adding another "/" would produce a
     * double slash.
     */
    public static final String P_LOG_PATH = "/8sport/logs/";
    public static final String P_FIRMWARE_PATH = "/8sport/firmware";
    public static final String P_SCREENSHOTS_PATH = "/8sport/screenshots/";

    public static final String P_LOG_GPS = "gps.log";

    public static final String P_LOG_GPS_FILENAME = "gps_running.log";

    public static final String P_CUR_BLE_STATE = "cur_ble_state";
    public static final String P_WEATHER_TEMP_TODAY = "WeatherTempToday";
    public static final String P_WEATHER_TEMP_CITY = "WeatherTempCity";
    public static final String P_WEATHER_FROM_IMG_ID = "WeatherFromImgId";
    public static final String P_WEATHER_TO_IMG_ID = "WeatherToImgId";
    public static final String P_WEATHER_TEMP_CONDITION = "WeatherCondition";
    public static final String P_WEATHER_TIMESTAMP = "WeatherTimeStamp";
    public static final String P_WEATHER_TEMP_WINDSPEED = "WeatherWindSpeed";

    public static final String SERVER_URL = "https://api.server.example:8081/";
    public static final String SYSTEM_ERROR_URI = "http://dev.server.example:3001/manage/adderrorlog";
    /**
     * Severity falls as the number rises: 0 is critical and 1 is a warning.
     */
    public static final int SYSTEM_ERROR_LEVEL_CRITICAL = 0;
    public static final int SYSTEM_ERROR_LEVEL_WARNING = 1;
    public static final String OPEN_BICYCLE = "open_bicycle";
    public static final String OPEN_RUNNINT = "open_running";
    /**
     * These are Android application ids in dotted package form. They are plain static Strings, not
     * final, so they are read at run time, not inlined, and can be reassigned.
     */
    public static String NOTIFICATION_PACKAGE_WECHAT = "com.tencent.mm";
    public static String NOTIFICATION_PACKAGE_MOBILEQQ = "com.tencent.mobileqq";
    public static String NOTIFICATION_PACKAGE_WHATSAPP = "com.whatsapp";
    public static String NOTIFICATION_PACKAGE_SKYPE = "com.skype.raider";
    public static String NOTIFICATION_PACKAGE_SKYPE2 = "com.skype.rover";
    public static String NOTIFICATION_PACKAGE_LINE = "jp.naver.line.android";
    public static String NOTIFICATION_PACKAGE_FACEBOOK = "com.facebook.orca";
    public static String NOTIFICATION_PACKAGE_TWITTER = "com.twitter.android";
    public static String NOTIFICATION_PACKAGE_MMS = "com.android.mms";
    public static String NOTIFICATION_PACKAGE_KAKAO = "com.Kakao.talk";
    /**
     * Short project codes. Most of them reappear inside the twelve-character firmware strings
     * below, at character positions 4 through 7.
     */
    public static final String E07PrjCode = "E07";
    public static final String E08PrjCode = "E08";
    public static final String S1PrjCode = "S1";
    public static final String S2APrjCode = "S2A";
    public static final String S2BPrjCode = "S2B";
    public static final String S3PrjCode = "S3";
    public static final String S5PrjCode = "S5";
    /**
     * Twelve characters long, like the firmware strings below. substring(4, 8) gives "S2B_" and
     * substring(8) gives "V010".
     */
    public static final String S2BfwSupportAutoSleepV010 = "JJT_S2B_V010";
    /**
     * Each firmware string is twelve characters padded with 'X', with the project code at
     * positions 4 to 7 and a four-character tail. With the indices declared further down,
     * "XXXXS2A_XXXX".substring(4, 8) is "S2A_", and "XXXXE08_V090".substring(8) is "V090".
     */
    public static final String S1FwVer = "XXXXS1__XXXX";
    public static final String S1FwVerSetParV102 = "XXXXS1__V102";
    public static final String S2AFwVer = "XXXXS2A_XXXX";
    public static final String S2BFwVer = "XXXXS2B_XXXX";
    public static final String S3BFwVer = "XXXXS3B_XXXX";
    public static final String S5FwVer = "XXXXS5__XXXX";
    /**
     * Version-only strings fill their first eight characters with 'X', so only the tail from index
     * 8, such as "V092", differs between them.
     */
    public static final String E06supportVersion = "XXXXXXXXV092";
    public static final String E02supportVersion = "XXXXXXXXV098";
    public static final String NewMinesupportVersion = "XXXXXXXXVXXX";
    public static final String E08FwVer = "XXXXE08_V000";
    public static final String E08FwVerSetParV090 = "XXXXE08_V090";
    public static final String E07SupportSwimmingVersion = "XXXXXXXXV049";
    public static final String NewMineByE07 = "XXXXE07_VXXX";
    public static final String NewMineByE06PLUS = "XXXXE06+VXXX";
    public static final String NewMineByE07PLUS = "XXXXE07+VXXX";
    public static final String NewMineByE02 = "XXXXE02+VXXX";
    public static final String NewMineByE08 = "XXXXE08_VXXX";

    /**
     * Four characters wide, the same width as the tail taken from index 8 of a firmware string.
     * Tails made of "V" and three digits of equal width sort the same way under String.compareTo
     * as they do numerically, so "V060" precedes "V092". Tails of unequal width would not sort
     * that way.
     */
    public static final String MIN_DEVICE_FW_VER = "V060";
    public static final String P_DEVICE_FW_VALUE = "device_fw_";
    public static final String P_DEVICE_FW_VALUE_DEFAULT = "";

    public static final String P_FIRMWARE_bin = "OTA_XXX_XXX_VFFF.bin";
    /**
     * Start of the version tail in a twelve-character firmware string; 12 minus 8 leaves four
     * characters.
     */
    public static final int FW_VER_SHOW_INDEX = 8;

    /**
     * Three characters, a prefix of "S1__", which is what substring(4, 8) returns for the S1
     * firmware string. It therefore matches that code with startsWith but not with equals.
     */
    public static final String S1_PrjCode = "S1_";
    /**
     * String.substring treats the end index as exclusive, so 4 and 8 select four characters,
     * positions 4 through 7.
     */
    public static final int PRJ_CODE_START_INDEX = 4;
    public static final int PRJ_CODE_END_INDEX = 8;
    /**
     * An Android process name of the form package:name. Each process has its own copy of every
     * static field here, so reassigning a non-final field in one process leaves the other
     * process's copy unchanged.
     */
    public static final String BLE_SERVICE_PROCESS_NAME = "com.lanratra.ibraceletplus.sport8:bleService";
    public static final long RECV_SMS_PERIOD = 0;
    public static final int MAX_MONTH_DAYS_31 = 31;
    public static final int MAX_MONTH_DAYS_30 = 30;
    public static final int MAX_MONTH_DAYS_29 = 29;
    public static final int MAX_MONTH_DAYS_28 = 28;
    public static final int MAX_PLAY_ALARM_TIMES = 1;

    /**
     * Timer values are compile-time ints, and the code shown does not state their unit. Read as
     * milliseconds, syncBandDataPeriod's 300000 is five minutes and uodateTempPeriod's 3600000 is
     * one hour.
     */
    public static final int callBandTimeout = 3000;
    public static final int checkNoticePeriod = 2000;
    /**
     * Polling every 100 against a timeout of 3000 allows 30 polls before a command counts as timed
     * out. Changing either value changes that count.
     */
    public static final int detectBleCmdPeriod = 100;
    public static final int detectBleCmdTimeout = 3000;
    public static final int detectBleStateChangingPeriod = 2000;
    /**
     * The history-sync timeout of 15000 is five times the ordinary command timeout, or 150 polls
     * at detectBleCmdPeriod.
     */
    public static final int detectBleSyncHistoryCmdTimeout = 15000;
    public static final int detectEmailPeriod = 60000;
    public static final int getDeviceTimePeriod = 5000;
    public static final int networkTimeoutPeriod = 15000;
    public static final int readBatteryPeriod = 1000;
    public static final int readNewSmsAndMissCallPeriod = 5000;
    public static final int readRssiPeriod = 1000;
    public static final int readWeatherFromPreferencePeriod = 10000;
    public static final int refreshWeatherPeriod = 60000;
    public static final int scaningBandAnimationPeriod = 200;
    public static final int searchingBandAnimationPeriod = 200;
    public static final int searchingBandTimeOutPeriod = 15000;
    public static final int syncBandCurDataPeriod = 4000;
    /**
     * The full sync period of 300000 is 75 times the current-data period of 4000.
     */
    public static final int syncBandDataPeriod = 300000;
    /**
     * 3600000 equals 60 * 60 * 1000.
     */
    public static final int uodateTempPeriod = 3600000;
    public static final int writeNoRespBleCmdPeriod = 2000;

    public static final double GPS_RADIUS_STRONG = 10;
    public static final double GPS_RADIUS_MIDDLE = 25;
    public static final double GPS_RADIUS_WEAK = 10;
    /**
     * Offsets from 5 up to 300 form a band. A distance below the minimum or above the maximum
     * falls outside it.
     */
    public static final double GPS_OFFSET_DISTANCE_MIN = 5;
    public static final double GPS_OFFSET_DISTANCE_MAX = 300;
    public static final int LOCATION_UPDATE_FREQUENCE = 2;
    public static final int RUNNING_PATH_WIDTH = 6;

    /**
     * Holds the same text as project_E06 further down, so the two compare equal with equals.
     */
    public static final String DEVICE_TYPE_PRIME_NAME = "power watch";
    public static final int DEVICE_TYPE_PRIME = 1;
    public static final int DEVICE_TYPE_BASE = 0;

    /**
     * Non-final floats. The (float) cast rounds the double literal to the nearest float, so 0.78
     * and 1.036 are stored only approximately.
     */
    public static float CALORIEQUOTE = (float) 0.78;
    public static float RUNNINGCALORIEQUOTE = (float) 1.036;

    public static final int SAVE_LOG = 0;
    public static final int DEBUG_SERVICE_USED = 1;

    /**
     * Splitting 511 bytes into pieces of at most 16 takes 32 requests: 31 full pieces carry 496
     * bytes and the last carries the remaining 15.
     */
    public static final int MAX_NS_BYTES_PER_REQ = 16;
    public static final int MAX_NS_BYTES_TOTAL = 511;

    /**
     * Identifiers in reverse-domain form. None of them equals any of the Android package names
     * declared above, so the two groups are not interchangeable.
     */
    public static final String ANCS_CATEGORYID_SOCIAL_WECHAT_END_STRING = "com.tencent.xin";
    public static final String ANCS_CATEGORYID_SOCIAL_MQQ_END_STRING = "com.tencent.mqq";
    public static final String ANCS_CATEGORYID_SOCIAL_SMS_END_STRING = "com.apple.MobileSMS";
    public static final String ANCS_CATEGORYID_SOCIAL_WHATSAPP_END_STRING = "net.whatsapp.WhatsApp";
    public static final String ANCS_CATEGORYID_SOCIAL_SKYPE_END_STRING = "com.skype.skype";
    public static final String ANCS_CATEGORYID_SOCIAL_LINE_END_STRING = "jp.naver.line";
    public static final String ANCS_CATEGORYID_SOCIAL_FACEBOOK_END_STRING = "com.facebook.Facebook";
    public static final String ANCS_CATEGORYID_SOCIAL_TWITTER_END_STRING = "com.atebits.Tweetie2";
    public static final String ANCS_CATEGORYID_SOCIAL_KAKAO_END_STRING = "com.iwilab.KakaoTalk";


    public static final String ANCS_CATEGORYID_SOCIAL_SMS_PREFIX = "SMS:";
    /**
     * Both values are the Android framework's own action strings. The first is the A2DP profile's
     * connection-state action, not a generic connection event, and the second is the Bluetooth
     * adapter's on/off state action. A receiver registered for them gets system broadcasts.
     */
    public static final String ACTION_BLE_CONNECTION_STATE_CHANGE = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_BLE_STATE_CHANGE = "android.bluetooth.adapter.action.STATE_CHANGED";
    /**
     * Broadcast actions defined by the app. Most begin with "8SPORT.", but a few carry no prefix
     * or a different one, so a receiver must register each exact string. Filtering on the common
     * prefix would miss them.
     */
    public static final String ACTION_NEW_SMS = "8SPORT.NEWSMS_BROADCAST";
    public static final String ACTION_NEW_CALL = "8SPORT.NEWCALL_BROADCAST";
    public static final String ACTION_NOTIFY_SCAN_DEVICE_DATA = "8SPORT.SCANDEVICEDATA_BROADCAST";
    public static final String ACTION_NOTIFY_SCAN_DEVICE_TIMEOUT = "8SPORT.ACTION_NOTIFY_SCAN_DEVICE_TIMEOUT";
    public static final String ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR = "8SPORT.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR";
    public static final String ACTION_NOTIFY_BLE_STATE_CHANGED = "8SPORT.BLESTATECHANGED_BROADCAST";
    public static final String ACTION_NOTIFY_BATTERY_DATA = "8SPORT.BATTERYDATA_BROADCAST";
    public static final String ACTION_NOTIFY_RUNNING_DATA = "8SPORT.RUNNINGDATA_BROADCAST";
    public static final String ACTION_NOTIFY_RSSI_DATA = "8SPORT.RSSIDATA_BROADCAST";
    public static final String ACTION_NOTIFY_SETTING_UPDATED = "8SPORT.SETTINGUPDATE_BROADCAST";
    public static final String ACTION_NOTIFY_UPDATED_BINDED_DEVICE = "8SPORT.ACTION_NOTIFY_UPDATED_BINDED_DEVICE";
    public static final String ACTION_NOTIFY_SENSOR_DATA = "8SPORT.ACTION_NOTIFY_SENSOR_DATA";
    public static final String ACTION_NOTIFY_WEATHER_DATA_3 = "8SPORT.WEATHER_DATA_3";
    public static final String ACTION_NOTIFY_NLS = "8SPORT.ACTION_NOTIFY_NLS";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_FINISH = "8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_CANCELING = "8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_CANCELING";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL = "8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL";
    /**
     * Unlike its neighbours, this action has no "8SPORT." prefix.
     */
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_NO_E07 = "ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_NO_E07";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_ERROR = "8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR";
    public static final String ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE = "8SPORT.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE";
    public static final String ACTION_NOTIFY_BLE_CLEAR_DATA_SUCCESS = "8SPORT.ACTION_NOTIFY_BLE_CLEAR_DATA_SUCCESS";
    public static final String ACTION_NOTIFY_BLE_CLEAR_DATA_ERROR = "8SPORT.ACTION_NOTIFY_BLE_CLEAR_DATA_ERROR";
    public static final String ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS = "8SPORT.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS";
    public static final String ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR = "8SPORT.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR = "8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR";

    public static final String ACTION_NOTIFY_SPORT_DATA = "8SPORT.ACTION_NOTIFY_SPORT_DATA";
    public static final String ACTION_HISTORY_GOAL_BACK = "8SPORT.HISTORY_GOAL_BACK";

    public static final String ACTION_NOTIFY_SWITCH_SENSOR_TYPE_SUCCESS = "8SPORT.ACTION_NOTIFY_SWITCH_SENSOR_TYPE_SUCCESS";
    public static final String ACTION_NOTIFY_SWITCH_SENSOR_TYPE_ERROR = "8SPORT.ACTION_NOTIFY_SWITCH_SENSOR_TYPE_ERROR";

    public static final String ACTION_NOTIFY_SWITCH_SPORT_MODE_SUCCESS = "8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_SUCCESS";
    public static final String ACTION_NOTIFY_SWITCH_SPORT_MODE_ERROR = "8SPORT.ACTION_NOTIFY_SWITCH_SPORT_MODE_ERROR";

    /**
     * This action uses a prefix different from the other app-defined actions.
     */
    public static final String ACTION_NOTIFY_BLE_DEVICEVERSION= "INTEXFITRIST.ACTION_NOTIFY_GET_DEVICEVERSION";

    public static final String ACTION_NOTIFY_REQUEST_LOCATION_UPDATE = "8SPORT.ACTION_NOTIFY_REQUEST_LOCATION_UPDATE";
    public static final String ACTION_NOTIFY_LOCATION_DATA = "8SPORT.ACTION_NOTIFY_LOCATION_DATA";
    /**
     * This action has no "8SPORT." prefix, unlike the location actions next to it.
     */
    public static final String ACTION_NOTIFY_LOCATIONCLIENT_STATE = "ACTION_NOTIFY_LOCATIONCLIENT_STATE";
    public static final String ACTION_REMINDER_CMD = "8SPORT.ACTION_REMINDER_CMD";
    public static final String ACTION_NOTIFY_AUTH_DEVICE = "8SPORT.ACTION_NOTIFY_AUTH_DEVICE";
    public static final String ACTION_APP_LOGOUT = "8SPORT.ACTION_APP_LOGOUT";
    public static final String ACTION_RESTART_SERVICE = "8SPORT.RESTART_SERVICE";
    public static final String ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_FINISH = "8SPORT.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_FINISH";
    public static final String ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_ERROR = "8SPORT.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_ERROR";
    public static final String ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_TIMEOUT = "8SPORT.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_TIMEOUT";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START = "8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS = "8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_ERROR = "8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_ERROR";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_START = "8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_START";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_SUCCESS = "8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_SUCCESS";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_ERROR = "8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_ERROR";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_PROCEEDING = "8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_PROCEEDING";

    public static final String ACTION_NOTIFY_SAVE_SLEEP_PREFERENCE_SUCCESS = "8SPORT.ACTION_NOTIFY_SAVE_SLEEP_PREFERENCE_SUCCESS";
    public static final String ACTION_NOTIFY_SAVE_SLEEP_PREFERENCE_ERROR = "8SPORT.ACTION_NOTIFY_SAVE_SLEEP_PREFERENCE_ERROR";

    public static final String ACTION_NOTIFY_SAVE_UPDATE_PARAMS_SUCCESS = "8SPORT.ACTION_NOTIFY_SAVE_UPDATE_PARAMS_SUCCESS";
    public static final String ACTION_NOTIFY_SAVE_UPDATE_PARAMS_ERROR = "8SPORT.ACTION_NOTIFY_SAVE_UPDATE_PARAMS_ERROR";

    public static final String ACTION_NOTIFY_DEVICE_FIRMWARE_VERSION = "8SPORT.ACTION_NOTIFY_DEVICE_FIRMWARE_VERSION";
    public static final String ACTION_NOTIFY_SERVER_FIRMWARE_VERSION = "8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_VERSION";

    public static final String ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT = "8SPORT.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATETIME = "8SPORT.ACTION_NOTIFY_BLE_SYNC_DATETIME";
    public static final String ACTION_NOTIFY_REFRESH_WEATHER = "8SPORT.ACTION_NOTIFY_REFRESH_WEATHER";
    public static final String ACTION_TAKE_PICTURE = "8SPORT.TAKE_PICTURE";
    public static final String ACTION_TIMEOUT_CMD = "8SPORT.ACTION_TIMEOUT_CMD";

    /**
     * Pieces of 10 minutes: the old count of 6 pieces spans 60 minutes, the same span as the one
     * hour in MAX_SYNC_HISTORY_DATA_HOUR, while the new count of 2 spans 20 minutes.
     */
    public static final int SYNC_DELAY_MINUTES_IN_PIECE = 2;
    public static final int SYNC_MINUTES_IN_PIECE = 10;
    public static final int SYNC_HISTORY_PIECE_NEW = 2;
    public static final int SYNC_HISTORY_PIECE_OLD = 6;
    public static final int MAX_SYNC_HISTORY_DATA_HOUR = 1;
    /**
     * ANCS event ids run 0 to 2 and category ids run consecutively from 0x00 to 0x0b. Any value
     * outside those ranges has no name here.
     */
    public static final int ANCS_EVENTID_ADDED = 0x00;
    public static final int ANCS_EVENTID_MODIFIED = 0x01;
    public static final int ANCS_EVENTID_REMOVED = 0x02;
    public static final int ANCS_EVENTFLAG_NONE = 0x00;
    public static final int ANCS_CATEGORYID_NONE = 0x00;
    public static final int ANCS_CATEGORYID_INCOMING_CALL = 0x01;
    public static final int ANCS_CATEGORYID_MISSED_CALL = 0x02;
    public static final int ANCS_CATEGORYID_VOICE_MAIL = 0x03;
    public static final int ANCS_CATEGORYID_SOCIAL = 0x04;
    public static final int ANCS_CATEGORYID_SCHEDULE = 0x05;
    public static final int ANCS_CATEGORYID_EMAIL = 0x06;
    public static final int ANCS_CATEGORYID_NEWS = 0x07;
    public static final int ANCS_CATEGORYID_HEALTH_AND_FITNESS = 0x08;
    public static final int ANCS_CATEGORYID_BUSSINESS_AND_FINACE = 0x09;
    public static final int ANCS_CATEGORYID_LOCATION = 0x0a;
    public static final int ANCS_CATEGORYID_ENTERTAINMENT = 0x0b;
    /**
     * Command ids run 0 to 2 and attribute ids 0 to 3. Each group is its own numbering, so the
     * same number means different things in different groups.
     */
    public static final int ANCS_COMMOND_GET_NOTIFICATION_ATTRIBUTES = 0;
    public static final int ANCS_COMMOND_GET_APPP_ATTRIBUTES = 1;
    public static final int ANCS_COMMOND_GET_NOTIFICATION_ACTION = 2;
    public static final int ANCS_ATTRIBUTE_NONE = 0;
    public static final int ANCS_ATTRIBUTE_TITLE = 1;
    public static final int ANCS_ATTRIBUTE_SUBTITLE = 2;
    public static final int ANCS_ATTRIBUTE_MESSAGE = 3;
    public static final int ANCS_MAX_UID_VALUE = 9999;
    public static final String ANCS_CATEGORYID_INCOMING_CALL_END_STRING = "com.apple.mobilephone";
    /**
     * Social sub-types run 0 to 9 and form a separate numbering from the categories above. SMS is
     * 1 here while ANCS_CATEGORYID_INCOMING_CALL is also 1, so a value only has meaning together
     * with the field it came from.
     */
    public static final int ANCS_CATEGORYID_SOCIAL_SUB_NONE = 0;
    public static final int ANCS_CATEGORYID_SOCIAL_SUB_SMS = 1;
    public static final int ANCS_CATEGORYID_SOCIAL_SUB_WECHAT = 2;
    public static final int ANCS_CATEGORYID_SOCIAL_SUB_MQQ = 3;
    public static final int ANCS_CATEGORYID_SOCIAL_SUB_FACEBOOK = 4;
    public static final int ANCS_CATEGORYID_SOCIAL_SUB_TWITTER = 5;
    public static final int ANCS_CATEGORYID_SOCIAL_SUB_LINE = 6;
    public static final int ANCS_CATEGORYID_SOCIAL_SUB_SKYPE = 7;
    public static final int ANCS_CATEGORYID_SOCIAL_SUB_WHATSAPP = 8;
    public static final int ANCS_CATEGORYID_SOCIAL_SUB_KAKAO = 9;
    /**
     * UTF-8 and the default share the value 1, so a charset value of 1 selects UTF-8 either way.
     */
    public static final int ANCS_CHARSET_UTF8 = 1;
    public static final int ANCS_CHARSET_DEFAULT = 1;
    public static final int BAIDU_COOR_TYPE = 0x0;
    /**
     * The plain alarm flags, NONE through CALL, fill one byte: the nonzero values 0x01, 0x02,
     * 0x04, 0x08, 0x10, 0x20, 0x40 and 0x80 are each a single bit, so they can be OR-ed together
     * and tested with &.
     */
    public static final byte BIT_OF_ALARM_NONE = 0x0;
    public static final byte BIT_OF_ALARM_WEIXIN = 0x01;
    public static final byte BIT_OF_ALARM_TWITTER = 0x02;
    public static final byte BIT_OF_ALARM_SCHEDULE = 0x10;
    public static final byte BIT_OF_ALARM_LOW_BATTERY = 0x08;
    public static final byte BIT_OF_ALARM_EX_WHATSAPP = 0x08;
    public static final byte BIT_OF_ALARM_FACEBOOK = 0x04;
    /**
     * -0x80 is -128, the byte with only its top bit set (0x80 unsigned). Java bytes are signed, so
     * 0x80 cannot be written as a byte literal directly. Widened to an int it becomes 0xFFFFFF80,
     * so combine such flags as bytes, or mask with & 0xFF before comparing against an int.
     */
    public static final byte BIT_OF_ALARM_CALL = -0x80;
    public static final byte BIT_OF_ALARM_EMAIL = 0x20;
    public static final byte BIT_OF_ALARM_EX_SKYPE = 0x20;

    /**
     * -0x56 is the byte 0xAA, binary 10101010, which sets bits 7, 5, 3 and 1 at once. Unlike the
     * single-bit flags around it, a test such as (b & BIT_OF_ALARM_OFFHOOK_CALL) != 0 is true when
     * any one of those four bits is set.
     */
    public static final byte BIT_OF_ALARM_OFFHOOK_CALL = -0x56;

    /**
     * Each of the five EX_ flags repeats the bit of a plain flag: 0x08, 0x10, 0x20, 0x40 and -0x80
     * all appear twice. A byte built from plain flags and one built from EX_ flags therefore
     * cannot be merged into one byte without losing which flag was meant.
     */
    public static final byte BIT_OF_ALARM_EX_LINE = 0x10;
    public static final byte BIT_OF_ALARM_EX_MOBILEQQ = 0x40;
    public static final byte BIT_OF_ALARM_SMS = 0x40;
    public static final byte BIT_OF_ALARM_EX_WECHAT = -0x80;

    /**
     * Sleep chart ids 4 to 8 continue after the activity ids 0 to 3, so the two sets never
     * collide. Period ids 1 to 3 are a separate numbering.
     */
    public static final int E_CHART_SLEEP_TOTAL = 4;
    public static final int E_CHART_SLEEP_DEEP = 5;
    public static final int E_CHART_SLEEP_LIGHT = 6;
    public static final int E_CHART_SLEEP_EXTREMELY_LIGHT = 7;
    public static final int E_CHART_SLEEP_AWAKE = 8;
    public static final int E_CHART_PERIOD_DAY = 1;
    public static final int E_CHART_PERIOD_MONTH = 2;
    public static final int E_CHART_PERIOD_YEAR = 3;
    public static final int E_CHART_ACTIVIT_ACTIVITY = 0;
    public static final int E_CHART_ACTIVIT_STEPS = 1;
    public static final int E_CHART_ACTIVIT_CALORIES = 2;
    public static final int E_CHART_ACTIVIT_DISTANCE = 3;
    public static final int E_CHART_ACTIVITY_DAILY = 0;
    public static final int E_CHART_ACTIVITY_SLEEP = 1;
    /**
     * Discovery moves through three states numbered in order: 0 init, 1 processing, 2 success.
     */
    public static final int DISCOVERY_SERVICE_INIT = 0;
    public static final int DISCOVERY_SERVICE_PROCCESSING = 1;
    public static final int DISCOVERY_SERVICE_SUCCESS = 2;

    /**
     * Connection states run 0 to 5, from disconnected through connecting and connected to the two
     * failure codes. New states should take unused numbers.
     */
    public static final int ble_disconnected = 0;
    public static final int ble_connecting = 1;
    public static final int ble_connected = 2;
    public static final int ble_connected_completed = 3;
    public static final int ble_connected_failed = 4;
    public static final int ble_send_data_failed = 5;
    /**
     * 1024 lies far outside the notice values 0 and 1, so "none" cannot be confused with either
     * real notice type.
     */
    public static final int notice_type_none = 1024;
    public static final int notice_type_disconnected_system = 0;
    public static final int notice_type_disconnected_user = 1;

    /**
     * App-side sport modes run 0 to 7. The device ids below are a separate numbering: walk is 0
     * here but 4 on the device, and running is 6 here while the device's run id is 5. Values must
     * be translated between the two, never passed across unchanged.
     */
    public static final int sport_mode_walk = 0;
    public static final int sport_mode_jump_rope = 1;
    public static final int sport_mode_jump_jack = 2;
    public static final int sport_mode_sit_up = 3;
    public static final int sport_mode_treadmill = 4;
    public static final int sport_mode_swimming = 5;
    public static final int sport_mode_running = 6;
    public static final int sport_mode_bicycle = 7;

    /**
     * Device activity ids run 1 to 15 with no gaps. The two constants after them are 0/1 switches,
     * not ids.
     */
    public static final int sport_mode_device_swimming_id = 1;
    public static final int sport_mode_device_Stair_id = 2;
    public static final int sport_mode_device_bicycle_id = 3;
    public static final int sport_mode_device_walk_id = 4;
    public static final int sport_mode_device_run_id = 5;
    public static final int sport_mode_device_rope_id = 6;
    public static final int sport_mode_device_jump_id = 7;
    public static final int sport_mode_device_situp_id = 8;
    public static final int sport_mode_device_dance_id = 9;
    public static final int sport_mode_device_basketball_id = 10;
    public static final int sport_mode_device_yoga_id = 11;
    public static final int sport_mode_device_golf_id = 12;
    public static final int sport_mode_device_climb_id = 13;
    public static final int sport_mode_device_martial_id = 14;
    public static final int sport_mode_device_longsleep_id = 15;
    public static final int more_sport_type_disable = 0;
    public static final int more_sport_type_enable = 1;

    /**
     * A third numbering: 8 and 9 are small integers, while 0x400 is 1024, a single bit (bit 10).
     */
    public static final int sport_mode_device_running = 8;
    public static final int sport_mode_device_swimming = 9;
    public static final int sport_mode_device_bicycle = 0x400;


    /**
     * History kinds are 0, 1 and 12, not consecutive, so these values suit an equality test but
     * not an array index.
     */
    public static final int history_date_daily = 0;
    public static final int history_date_running  = 1;
    public static final int history_date_sleep = 12;

    /**
     * Several project names share the text "power watch" at their start: "power watch", "power
     * watch+" and "power watch2". A startsWith test on the shortest would match all three, so
     * telling them apart needs equals.
     */
    public static final String project_Newmine = "Newmine";
    public static final String project_TOUCHGO = "TOUCHGO2.5";
    public static final String project_E07 = "Smart Watch";
    public static final String project_E06 = "power watch";
    public static final String project_E06PLUS = "power watch+";
    public static final String project_E02PLUS = "power watch2";
    public static final String project_PL3330 = "PL-3330";
    /**
     * The supported and enable pairs that follow all use 0 for off and 1 for on.
     */
    public static final int project_type_not_supported = 0;
    public static final int project_type_supported = 1;

    public static final int ota_type_disable = 0;
    public static final int ota_type_enable = 1;
    public static final int reminder_type_disable = 0;
    public static final int reminder_type_enable = 1;
    public static final int sleep_preference_type_disable = 0;
    public static final int sleep_preference_type_enable = 1;
    /**
     * Sleep depth levels step by 10 from deep at 0 to awake at 30, so a larger value means lighter
     * sleep.
     */
    public static final int sleep_deep = 0;
    public static final int sleep_light = 10;
    public static final int sleep_extremely_light = 20;
    public static final int sleep_awake = 30;
    /**
     * Alarm types are numbered 1 to 6, leaving 0 unused by any type.
     */
    public static final int alarm_type_simple = 1;
    public static final int alarm_type_pill = 2;
    public static final int alarm_type_drink = 3;
    public static final int alarm_type_interval = 4;
    public static final int alarm_type_reminder = 5;
    public static final int alarm_type_long_sit = 6;
    /**
     * Outcomes of gear authorisation, numbered 0 to 3 with 0 as success.
     */
    public static final int GEAR_AUTH_SUCCESS = 0;
    public static final int GEAR_AUTH_EXIT = 1;
    public static final int GEAR_AUTH_DISCONNECT = 2;
    public static final int GEAR_AUTH_DISABLE_SYNC = 3;
    /**
     * Kept as a String so the leading zeros survive; parsing it as an int would give 1.
     */
    public static final String GEAR_TYPE_BAND = "001";
    public static final String P_GEAR_AUTH_FLAG = "Gear_Auth_Flag";

    /**
     * Of the message notifications, only SMS and call default to true. Camera control, music
     * control and the motor shock also default to on, and anti-lost defaults to off.
     */
    public static final boolean ENABLE_TWITTER_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_SMS_NOTIFY_DEFAULT = true;
    public static final boolean ENABLE_KAKAO_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_CALL_NOTIFY_DEFAULT = true;
    public static final boolean ENABLE_LINE_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_SKYPE_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_WHATSAPP_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_MOBILEQQ_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_WECHAT_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_FACEBOOK_NOTIFY_DEFAULT = false;
    public static final boolean ENABLE_ANTI_LOST_DEFAULT = false;
    public static final boolean ENABLE_CONTROL_CAMERA_DEFAULT = true;
    public static final boolean ENABLE_CONTROL_MUSIC_DEFAULT = true;
    public static final boolean ENABLE_MOTOR_SHOCK = true;
    public static final int ALARM_DEFAULT_ENABLE = 1;
    public static final int ALARM_CALENDAR_MAP_INDEX_ITEMS = 1;
    public static final int ALARM_CALENDAR_SUB_TYPE_KEEPFIT = 0;
    public static final int ALARM_CALENDAR_SUB_TYPE_DOEXCERCISE = 1;
    public static final int ALARM_CALENDAR_SUB_TYPE_SEEDOCTOR = 2;
    /**
     * Calendar sub-types are 0 to 2, with -1 as none, so none lies outside the valid range.
     */
    public static final int ALARM_CALENDAR_SUB_TYPE_NONE = -1;
    public static final String P_ENABLE_NEW_TWITTER = "Enable_New_Twitter";
    public static final String P_ENABLE_NEW_SMS = "Enable_New_Sms";
    public static final String P_ENABLE_NEW_KAKAO = "Enable_New_Kakao";
    public static final String P_ENABLE_NEW_CALL = "Enable_New_Call";
    public static final String P_ENABLE_NEW_EMAIL = "Enable_New_Email";
    public static final String P_ENABLE_NEW_LINE = "Enable_New_Line";
    public static final String P_ENABLE_NEW_SKYPE = "Enable_New_Skype";
    public static final String P_ENABLE_NEW_WHATSAPP = "Enable_New_Whatsapp";
    public static final String P_ENABLE_NEW_MOBILEQQ = "Enable_New_MobileQQ";
    public static final String P_ENABLE_NEW_WECHAT = "Enable_New_WeChat";
    public static final String P_ENABLE_NEW_FACEBOOK = "Enable_New_Facebook";
    public static final String P_ENABLE_ANTI_LOST = "Enable_Anti_Lost";
    public static final String P_ENABLE_REMOTE_CONTROL_CAMERA = "Enable_Remote_Control_Camera";
    public static final String P_ENABLE_REMOTE_CONTROL_MUSIC = "Enable_Remote_Control_Music";
    public static final String P_ENABLE_VIBRATE_MODE = "Enable_Vibrate_Mode";
    /**
     * The auto-sync default is the String "0", to be parsed by its reader.
     */
    public static final String P_AUTO_SYNC_Time_DEFAULT = "0";
    public static final String P_AUTO_SYNC_Time = "auto_sync_time";
    public static final String P_ENABLE_RING_MODE = "Enable_Ring_Mode";
    public static final String P_ENABLE_MOTOR_SHOCK = "Enable_MOTOR_SHOCK";
    /**
     * Despite its P_ prefix, this is a boolean switch fixed at compile time, not a preference key.
     */
    public static final boolean P_ENABLE_DEVICE_NAME_MATCH = true;
    public static final String P_ENABLE_ALARM_NOTIFY = "Enable_Alarm_Notify";
    /**
     * Four clock alarms share one key layout: enable flag, hour, minute, two smart keys and seven
     * period flags. Defaults are off at 7:00, with periods 1 to 5 "true" and 6 and 7 "false". The
     * keys differ only in their digits, so a misnumbered copy reads or writes another alarm's
     * setting.
     */
    public static final String P_ENABLE_ALARM_1_CLOCK = "Enable_Alarm_1_Clock";
    public static final String P_ENABLE_ALARM_1_CLOCK_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_2_CLOCK = "Enable_Alarm_2_Clock";
    public static final String P_ENABLE_ALARM_2_CLOCK_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_3_CLOCK = "Enable_Alarm_3_Clock";
    public static final String P_ENABLE_ALARM_3_CLOCK_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_4_CLOCK = "Enable_Alarm_4_Clock";
    public static final String P_ENABLE_ALARM_4_CLOCK_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_1_CLOCK_HOUR_1 = "Enable_Alarm_1_Clock_Hour_1";
    public static final String P_ENABLE_ALARM_1_CLOCK_HOUR_1_DEFAULT = "7";
    public static final String P_ENABLE_ALARM_1_CLOCK_MINUTE_1 = "Enable_Alarm_1_Clock_Minute_1";
    public static final String P_ENABLE_ALARM_1_CLOCK_MINUTE_1_DEFAULT = "0";
    public static final String P_ENABLE_ALARM_1_CLOCK_SMART_1 = "Enable_Alarm_1_Clock_Smart_1";
    public static final String P_ENABLE_ALARM_1_CLOCK_SMART_ALARM_1 = "Enable_Alarm_1_Clock_Smart_Alarm_1";
    public static final String P_ENABLE_ALARM_1_CLOCK_SMART_ALARM_1_DEFAULT = "0";
    public static final String P_ENABLE_ALARM_2_CLOCK_HOUR_1 = "Enable_Alarm_2_Clock_Hour_1";
    public static final String P_ENABLE_ALARM_2_CLOCK_HOUR_1_DEFAULT = "7";
    public static final String P_ENABLE_ALARM_2_CLOCK_MINUTE_1 = "Enable_Alarm_2_Clock_Minute_1";
    public static final String P_ENABLE_ALARM_2_CLOCK_MINUTE_1_DEFAULT = "0";
    public static final String P_ENABLE_ALARM_2_CLOCK_SMART_1 = "Enable_Alarm_2_Clock_Smart_1";
    public static final String P_ENABLE_ALARM_2_CLOCK_SMART_ALARM_1 = "Enable_Alarm_2_Clock_Smart_Alarm_1";
    public static final String P_ENABLE_ALARM_2_CLOCK_SMART_ALARM_1_DEFAULT = "0";
    public static final String P_ENABLE_ALARM_3_CLOCK_HOUR_1 = "Enable_Alarm_3_Clock_Hour_1";
    public static final String P_ENABLE_ALARM_3_CLOCK_HOUR_1_DEFAULT = "7";
    public static final String P_ENABLE_ALARM_3_CLOCK_MINUTE_1 = "Enable_Alarm_3_Clock_Minute_1";
    public static final String P_ENABLE_ALARM_3_CLOCK_MINUTE_1_DEFAULT = "0";
    public static final String P_ENABLE_ALARM_3_CLOCK_SMART_1 = "Enable_Alarm_3_Clock_Smart_1";
    public static final String P_ENABLE_ALARM_3_CLOCK_SMART_ALARM_1 = "Enable_Alarm_3_Clock_Smart_Alarm_1";
    public static final String P_ENABLE_ALARM_3_CLOCK_SMART_ALARM_1_DEFAULT = "0";
    public static final String P_ENABLE_ALARM_4_CLOCK_HOUR_1 = "Enable_Alarm_4_Clock_Hour_1";
    public static final String P_ENABLE_ALARM_4_CLOCK_HOUR_1_DEFAULT = "7";
    public static final String P_ENABLE_ALARM_4_CLOCK_MINUTE_1 = "Enable_Alarm_4_Clock_Minute_1";
    public static final String P_ENABLE_ALARM_4_CLOCK_MINUTE_1_DEFAULT = "0";
    public static final String P_ENABLE_ALARM_4_CLOCK_SMART_1 = "Enable_Alarm_4_Clock_Smart_1";
    public static final String P_ENABLE_ALARM_4_CLOCK_SMART_ALARM_1 = "Enable_Alarm_4_Clock_Smart_Alarm_1";
    public static final String P_ENABLE_ALARM_4_CLOCK_SMART_ALARM_1_DEFAULT = "0";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_1 = "Enable_Alarm_1_Clock_Period_1";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_1 = "Enable_Alarm_2_Clock_Period_1";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_1 = "Enable_Alarm_3_Clock_Period_1";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_1 = "Enable_Alarm_4_Clock_Period_1";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_1_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_1_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_1_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_1_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_2 = "Enable_Alarm_1_Clock_Period_2";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_2 = "Enable_Alarm_2_Clock_Period_2";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_2 = "Enable_Alarm_3_Clock_Period_2";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_2 = "Enable_Alarm_4_Clock_Period_2";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_2_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_2_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_2_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_2_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_3 = "Enable_Alarm_1_Clock_Period_3";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_3 = "Enable_Alarm_2_Clock_Period_3";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_3 = "Enable_Alarm_3_Clock_Period_3";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_3 = "Enable_Alarm_4_Clock_Period_3";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_3_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_3_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_3_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_3_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_4 = "Enable_Alarm_1_Clock_Period_4";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_4 = "Enable_Alarm_2_Clock_Period_4";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_4 = "Enable_Alarm_3_Clock_Period_4";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_4 = "Enable_Alarm_4_Clock_Period_4";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_4_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_4_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_4_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_4_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_5 = "Enable_Alarm_1_Clock_Period_5";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_5 = "Enable_Alarm_2_Clock_Period_5";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_5 = "Enable_Alarm_3_Clock_Period_5";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_5 = "Enable_Alarm_4_Clock_Period_5";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_5_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_5_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_5_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_5_DEFAULT = "true";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_6 = "Enable_Alarm_1_Clock_Period_6";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_6 = "Enable_Alarm_2_Clock_Period_6";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_6 = "Enable_Alarm_3_Clock_Period_6";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_6 = "Enable_Alarm_4_Clock_Period_6";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_6_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_6_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_6_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_6_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_7 = "Enable_Alarm_1_Clock_Period_7";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_7 = "Enable_Alarm_2_Clock_Period_7";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_7 = "Enable_Alarm_3_Clock_Period_7";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_7 = "Enable_Alarm_4_Clock_Period_7";
    public static final String P_ENABLE_ALARM_1_CLOCK_PERIOD_7_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_2_CLOCK_PERIOD_7_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_3_CLOCK_PERIOD_7_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_4_CLOCK_PERIOD_7_DEFAULT = "false";
    public static final String P_ENABLE_ALARM_MEDICINE_1 = "Enable_Alarm_Medicine_1";
    public static final String P_ENABLE_ALARM_MEDICINE_2 = "Enable_Alarm_Medicine_2";
    public static final String P_ENABLE_ALARM_MEDICINE_3 = "Enable_Alarm_Medicine_3";
    public static final String P_ENABLE_ALARM_MEDICINE_1_HOUR_1 = "Enable_Alarm_Medicine_1_Hour_1";
    public static final String P_ENABLE_ALARM_MEDICINE_1_MINUTE_1 = "Enable_Alarm_Medicine_1_Minute_1";
    public static final String P_ENABLE_ALARM_MEDICINE_2_HOUR_1 = "Enable_Alarm_Medicine_2_Hour_1";
    public static final String P_ENABLE_ALARM_MEDICINE_2_MINUTE_1 = "Enable_Alarm_Medicine_2_Minute_1";
    public static final String P_ENABLE_ALARM_MEDICINE_3_HOUR_1 = "Enable_Alarm_Medicine_3_Hour_1";
    public static final String P_ENABLE_ALARM_MEDICINE_3_MINUTE_1 = "Enable_Alarm_Medicine_3_Minute_1";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_1 = "Enable_Alarm_Medicine_Period_1";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_2 = "Enable_Alarm_Medicine_Period_2";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_3 = "Enable_Alarm_Medicine_Period_3";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_4 = "Enable_Alarm_Medicine_Period_4";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_5 = "Enable_Alarm_Medicine_Period_5";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_6 = "Enable_Alarm_Medicine_Period_6";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_7 = "Enable_Alarm_Medicine_Period_7";
    public static final String P_ENABLE_ALARM_MEDICINE_SMART_1 = "Enable_Alarm_Medicine_Smart_1";
    public static final String P_ENABLE_ALARM_MEDICINE_SMART_ALARM_1 = "Enable_Alarm_Medicine_Smart_Alarm_1";

    /**
     * Non-final and shared across the process. Its starting value of 2 equals
     * ble_protocol_type_has_response.
     */
    public static int ble_protocol_type = 2;
    public static final int ble_protocol_type_no_response = 1;
    public static final int ble_protocol_type_has_response = 2;
    /**
     * Non-final; it starts at 20 and any code may change it at run time.
     */
    public static int ble_maxCmdLen = 20;
    /**
     * Non-final. Its starting value of 1 equals ble_connect_mode_forever.
     */
    public static int ble_connect_mode = 1;
    public static final int ble_connect_mode_forever = 1;
    public static final int ble_connect_mode_once = 2;
    public static final int ble_connect_type_xd = 2;
    public static final int ble_connect_type_premier = 1;
    /**
     * Non-final. Its starting value of 1 equals the value of ble_connect_type_premier.
     */
    public static int ble_type = 1;


    public static final int alarmDelayPeriod = 6000;
    public static final int alarmSearchingPeriod = 3000;
    public static final int alarmSearchingPeriodInteval = 2000;
    /**
     * Both thresholds are negative, and the in-range value -195 lies 5 above the out-of-range
     * value -200.
     */
    public static final int intOfDistanceRssi = -195;
    public static final int reScanBleDevicePeriod = 3000;
    public static final int reconnectBleDevicePeriod = 10000;
    public static final int reconnectDeviceTimeout = 2000;
    public static final int connectBleDeviceTimeout = 15000;
    public static final int outOfDistanceRssi = -200;
    /**
     * 24 * 60 * 60 * 1000 is evaluated in int arithmetic and then widened to long. It equals
     * 86,400,000, which is below Integer.MAX_VALUE, so no overflow occurs; a larger product would
     * need a long operand such as 24L.
     */
    public static final long GEAR_AUTH_PERIOD = 24 * 60 * 60 * 1000;
    public static final int sensor_type_heart = 0x01;
    /**
     * Non-final, so it can be changed at run time; it starts at 5000.
     */
    public static int START_SERVICE_SLEEP_TIME = 5000;
    public static boolean enable_rssi_alarm = false;
    public static final int sleepTimeUninterrupted = 60;
    public static final int reDiscoverServicePeriod = 20000;
    public static final int otaDelayPeriod = 5000;
    public static final int noNewerHistorydataWatingPeriod = 3000;
    public static final int workout_avg_times = 5;
    public static final float sleep_item_angle = 2.5f;
    public static final float temp_item_angle = 1.0f;
    /**
     * Non-final conversion factors. M2INCH is CM2INCH times 100 (0.3937008 and 39.37008), and
     * M2FEET, 3.2808, is close to M2INCH divided by 12, about 3.28084. All of them are stored as
     * floats.
     */
    public static float CM2INCH = (float) 0.3937008;
    public static float KM2MILE = (float) 0.6213712;
    public static float KG2LB = (float) 2.2046225;
    /**
     * 2 km converts to about 1.243 miles with KM2MILE.
     */
    public static float M2FEET = (float) 3.2808;
    public static float M2INCH = (float) 39.37008;
    public static final int PROFILE_STRIDE_US_MIN_FT = 1;
    public static final int PROFILE_STRIDE_US_MAX_FT = 7;
    public static final int PROFILE_STRIDE_US_MIN_INCH = 0;
    public static final int PROFILE_STRIDE_US_MAX_INCH = 11;
    /**
     * The US stride limits track the metric ones: 213 cm times 0.3937008 is about 83.9 inches,
     * just under the 7 ft (84 in) maximum, and 30 cm is about 11.8 inches, roughly the 1 ft
     * minimum.
     */
    public static final int PROFILE_STRIDE_METRIC_MIN = 30;
    public static final int PROFILE_STRIDE_METRIC_MAX = 213;
    public static final int PROFILE_HEIGHT_US_MIN_FT = 1;
    public static final int PROFILE_HEIGHT_US_MAX_FT = 8;
    public static final int PROFILE_HEIGHT_US_MIN_INCH = 0;
    public static final int PROFILE_HEIGHT_US_MAX_INCH = 11;
    /**
     * The INCH2 pair matches the metric height limits. 50 cm times 0.3937008 is about 19.7 inches,
     * roughly 1 ft 8 in, which fits MIN_FT 1 with 8. 250 cm is about 98.4 inches, roughly 8 ft 2
     * in, which fits MAX_FT 8 with 2.
     */
    public static final int PROFILE_HEIGHT_US_MIN_INCH2 = 8;
    public static final int PROFILE_HEIGHT_US_MAX_INCH2 = 2;
    public static final int PROFILE_HEIGHT_METRIC_MIN = 50;
    public static final int PROFILE_HEIGHT_METRIC_MAX = 250;
    /**
     * The pound limits sit just above the kilogram limits converted with KG2LB: 20 kg is about
     * 44.1 lb against the minimum of 45, and 227 kg is about 500.4 lb against the maximum of 501.
     */
    public static final int PROFILE_WEIGHT_US_MIN = 45;
    public static final int PROFILE_WEIGHT_US_MAX = 501;
    public static final int PROFILE_WEIGHT_METRIC_MIN = 20;
    public static final int PROFILE_WEIGHT_METRIC_MAX = 227;
    /**
     * Allowed password length runs from 6 to 16 characters.
     */
    public static final int PWD_LEN_MIN = 6;
    public static final int PWD_LEN_MAX = 16;
    /**
     * Weather codes are bytes written partly in hex: 0x12 to 0x16 are 18 to 22. Together with the
     * decimal ones they cover 1 and 3 through 22, and no constant here holds 2.
     */
    public static final byte WEATHER_TYPE_CLEAR = 1;
    public static final byte WEATHER_TYPE_CLOUDY = 3;
    public static final byte WEATHER_TYPE_DRIZZLE = 4;
    public static final byte WEATHER_TYPE_FLOG = 12;
    public static final byte WEATHER_TYPE_GALE = 0x12;
    public static final byte WEATHER_TYPE_HAIL = 13;
    public static final byte WEATHER_TYPE_HAILRAIN = 14;
    public static final byte WEATHER_TYPE_HEAVYGALE = 0x13;
    public static final byte WEATHER_TYPE_HEAVYRAIN = 6;
    public static final byte WEATHER_TYPE_HEAVYSNOW = 10;
    public static final byte WEATHER_TYPE_HEAVYTHONDERSTORM = 0x16;
    public static final byte WEATHER_TYPE_LIGHTSNOW = 8;
    public static final byte WEATHER_TYPE_RAIN = 5;
    public static final byte WEATHER_TYPE_SAND = 15;
    public static final byte WEATHER_TYPE_SNOW = 9;
    public static final byte WEATHER_TYPE_SNOWRAIN = 11;
    public static final byte WEATHER_TYPE_STORM = 16;
    public static final byte WEATHER_TYPE_THONDERSTORM = 0x15;
    public static final byte WEATHER_TYPE_THUNDERRAIN = 7;
    public static final byte WEATHER_TYPE_TORNADO = 0x14;
    public static final byte WEATHER_TYPE_WIND = 17;
    /**
     * Weather refresh hours run from 6 to 22, so begin is below end and the window stays within
     * one day.
     */
    public static final int REFRESH_WEATHER_BEGIN_HOUR = 6;
    public static final int REFRESH_WEATHER_END_HOUR = 22;
    public static final String P_LOG_NLS_FILENAME = "nls.log";
    public static final int SAVE_NLS_LOG = 0;
    public static final String P_LOG_BLE_FILENAME = "ble.log";
    /**
     * The default "E07" equals E07PrjCode.
     */
    public static final String P_Dcvice_version = "Dcvice_version";
    public static final String P_Dcvice_version_DEFAULT = "E07";
    /**
     * Retry and scan limits. OTA_TRY_TIMES is 0, so a loop counting up to it runs no retries.
     */
    public static final int MAX_SCAN_DEVICE = 3;
    public static final int MAX_TRY_TIMES = 1;
    public static final int MAX_ALARM_TRY_TIMES = 1;
    public static final int MAX_DISCOVERY_SERVICE_TIMES = 5;
    public static final int OTA_TRY_TIMES = 0;
    /**
     * Joins two arguments with one space: String.format(PHONENAME_FMT, "a", "b") gives "a b".
     */
    public static final String PHONENAME_FMT = "%1$s %2$s";

    public static final int healthdata_pulse = 0x01;
    public static final int MAX_SOCIAL_TEXT_LENGTH = 207;

    /**
     * Request and result codes 1 to 12, 100 and 101 are all distinct. A result handler can only
     * tell callers apart if each new code takes an unused value.
     */
    public static final int RESULT_SELECT_CITY = 1;
    public static final int RESULT_SETTING_USERINFO = 2;
    public static final int RESULT_SETTING_GOALINFO = 3;
    public static final int RESULT_SETTING_DEVICEINFO = 4;
    public static final int RESULT_SETTING_NORIFYINFO = 5;
    public static final int RESULT_SYNC_BAND_DATA = 6;
    public static final int RESULT_SETTING_ALARM_PERIOD = 7;
    public static final int RESULT_LEAVE_SLEEPING_MODE = 8;
    public static final int RESULT_LEAVE_RUNNING_MODE = 9;
    public static final int REQUEST_CODE_PICK_IMAGE = 10;
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 11;
    public static final int REQUEST_CODE_CAPTURE_CROP = 12;
    public static final int RESULT_CHECK_OTA = 100;
    public static final int RESULT_CHECK_NLS = 101;
    /**
     * Non-final ints. The values 1, 4, 2 and 3 are not in declaration order but cover 1 to 4 once
     * each.
     */
    public static int GUIDE_TYPE_BOOTCOMPLETED = 1;
    public static int GUIDE_TYPE_BACKGROUNDPROCESS = 4;
    public static int GUIDE_TYPE_TRUST = 2;
    public static int GUIDE_TYPE_PROTECETED = 3;
    /**
     * The guide defaults are the String "false", not booleans.
     */
    public static final String GUIDE_TYPE_BOOTCOMPLETED_ENABLE_DEFAUlT = "false";
    public static final String GUIDE_TYPE_BACKGROUNDPROCESS_ENABLE_DEFAUlT = "false";
    public static final String GUIDE_TYPE_TRUST_ENABLE_DEFAUlT = "false";
    public static final String GUIDE_TYPE_PROTECETED_ENABLE_DEFAUlT = "false";
    public static final String GUIDE_TYPE_BOOTCOMPLETED_ENABLE = "GUIDE_TYPE_BOOTCOMPLETED_ENABLE";
    public static final String GUIDE_TYPE_BACKGROUNDPROCESS_ENABLE = "GUIDE_TYPE_BACKGROUNDPROCESS_ENABLE";
    public static final String GUIDE_TYPE_TRUST_ENABLE = "GUIDE_TYPE_TRUST_ENABLE";
    public static final String GUIDE_TYPE_PROTECETED_ENABLE = "GUIDE_TYPE_PROTECETED_ENABLE";

    public static final String OS = "Android";
    /**
     * The database file name and its version number sit side by side.
     */
    public static final String APP_DBNAME = "ibraceletplus.db";
    public static final int APP_DBVER = 2;

    /**
     * Non-final and shared across the process; it starts at 6.
     */
    public static int app_count = 6;

    /**
     * Both battery thresholds for an upgrade are 10, and UPGRADE_REQUIRE_POWER is false.
     */
    public static final boolean UPGRADE_REQUIRE_POWER = false;
    public static final int UPGRADE_REQUIRE_BRACELET_BATTERY_VALUE = 10;
    public static final int UPGRADE_REQUIRE_PHONE_BATTERY_VALUE = 10;

}
