/*
 * Runs the main screen. It shows today's steps, sleep and latest pulse, draws a seven-day step and
 * calorie chart, and routes each menu entry to its screen. onCreate stores the user id, clears the
 * exit flag, starts KeepAliveService, wires the menu and registers a receiver. From then on, every
 * matching broadcast and every onResume calls refresh, which reads everything again from the
 * SQLite helper and redraws. A tapped Sync entry defers syncHistory until onStop, and onResume
 * reconnects the stored bracelet only while FirstStartAppByDevice is set.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.example.android.wizardpager.MainWizardActivity;
import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.EnterSleepingActivity;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.KeepAliveService;
import com.lanratra.ibraceletplus.sport8.OtaActivity;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.SyncDataActivity;
import com.lanratra.ibraceletplus.sport8.utils.HealthDataHistoryInfos;
import com.lanratra.ibraceletplus.sport8.utils.SleepHistoryItem;
import com.lanratra.ibraceletplus.sport8.utils.SleepItem;
import com.lanratra.ibraceletplus.sport8.utils.SportHistoryItem;
import com.lanratra.ibraceletplus.sport8.widget.ChartEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Main screen: today's steps, sleep and heart rate from the database, the last seven days as a
 * chart, and one entry per screen. It keeps bStopService at its default, so leaving it through
 * exit stops the bracelet service.
 */
public class PremierMainActivity extends BleFragmentActivity {

	/**
	 * Static and shared with other screens. While true, the next onResume of this screen
	 * reconnects to the stored bracelet and then clears it, so the reconnect happens once per
	 * setting.
	 */
	public static boolean FirstStartAppByDevice = true;

	private PremierSportTasksView sportTasksView;
	private DupSleepTasksView sleepTasksView;
	private DupPluseTasksView pluseTasksView;
	private LinearLayout llChart;
	private TextView tvConnectState;

	/**
	 * Formats distance in kilometres with grouping and two decimals, e.g. 1234567 m becomes
	 * 1234.567 and prints as "1,234.57".
	 */
	DecimalFormat distanceFmt = new DecimalFormat(",##0.00");

	/**
	 * Firmware version saved per bracelet under P_DEVICE_FW_VALUE plus the address without colons,
	 * e.g. "AA:BB:CC:DD:EE:FF" gives suffix "AABBCCDDEEFF". It falls back to
	 * P_DEVICE_FW_VALUE_DEFAULT when nothing is stored.
	 */
	public static String getdeviceVersion() {
		BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
		String address = "";
		if (item.getBleDeviceAddress() != null) {
			address = item.getBleDeviceAddress().replaceAll(":", "");
		}
		return IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_DEVICE_FW_VALUE + address, CommonAttributes.P_DEVICE_FW_VALUE_DEFAULT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_premier);

