/*
 * Static helpers for the rest of the app: matching device names to the known model keys, hex and
 * MD5 conversion, writing and reading files under external storage, and phone queries such as
 * network, location providers, navigation bar, calling code and identifiers. getDeviceKeyName does
 * the name matching. isDeviceName and isNewmineBackNewDeviceName both go through it, and the
 * latter also decodes the firmware version with hexStr2Str. The only state is constant tables
 * filled once when the class loads.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

public class SysUtils {
	private static final String TAG = "SysUtils";

	/**
	 * Model keys the app knows; an advertised name is matched against them.
	 */
	private static final String[] DEVICE_KEY_NAMES = {
		CommonAttributes.project_E06, CommonAttributes.project_E06PLUS, CommonAttributes.project_E02PLUS,
		CommonAttributes.project_PL3330, CommonAttributes.project_E07, CommonAttributes.project_TOUCHGO,
		CommonAttributes.project_Newmine };

	/**
	 * Indexed by getMonthDes with 0 for January through 11 for December.
	 */
	private static final int[] MONTH_DES = {
		R.string.chart_period_month_jan, R.string.chart_period_month_feb, R.string.chart_period_month_mar,
		R.string.chart_period_month_apr, R.string.chart_period_month_may, R.string.chart_period_month_jun,
		R.string.chart_period_month_jul, R.string.chart_period_month_aug, R.string.chart_period_month_sep,
		R.string.chart_period_month_oct, R.string.chart_period_month_nov, R.string.chart_period_month_dec };

	/**
	 * Upper-case ISO country code to calling code. US and CA both map to "1", and countries not
	 * listed give "" from get_nation_code.
	 */
	private static final HashMap<String, String> NATION_CODES = new HashMap<String, String>();
	static {
		NATION_CODES.put("CN", "86");
		NATION_CODES.put("TW", "886");
		NATION_CODES.put("HK", "852");
		NATION_CODES.put("JP", "81");
		NATION_CODES.put("KR", "82");
		NATION_CODES.put("US", "1");
		NATION_CODES.put("CA", "1");
		NATION_CODES.put("GB", "44");
		NATION_CODES.put("DE", "49");
		NATION_CODES.put("FR", "33");
	}

	public static String getVID() {
		return CommonAttributes.VID;
	}

	public static String getApiVersion() {
		return CommonAttributes.IPSVR_VERSION;
	}

	/**
	 * Lower-case hex MD5 of the password, as the member server expects it.
	 */
	public static String calcPasswordMd5(String password) {
		try {
			// Each digest byte is masked to 0..255 and printed as two hex digits, so the result is
			// always 32 characters. Either failure returns "".
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Decodes a string of hex digit pairs into the ASCII text they encode, e.g. "5630" to "V0".
	 */
	public static String hexStr2Str(String hexStr) {
		if (hexStr == null) {
			return null;
		}
		// Each pair of digits becomes one byte, and the bytes are read as text in the platform's
		// default charset. An odd length drops the last digit, e.g. "563" gives one byte. A
		// non-hex pair makes parseInt throw NumberFormatException.
		hexStr = hexStr.trim();
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes);
	}

	/**
	 * Maps an advertised device name to its model key: the key it equals or, failing that, the
	 * longest key it starts with (case ignored). Other names come back unchanged.
	 */
	public static String getDeviceKeyName(String name) {
		if (name == null) {
			return null;
		}
		// An exact match returns at once; otherwise the longest prefix key wins. E.g. with keys
		// "AB" and "ABC", the name "abcd" gives "ABC".
		String found = null;
		for (String key : DEVICE_KEY_NAMES) {
			if (name.equalsIgnoreCase(key)) {
				return key;
			}
			if (name.regionMatches(true, 0, key, 0, key.length())
					&& (found == null || key.length() > found.length())) {
				found = key;
			}
		}
		return found != null ? found : name;
	}

	public static boolean isSupportDeviceKeyName(String keyName) {
		// Compares case-sensitively with equals, so it expects an already normalised key from
		// getDeviceKeyName.
		for (String key : DEVICE_KEY_NAMES) {
			if (key.equals(keyName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the name maps to exactly this model key, so "power watch+" is not "power watch".
	 */
	public static boolean isDeviceName(String name, String key) {
		// key must not be null. A null name maps to null, which never equals key.
		return key.equals(getDeviceKeyName(name));
	}

	/**
	 * A "Newmine" device reports its real model in the project code (characters 4 to 7) of its
	 * hex-encoded firmware version; returns that model's name. Other names, or a version that
	 * names no known model, come back unchanged; null stays null.
	 */
	public static String isNewmineBackNewDeviceName(String name, String fwVer) {
		if (name == null || !CommonAttributes.project_Newmine.equals(getDeviceKeyName(name))) {
			return name;
		}
		String fw = hexStr2Str(fwVer);
		// Versions too short to hold the project code are returned unchanged.
		if (fw == null || fw.length() < CommonAttributes.PRJ_CODE_END_INDEX) {
			return name;
		}
		String prjCode = fw.substring(CommonAttributes.PRJ_CODE_START_INDEX, CommonAttributes.PRJ_CODE_END_INDEX);
		// Each candidate code is cut from the same character range of a reference version string
		// in CommonAttributes. Checks run in the order E07, E06PLUS, E02, and the first match
		// wins.
		if (prjCode.equals(CommonAttributes.NewMineByE07.substring(CommonAttributes.PRJ_CODE_START_INDEX, CommonAttributes.PRJ_CODE_END_INDEX))) {
			return CommonAttributes.project_E07;
		} else if (prjCode.equals(CommonAttributes.NewMineByE06PLUS.substring(CommonAttributes.PRJ_CODE_START_INDEX, CommonAttributes.PRJ_CODE_END_INDEX))) {
			return CommonAttributes.project_E06PLUS;
		} else if (prjCode.equals(CommonAttributes.NewMineByE02.substring(CommonAttributes.PRJ_CODE_START_INDEX, CommonAttributes.PRJ_CODE_END_INDEX))) {
			return CommonAttributes.project_E02PLUS;
		}
		return name;
	}

	/**
	 * Creates the directory under the external storage root; returns its absolute path, or "" when
	 * the storage is not mounted or the directory cannot be made.
	 */
	public static String createSDCardDir(String relPath) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(Environment.getExternalStorageDirectory(), relPath);
		// An existing directory is reused; mkdirs runs only when it is missing.
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Appends the text to the file in the directory under the external storage root.
	 */
	public static void writeTxtToFile(String text, String dir, String fileName) {
		String path = createSDCardDir(dir);
		if (path.length() == 0) {
			return;
		}
		FileWriter writer = null;
		try {
			// Append mode, so repeated calls add to the same file; no newline is added between
			// texts.
			writer = new FileWriter(new File(path, fileName), true);
			writer.write(text);
		} catch (IOException e) {
			Log.e(TAG, "writeTxtToFile: " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static byte[] readFileSdcardFileBuffer(String path) throws IOException {
		FileInputStream fin = new FileInputStream(path);
		try {
			// The buffer is sized from File.length before reading. If the stream ends early, the
			// loop stops and the tail stays zero. A missing file throws from the FileInputStream
			// constructor.
			byte[] buffer = new byte[(int) new File(path).length()];
			int off = 0;
			while (off < buffer.length) {
				int n = fin.read(buffer, off, buffer.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return buffer;
		} finally {
			fin.close();
		}
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Decimal MAC id to 12 upper-case hex digits, no colons.
	 */
	public static String macIdToMacString(long macId) {
		// Zero-padded to at least 12 digits, e.g. 1 gives "000000000001".
		return String.format("%012X", macId);
	}

	/**
	 * String id of the short name of a month, 0 for January.
	 */
	public static int getMonthDes(int month) {
		// month must be 0 to 11, or the array access throws ArrayIndexOutOfBoundsException.
		return MONTH_DES[month];
	}

	public static boolean checkLeapYear(int year) {
		// Gregorian rule: divisible by 4 but not by 100, or divisible by 400.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means no connection.
		return info != null && info.isConnected();
	}

	public static boolean gPSIsOPen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// True when either the GPS or the network location provider is on.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * True from Android 6.0 (API 23), where scanning needs the location permission and service.
	 */
	public static boolean checkAndroid6() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean hasNavBar(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		// An id of 0 means the system has no such resource, which is treated as no navigation bar.
		return id != 0 && res.getBoolean(id);
	}

	/**
	 * Calling code of the SIM's country (or the locale's when there is no SIM), "" when unknown.
	 */
	public static String get_nation_code(Context context) {
		String country = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Prefers the SIM's country and falls back to the locale's country when the SIM reports
		// none.
		if (tm != null && tm.getSimCountryIso() != null) {
			country = tm.getSimCountryIso();
		}
		if (country.length() == 0) {
			country = Locale.getDefault().getCountry();
		}
		// Upper-cased with Locale.US so that e.g. "us" finds "1".
		String code = NATION_CODES.get(country.toUpperCase(Locale.US));
		return code != null ? code : "";
	}

	public static String getPhoneOS(Context context) {
		return CommonAttributes.OS + " " + Build.VERSION.RELEASE;
	}

	public static String getPhoneName() {
		return String.format(CommonAttributes.PHONENAME_FMT, Build.MANUFACTURER, Build.MODEL);
	}

	public static String getPhoneId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppVersion(Context context) {
		try {
			// Returns "" when the package lookup throws NameNotFoundException.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
