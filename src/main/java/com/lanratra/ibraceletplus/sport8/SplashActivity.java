/*
 * Splash screen that waits one second, then opens the login screen on the first launch and the
 * main screen on later ones. init reads the isFirstIn preference, posts a delayed GO_LOGIN or
 * GO_HOME message to mHandler, and then stores false. Both targets first check the OS version. On
 * anything below Jelly Bean MR2, a dialog appears and finishes the activity on OK instead of
 * navigating. A launch that only brings the task to the front finishes without showing the splash.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanratra.ibraceletplus.sport8.theme.premier.PremierMainActivity;

public class SplashActivity extends Activity {
	/**
	 * Message codes that mHandler's callback dispatches to goHome and goLogin.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_LOGIN = 1001;
	private static final String PREFERENCES_NAME = "debuginfo";
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private static final long SPLASH_DELAY_MILLIS = 1000;
	boolean isFirstIn = false;

	// 委托给Handler处理
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_LOGIN:
				goLogin();
				break;
			}
			// Returns true for every message, unknown codes included, so the Handler's own
			// handleMessage is never called.
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 从后台被带到前台时不再重复显示启动页
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.activity_splash);

			init();
		}
	}

	private boolean checkOsVersion() {
		// Android API levels below 18 (JELLY_BEAN_MR2) are rejected.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return false;
		}
		return true;
	}

	private void init() {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = preferences.getBoolean("isFirstIn",
				true);

		if (!isFirstIn) {
			// 延迟1秒后跳转到主界面
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			// The first launch goes to login after the same delay.
			mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
		}

		// The flag is cleared before the delayed message fires, so the next start goes home even
		// if this one is left during the splash.
		SharedPreferences.Editor editor = preferences.edit();
		// 存入数据
		editor.putBoolean("isFirstIn", false);
		// 提交修改
		editor.commit();
	}

	private boolean checkSysAbility() {
		String sline;

		if (!checkOsVersion()) {
			// The device's release string fills the message's format placeholder.
			sline = String.format(getString(R.string.app_version_alarm_message),
					Build.VERSION.RELEASE);
			new AlertDialog.Builder(SplashActivity.this)
					.setTitle(getString(R.string.app_version_unsurpported))
					.setMessage(sline)
					.setPositiveButton(getString(R.string.action_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();
			// Navigation stops here, and the activity stays open until OK is tapped.
			return false;
		}
		
		return true;

	}

	private void goHome() {
		if (!checkSysAbility())
			return;

		Intent intent = new Intent(SplashActivity.this, PremierMainActivity.class);
		startActivity(intent);
		// Finishing removes the splash, so Back from the main screen does not return to it.
		finish();
	}

	/**
	 * 跳转到登录界面
	 */
	private void goLogin() {
		if (!checkSysAbility())
			return;

		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();

	}

}
