package com.lanratra.ibraceletplus.sport8.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lanratra.ibraceletplus.sport8.CommonAttributes;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's handler for uncaught exceptions: writes the stack trace to a crash log under
 * CommonAttributes.P_LOG_PATH, then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * Created when the class loads, so getInstance always returns this one handler.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, Application application) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own previous one.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written before the crash is passed on, because the previous handler may end
		// the process.
		saveCrashInfo(ex);
		// When no handler was installed before init, the exception ends here once it is logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		String dir = SysUtils.createSDCardDir(CommonAttributes.P_LOG_PATH);
		// An empty path means storage is unavailable, and no log is written.
		if (dir.length() == 0) {
			return;
		}
		// Locale.US keeps the file name in ASCII digits. A second crash within the same second
		// truncates and reuses the file.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("time: " + time);
			pw.println("app_version: " + SysUtils.getAppVersion(mContext));
			pw.println("model: " + Build.MODEL + " sdk: " + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
		} catch (IOException e) {
			// A failed write is only logged; the exception is still handed on below.
			Log.e(TAG, "saveCrashInfo: " + e.getMessage());
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