		// The login reply carries no user id, so the name stored at login keys the history.
		IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_ID,
				IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
						CommonAttributes.P_USER_NAME, CommonAttributes.P_USER_NAME_DEFAULT));
		// Resets the exit flag to false for this run; exitApp writes true before stopping the
		// services.
		IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_EXIT_APP, String.valueOf(false));
		// Started on every create; only the exit dialog stops it.
		startService(new Intent(this, KeepAliveService.class));
		// A new instance of this screen always reconnects on its first onResume.
		FirstStartAppByDevice = true;

		init();

		// All four actions lead to the same refresh. The receiver lives from here until onDestroy,
		// so the dials update even while other screens are in front.
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);
		filter.addAction(CommonAttributes.ACTION_NOTIFY_RUNNING_DATA);
		filter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH);
		filter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_FINISH);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again whenever the bound bracelet changes (DeviceActivity).
		if (FirstStartAppByDevice) {
			FirstStartAppByDevice = false;
			BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
			if (item.getBleDeviceAddress() != null) {
				reconnectBleDevice(item.getBleDeviceAddress());
			}
		}
		// Runs on every resume so that values changed elsewhere, such as goals, show at once.
		refresh();
	}

	/** Sync data was tapped: the sync starts once its screen is up, so that screen hears all of it. */
	private boolean bSyncOnStop = false;

	@Override
	protected void onStop() {
		super.onStop();
		// Set by the Sync entry. onStop runs once SyncDataActivity covers this screen, so the sync
		// starts only after that screen is up.
		if (bSyncOnStop) {
			bSyncOnStop = false;
			syncHistory();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back keeps the app and the service running in the background; exit is in the list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sends the task to the background instead of finishing, so this activity and its
			// receiver stay alive.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		sportTasksView = (PremierSportTasksView) findViewById(R.id.sport_tasks_view);
		sleepTasksView = (DupSleepTasksView) findViewById(R.id.sleep_tasks_view);
		pluseTasksView = (DupPluseTasksView) findViewById(R.id.pluse_tasks_view);
		llChart = (LinearLayout) findViewById(R.id.ll_chart);
		tvConnectState = (TextView) findViewById(R.id.tvConnectState);

		ViewGroup llMenu = (ViewGroup) findViewById(R.id.llMenu);
		// Every child of llMenu shares entryListener, which switches on the view id. A new entry
		// needs both a child in llMenu and a case there.
		for (int i = 0; i < llMenu.getChildCount(); i++) {
			llMenu.getChildAt(i).setOnClickListener(entryListener);
		}
	}

	/**
	 * Reads the user id, the colon-free MAC and today's "yyyy-MM-dd" date, which together key
	 * every history query. It then sets the state label, fills the three dials and rebuilds the
	 * chart from scratch.
	 */
	private void refresh() {
		String uid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_ID, "");
		BleDeviceItem device = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
		String macid = device.getBleDeviceAddress() == null ? "" : device.getBleDeviceAddress().replaceAll(":", "");
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String today = formatDate.format(new Date());

		// The stored state number indexes stateText directly, so the array order must follow the
		// state numbers: 0 is disconnected through 5, send data failed.
		int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_CUR_BLE_STATE, "0"));
		int[] stateText = { R.string.state_disconnected, R.string.state_connecting, R.string.state_connected,
				R.string.state_connected_completed, R.string.state_connected_failed, R.string.state_send_data_failed };
		tvConnectState.setText(stateText[state]);

		int goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				CommonAttributes.P_GOAL_STEP, String.valueOf(CommonAttributes.goal_step_default)));
		SportHistoryItem sport = IBraceletplusSQLiteHelper.getSportHistoryByDate(iBraceletplusHelper, uid, macid, today, 0);
		// Integer percent of the step goal, e.g. 7500 steps with goal 10000 gives 75. It is not
		// capped here, unlike the chart bars; distance is stored in metres and shown in km.
		sportTasksView.setProgress(sport.getStep() * 100 / goalStep, getString(R.string.step), String.valueOf(sport.getStep()),
				getString(R.string.calorie), String.valueOf(sport.getCalorie()),
				distanceFmt.format(sport.getDistance() / 1000.0) + " " + getString(R.string.running_distance_km),
				getString(R.string.goal_step_title) + " " + goalStep);

		// Seconds per state, as addSleeptHistoryData adds them to the day's row.
		SleepHistoryItem sleep = IBraceletplusSQLiteHelper.getSleepHistory(iBraceletplusHelper, "sleep_history_statistic_day",
				uid, macid, 0, today, today).getAlHistoryItem().get(today);
		if (sleep == null) {
			sleep = new SleepHistoryItem(0, 0, 0, 0);
		}
		// Awake time is left out of the total. E.g. 10800 s deep + 14400 s light + 1800 s
		// extremely light = 27000 s, which is 450 min and shows as 7 h 30 min.
		int sleepMinutes = (sleep.getmDeep() + sleep.getmLight() + sleep.getmExtremelyLight()) / 60;
		int goalSleep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				CommonAttributes.P_GOAL_SLEEP, String.valueOf(CommonAttributes.goal_sleep_default)));
		// One minute is a quarter degree of the 24-hour dial.
		SleepItem[] sleepItems = { new SleepItem(4, sleep.getmDeep() / 240f), new SleepItem(3, sleep.getmLight() / 240f),
				new SleepItem(2, sleep.getmExtremelyLight() / 240f), new SleepItem(1, sleep.getmAwake() / 240f) };
		// The goal is compared in minutes, so 450 min against 480 gives 93 percent. Each arc is
		// seconds / 240 degrees, e.g. 10800 s deep gives 45 degrees.
		sleepTasksView.setProgress(sleepMinutes * 100 / goalSleep,
				sleepMinutes / 60 + getString(R.string.sleep_hour) + sleepMinutes % 60 + getString(R.string.sleep_min),
				getString(R.string.daily_sleep), "", -90f, sleepItems);

		// Newest reading first.
		HealthDataHistoryInfos hearts = IBraceletplusSQLiteHelper.getHealthDataHistoryInfos(iBraceletplusHelper,
				CommonAttributes.healthdata_pulse, uid, macid);
		// No readings at all shows 0 bpm.
		int bpm = hearts.getAllItem().isEmpty() ? 0 : (int) hearts.getAllItem().get(0).value;
		int maxBpm = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				CommonAttributes.Heart_Alarm_text, CommonAttributes.Heart_Alarm_Text_DEFAULT));
		// Float percent of the heart alarm value, e.g. 90 bpm against 150 gives 60.0.
		pluseTasksView.setProgress(bpm * 100f / maxBpm, String.valueOf(bpm), getString(R.string.heart_rate_title), "", "BPM");

		// Last seven days, each a step bar and a calorie bar in percent of the goal; an eighth key,
		// tomorrow without a label, is the axis' right end, which the chart draws no band for.
		int goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				CommonAttributes.P_GOAL_CALORIE, String.valueOf(CommonAttributes.goal_calorie_default)));
		ChartEntity entity = new ChartEntity();
		entity.startX = 30;
		entity.padding_weight = 2;
		entity.row_height = 160;
		// i from 6 down to -1 gives eight keys, oldest first: six days ago, through today, to
		// tomorrow. Each day is now minus i whole 24-hour spans, computed in long arithmetic.
		for (int i = 6; i >= -1; i--) {
			Date day = new Date(System.currentTimeMillis() - i * 24L * 3600 * 1000);
			String key = formatDate.format(day);
			SportHistoryItem item = IBraceletplusSQLiteHelper.getSportHistoryByDate(iBraceletplusHelper, uid, macid, key, 0);
			entity.wList.add(key);
			// The label is the day digits at positions 8 and 9 of "yyyy-MM-dd"; tomorrow's label
			// is empty.
			entity.hList.add(i < 0 ? "" : key.substring(8));
			// Both percentages are capped at 100, e.g. 12000 steps against 10000 gives 100.
			// Distance is kept raw.
			entity.map.put(key, new SportHistoryItem(Math.min(100, item.getStep() * 100 / goalStep), item.getDistance(),
					Math.min(100, item.getCalorie() * 100 / goalCalorie), key));
		}
		// The old chart is removed first; refresh runs on every broadcast and would otherwise
		// stack charts.
		llChart.removeAllViews();
		llChart.addView(new PremierChartView(this, entity));
	}

	/**
	 * Null extras start the screen with a plain intent.
	 */
	private void startScreen(Class<?> screen, Bundle extras) {
		Intent intent = new Intent(this, screen);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	/**
	 * Passes the mode plus the last stored latitude and longitude, defaulting to 0. It opens
	 * RunningGMapActivity only when Play services report SUCCESS and the locale country is not
	 * "CN"; otherwise it opens RunningActivity.
	 */
	private void startAthletics(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putDouble("latitude", Double.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "latitude", "0")));
		bundle.putDouble("longitude", Double.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "longitude", "0")));
		// The map screen as RunningHistoryActivity chooses it.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
				&& !getResources().getConfiguration().locale.getCountry().equals("CN")) {
			startScreen(RunningGMapActivity.class, bundle);
		} else {
			startScreen(RunningActivity.class, bundle);
		}
	}

	private void exitApp() {
		new AlertDialog.Builder(this).setTitle(R.string.action_toExit).setMessage(R.string.app_exit_confirm)
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The exit flag is written before the service stops, so whatever reads it
						// after this sees the app as exiting.
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_EXIT_APP, String.valueOf(true));
						stopService(new Intent(PremierMainActivity.this, KeepAliveService.class));
						// bStopService is still true, so the base stops BluetoothLeService.
						finish();
					}
				}).setNegativeButton(R.string.action_cancel, null).show();
	}

	/**
	 * One listener for all menu children, dispatching on view id; ids without a case do nothing.
	 */
	private View.OnClickListener entryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.tvDevice:
				// A bound bracelet opens its device screen; without one the setup wizard opens for
				// the prime device type.
				if (IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper).getBleDeviceAddress() != null) {
					startScreen(DeviceActivity.class, null);
				} else {
					bundle.putInt("deviceType", CommonAttributes.DEVICE_TYPE_PRIME);
					startScreen(MainWizardActivity.class, bundle);
				}
				break;
			case R.id.tvBindedDevices:
				startScreen(BindedDevicesActivity.class, null);
				break;
			case R.id.tvSync:
				// Set before starting the sync screen, so the onStop that screen triggers runs
				// syncHistory.
				bSyncOnStop = true;
				startScreen(SyncDataActivity.class, null);
				break;
			case R.id.tvSleep:
				startScreen(EnterSleepingActivity.class, null);
				break;
			case R.id.tvHeart:
				bundle.putInt("type", CommonAttributes.sensor_type_heart);
				startScreen(HeartActivity.class, bundle);
				break;
			case R.id.llJumpingRope:
			case R.id.llJumpingJack:
			case R.id.llSitUp:
			case R.id.llTreadmill:
			case R.id.llSwimming:
				// Modes 1..5 in the list's order.
				bundle.putInt("sport_mode", Integer.valueOf((String) v.getTag()));
				startScreen(SportActivity.class, bundle);
				break;
			case R.id.tvRunning:
				startAthletics(CommonAttributes.sport_mode_running);
				break;
			case R.id.tvBicycle:
				startAthletics(CommonAttributes.sport_mode_bicycle);
				break;
			case R.id.tvSportsHistory:
				startScreen(SportsHistoryActivity.class, null);
				break;
			case R.id.tvRunningHistory:
				startScreen(RunningHistoryActivity.class, null);
				break;
			case R.id.tvGoal:
				startScreen(GoalActivity.class, null);
				break;
			case R.id.tvProfile:
				startScreen(ProfileActivity.class, null);
				break;
			case R.id.tvCalendar:
				startScreen(CalendarActivity.class, null);
				break;
			case R.id.tvMedicine:
				startScreen(DupSettingAlarmMedicineInfoActivity.class, null);
				break;
			case R.id.tvSetting:
				startScreen(MoreSettingActivity.class, null);
				break;
			case R.id.tvOta:
				startScreen(OtaActivity.class, null);
				break;
			case R.id.tvHelp:
				bundle.putString("title_name", getString(R.string.setting_help));
				startScreen(HtmlContentActivity.class, bundle);
				break;
			case R.id.tvAbout:
				startScreen(AboutActivity.class, null);
				break;
			case R.id.tv_exit:
				// Nothing is torn down until the user confirms in the dialog.
				exitApp();
				break;
			}
		}
	};

	/**
	 * The action is ignored; every registered broadcast simply redraws the whole screen.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};
}
