/*
 * Shows and edits the settings of one medicine alarm, keeping every value as a string under a
 * fixed key through IBraceletplusSQLiteHelper running data. createList reads those keys and
 * rebuilds the rows of three UITableViews. Each row's click listener opens a time, number or
 * period editor. Each dialog's OK handler writes the new value and calls createList again, so the
 * screen always shows what is stored. The period row starts another activity with request code 7,
 * and onActivityResult rebuilds the list when that activity returns data.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.wangjie.wheelview.WheelView;

import java.util.Arrays;

import me.imid.view.SwitchButton;

/**
 * Builds its rows in code instead of in the layout: functionSwitch gets one row (alarm state and
 * time), functionParam gets two (smart value, period), and functionPeriod gets none.
 */
public class DupSettingAlarmMedicineInfoActivity extends Activity {

	/**
	 * Created by initDb before createList runs; every read and write on this screen goes through
	 * this helper.
	 */
	private IBraceletplusSQLiteHelper iBraceletplusHelper;
	/**
	 * Scratch reference reused for each title and value TextView in createList; after a rebuild it
	 * points at the period row's value text.
	 */
	private TextView tvData;

	UITableView functionSwitch;
	UITableView functionParam;
	UITableView functionPeriod;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must provide the three table ids plus llBack and llSync, or the casts and
		// listener setup below fail.
		setContentView(R.layout.activity_setting_notify_alarm_medicine);
		functionSwitch = (UITableView) findViewById(R.id.function_switch);
		functionParam = (UITableView) findViewById(R.id.function_param);
		functionPeriod = (UITableView) findViewById(R.id.function_period);
		
		// Order matters: createList reads stored values through the helper, so initDb has to run
		// first.
		initDb();
		createList();

		LinearLayout llBack = (LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				finish();
			}
		});
		
		// Opens SetPersonalInfoActivity with startActivity, so its result never reaches
		// onActivityResult.
		LinearLayout llSync = (LinearLayout) findViewById(R.id.llSync);
		llSync.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DupSettingAlarmMedicineInfoActivity.this, SetPersonalInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initDb() {
		// Opens the "ibraceletplus.db" database at schema version 2 with no cursor factory.
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, "ibraceletplus.db", null, 2);
	}
	
	private void createList() {
		// Clearing first lets createList run again after a dialog or a returned result without
		// adding duplicate rows.
		functionSwitch.clear();
		functionParam.clear();
		functionPeriod.clear();

		// Collect active alarm periods
		int[] periodstr = { R.string.setting_notify_alarm_period_1,
				R.string.setting_notify_alarm_period_2,
				R.string.setting_notify_alarm_period_3,
				R.string.setting_notify_alarm_period_4,
				R.string.setting_notify_alarm_period_5,
				R.string.setting_notify_alarm_period_6,
				R.string.setting_notify_alarm_period_7 };
		// periodKey[i] pairs with periodstr[i]. FunctionParamClickListener builds the same two
		// arrays and passes them to the period activity, so both copies must keep the same order.
		String[] periodKey = { "Enable_Alarm_Medicine_Period_1",
				"Enable_Alarm_Medicine_Period_2",
				"Enable_Alarm_Medicine_Period_3",
				"Enable_Alarm_Medicine_Period_4",
				"Enable_Alarm_Medicine_Period_5",
				"Enable_Alarm_Medicine_Period_6",
				"Enable_Alarm_Medicine_Period_7" };
		// Both flags start at 1 and can only be cleared, so a single disabled key is enough to
		// reject a summary label.
		String activePeriod = "";
		int activePeriodEveryDay = 1;
		int activePeriodWorkingDay = 1;
		// Example: keys 1–5 true and key 6 false gives everyDay 0 and workingDay 1, so the
		// working-day label is shown. All seven true keeps both flags at 1. If key 3 is false,
		// both flags become 0 and the row lists the enabled labels, each followed by a space. With
		// none enabled it shows an empty string.
		for (int index = 0; index < 7; index++) {
			// A missing key reads as "false". Boolean.valueOf is true only for "true" in any case,
			// so any other stored text counts as disabled.
			Boolean period = Boolean.valueOf(IBraceletplusSQLiteHelper
					.getRunningData(iBraceletplusHelper,
							periodKey[index], String.valueOf(false)));
			if (period) {
				activePeriod += (String) getResources()
						.getString(periodstr[index]) + " ";
			} else {
				// A disabled key among the first five rules out both summaries. A disabled sixth
				// or seventh key rules out only the every-day summary.
				if (index < 5) {
					activePeriodEveryDay = 0;
					activePeriodWorkingDay = 0;
				} else {
					activePeriodEveryDay = 0;
				}
			}
		}

		LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Setting Alarm Switch
		FunctionSwitchClickListener switchClickListener = new FunctionSwitchClickListener();
		// Taps on this table go to FunctionSwitchClickListener, where index 0 is the single row
		// added here.
		functionSwitch.setClickListener(switchClickListener);

		RelativeLayout alarmCaption = (RelativeLayout) flater.inflate(
				R.layout.setting_function_switch_view_ex, null);
		tvData = (TextView) alarmCaption.findViewById(R.id.setting_function_title);
		tvData.setText(getString(R.string.setting_notify_alarm_state));

		// Setting Alarm Time
		TextView subTitle = (TextView) alarmCaption.findViewById(R.id.setting_function_sub_title);
		// The empty-string default means no subtitle is shown until a time has been saved.
		String hour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				"Enable_Alarm_Medicine_1_Hour_1", "");
		String minute = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				"Enable_Alarm_Medicine_1_Minute_1", "");
		tvData = (TextView) alarmCaption.findViewById(R.id.tvData);
		// Example: stored "14" and "5" give the PM label with "02:05", while "9" and "30" give the
		// AM label with "09:30". Integer.valueOf throws NumberFormatException if a stored value is
		// not numeric.
		if (hour.length() > 0 && minute.length() > 0) {
			int h = Integer.valueOf(hour);
			int m = Integer.valueOf(minute);
			if (h < 12) // hour not need convert if is AM
				subTitle.setText(String.format(
						"%1$s %2$02d:%3$02d",
						(String) getResources()
								.getString(R.string.time_duration_am), h, m));
			else
				subTitle.setText(String.format(
						"%1$s %2$02d:%3$02d",
						(String) getResources()
								.getString(R.string.time_duration_pm),
						h - 12, m));
		}

		// The switch shows key Enable_Alarm_Medicine_1 and writes it back at once on every toggle,
		// without rebuilding the list.
		View v = alarmCaption.findViewById(R.id.switch_id);
		if (v != null) {
			if (v instanceof Checkable) {
				// Only Checkable is tested; the cast relies on the layout placing a SwitchButton
				// at switch_id.
				SwitchButton sb = (SwitchButton) v;
				sb.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
						iBraceletplusHelper, "Enable_Alarm_Medicine_1",
						String.valueOf(false))));
				sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						IBraceletplusSQLiteHelper.addRunningData(
								iBraceletplusHelper,
								"Enable_Alarm_Medicine_1",
								String.valueOf(isChecked));
					}
				});
			}
		}
		// ViewItem wraps the inflated custom view so UITableView can show it as one row.
		ViewItem viewitem = new ViewItem(alarmCaption);
		functionSwitch.addViewItem(viewitem);

		// Setting Alarm Param-Smart
		FunctionParamClickListener paramClickListener = new FunctionParamClickListener();
		// In this table, index 0 is the smart-alarm row and index 1 is the period row added
		// further down.
		functionParam.setClickListener(paramClickListener);
		RelativeLayout alarmParamCaption = (RelativeLayout) flater.inflate(
				R.layout.setting_function_popup_view_nonsubtitle, null);
		tvData = (TextView) alarmParamCaption.findViewById(R.id.setting_function_title);
		tvData.setText(getString(R.string.setting_notify_alarm_smart_alarm));

		// Setting Param-Smart Value
		String param_smart = IBraceletplusSQLiteHelper.getRunningData(
				iBraceletplusHelper, "Enable_Alarm_Medicine_Smart_Alarm_1", "");
		tvData = (TextView) alarmParamCaption.findViewById(R.id.tvData);
		// Example: a stored "5" shows as "5" followed by a space and the tips string. If the key
		// is unset, the value text is left as the layout has it.
		if (param_smart.length() > 0)
			tvData.setText(String.format("%1$d %2$s", Integer.valueOf(param_smart),
					getResources().getString(
							R.string.setting_notify_alarm_smart_alarm_tips)));
		ViewItem viewitem_param = new ViewItem(alarmParamCaption);
		functionParam.addViewItem(viewitem_param);

		// Setting Alarm Period Day
		RelativeLayout alarmPeriodCaption = (RelativeLayout) flater.inflate(
				R.layout.setting_function_popup_view_nonsubtitle, null);
		tvData = (TextView) alarmPeriodCaption.findViewById(R.id.setting_function_title);
		tvData.setText(getString(R.string.setting_notify_alarm_period));
		tvData = (TextView) alarmPeriodCaption.findViewById(R.id.tvData);
		// Every-day is tested first: when all seven keys are enabled, the working-day flag is also
		// 1.
		if (activePeriodEveryDay != 0)
			tvData.setText(getResources().getString(
					R.string.setting_notify_alarm_period_every_day));
		else if (activePeriodWorkingDay != 0)
			tvData.setText(getResources().getString(
					R.string.setting_notify_alarm_period_working_day));
		else
			tvData.setText(activePeriod);
		ViewItem viewitem_period = new ViewItem(alarmPeriodCaption);
		// The period row goes into functionParam, not functionPeriod, so its click arrives there
		// as index 1.
		functionParam.addViewItem(viewitem_period);

		// Setting Alarm Period
		FunctionPeriodClickListener periodClickListener = new FunctionPeriodClickListener();
		functionPeriod.setClickListener(periodClickListener);

		// Commit after all rows are added so each table builds its display from the complete item
		// list.
		functionSwitch.commit();
		functionParam.commit();
		functionPeriod.commit();
	}
	
	/**
	 * Request code 7 comes from the period row. The list is rebuilt only when the returned result
	 * carries an Intent, and other request codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		if (data == null)
			return;

		switch (requestCode) {
		case 7: 
			createList();
			break;
		}
		
	}
	
	// Event Switch
	private class FunctionSwitchClickListener implements UITableView.ClickListener {

		/**
		 * Holds the picker of the most recently opened dialog; the OK handler reads the time
		 * through this field.
		 */
		private TimePicker timePicker;

		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
			// Index 0 edits the Medicine_1 hour and minute keys, which createList reads for the
			// subtitle. Indexes 1 and 2 edit the Medicine_2 and Medicine_3 keys.
			if (index == 0) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.wheel_time_view, null);
				timePicker = (TimePicker) view.findViewById(R.id.timePicker);
				// With no stored time the picker starts at 8:00. Integer.valueOf throws if a
				// stored value is not numeric.
				final int hour = Integer.valueOf(IBraceletplusSQLiteHelper
						.getRunningData(iBraceletplusHelper,
								"Enable_Alarm_Medicine_1_Hour_1",
								String.valueOf(8)));
				final int minute = Integer.valueOf(IBraceletplusSQLiteHelper
						.getRunningData(iBraceletplusHelper,
								"Enable_Alarm_Medicine_1_Minute_1",
								String.valueOf(0)));

				timePicker.setCurrentHour(Integer.valueOf(hour));
				timePicker.setCurrentMinute(Integer.valueOf(minute));
				timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

							public void onTimeChanged(TimePicker view,
									int hourOfDay, int minute) {
							}
						});
				// The picker is shown in 12-hour form while the user edits.
				timePicker.setIs24HourView(false);
				new AlertDialog.Builder(DupSettingAlarmMedicineInfoActivity.this)
						.setView(view)
						.setTitle(
								getResources().getString(
										R.string.setting_notify_alarm_time))
						.setPositiveButton(
								getResources().getString(R.string.action_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The hour is read with the picker in 24-hour view, so the
										// stored value is 0–23. That is the range createList
										// compares against 12 to choose AM or PM.
										timePicker.setIs24HourView(true);
										int hour = timePicker.getCurrentHour();
										timePicker.setIs24HourView(false);
										int minute = timePicker
												.getCurrentMinute();

										IBraceletplusSQLiteHelper
												.addRunningData(
														iBraceletplusHelper,
														"Enable_Alarm_Medicine_1_Hour_1",
														String.valueOf(hour));
										IBraceletplusSQLiteHelper
												.addRunningData(
														iBraceletplusHelper,
														"Enable_Alarm_Medicine_1_Minute_1",
														String.valueOf(minute));

										// Rebuild so the subtitle shows the newly saved time.
										createList();
									}
								})
						.setNegativeButton(
								getResources()
										.getString(R.string.action_cancel),
								null).show();
			} else if (index == 1) {
				// Same flow as index 0, but it reads and writes the Medicine_2 hour and minute
				// keys.
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.wheel_time_view, null);
				timePicker = (TimePicker) view.findViewById(R.id.timePicker);
				final int hour = Integer.valueOf(IBraceletplusSQLiteHelper
						.getRunningData(iBraceletplusHelper,
								"Enable_Alarm_Medicine_2_Hour_1",
								String.valueOf(8)));
				final int minute = Integer.valueOf(IBraceletplusSQLiteHelper
						.getRunningData(iBraceletplusHelper,
								"Enable_Alarm_Medicine_2_Minute_1",
								String.valueOf(0)));

				timePicker.setCurrentHour(Integer.valueOf(hour));
				timePicker.setCurrentMinute(Integer.valueOf(minute));
				timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

							public void onTimeChanged(TimePicker view,
									int hourOfDay, int minute) {
							}
						});
				timePicker.setIs24HourView(false);
				new AlertDialog.Builder(DupSettingAlarmMedicineInfoActivity.this)
						.setView(view)
						.setTitle(
								getResources().getString(
										R.string.setting_notify_alarm_time))
						.setPositiveButton(
								getResources().getString(R.string.action_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										timePicker.setIs24HourView(true);
										int hour = timePicker.getCurrentHour();
										timePicker.setIs24HourView(false);
										int minute = timePicker
												.getCurrentMinute();

										IBraceletplusSQLiteHelper
												.addRunningData(
														iBraceletplusHelper,
														"Enable_Alarm_Medicine_2_Hour_1",
														String.valueOf(hour));
										IBraceletplusSQLiteHelper
												.addRunningData(
														iBraceletplusHelper,
														"Enable_Alarm_Medicine_2_Minute_1",
														String.valueOf(minute));

										createList();
									}
								})
						.setNegativeButton(
								getResources()
										.getString(R.string.action_cancel),
								null).show();
			} else if (index == 2) {
				// Same flow again, using the Medicine_3 hour and minute keys.
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.wheel_time_view, null);
				timePicker = (TimePicker) view.findViewById(R.id.timePicker);
				final int hour = Integer.valueOf(IBraceletplusSQLiteHelper
						.getRunningData(iBraceletplusHelper,
								"Enable_Alarm_Medicine_3_Hour_1",
								String.valueOf(8)));
				final int minute = Integer.valueOf(IBraceletplusSQLiteHelper
						.getRunningData(iBraceletplusHelper,
								"Enable_Alarm_Medicine_3_Minute_1",
								String.valueOf(0)));

				timePicker.setCurrentHour(Integer.valueOf(hour));
				timePicker.setCurrentMinute(Integer.valueOf(minute));
				timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
							public void onTimeChanged(TimePicker view, int hour,
									int Minute) {
							}
						});
				timePicker.setIs24HourView(false);
				new AlertDialog.Builder(DupSettingAlarmMedicineInfoActivity.this)
						.setView(view)
						.setTitle(
								getResources().getString(
										R.string.setting_notify_alarm_time))
						.setPositiveButton(
								getResources().getString(R.string.action_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										timePicker.setIs24HourView(true);
										int hour = timePicker.getCurrentHour();
										timePicker.setIs24HourView(false);
										int minute = timePicker
												.getCurrentMinute();

										IBraceletplusSQLiteHelper
												.addRunningData(
														iBraceletplusHelper,
														"Enable_Alarm_Medicine_3_Hour_1",
														String.valueOf(hour));
										IBraceletplusSQLiteHelper
												.addRunningData(
														iBraceletplusHelper,
														"Enable_Alarm_Medicine_3_Minute_1",
														String.valueOf(minute));

										createList();
									}
								})
						.setNegativeButton(
								getResources()
										.getString(R.string.action_cancel),
								null).show();
			}
		}
	}

	// Event Param Listener
	private class FunctionParamClickListener implements UITableView.ClickListener {

		private TimePicker timePicker;

		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
			if (index == 0) {
				// The entries are "0" to "59", so a wheel index always equals the number it shows.
				String[] countStrings = new String[60];
				for (int i = 0; i < 60; i++) {
					countStrings[i] = String.valueOf(i);
				}
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.wheel_view, null);
				final WheelView wv = (WheelView) view
						.findViewById(R.id.wheel_view_wv);
				wv.setItems(Arrays.asList(countStrings));
				// An unset value starts the wheel at 5.
				int d = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
						iBraceletplusHelper, "Enable_Alarm_Medicine_Smart_Alarm_1",
						String.valueOf(5)));
				// The stored number is used directly as the wheel index, which works because item
				// i is String.valueOf(i).
				wv.setSeletion(d);
				wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					public void onSelected(int selectedIndex, String item) {
					}
				});

				new AlertDialog.Builder(DupSettingAlarmMedicineInfoActivity.this).setView(view)
						.setTitle(
								getResources()
										.getString(
												R.string.setting_notify_alarm_smart_alarm))
						.setPositiveButton(
								getResources().getString(R.string.action_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The selected index is stored as the value itself.
										// Example: choosing "12" stores "12".
										int days = wv.getSeletedIndex();
										IBraceletplusSQLiteHelper.addRunningData(
												iBraceletplusHelper,
												"Enable_Alarm_Medicine_Smart_Alarm_1",
												String.valueOf(days));
										createList();
									}
								})
						.setNegativeButton(
								getResources()
										.getString(R.string.action_cancel),
								null).show();
			} else if (index == 1) {
				// Starts DupSettingAlarmClockPeriodInfoActivity with a caption, the label ids,
				// their keys and initial values as parallel arrays in one bundle.
				Intent intent = new Intent();
				intent.setClass(DupSettingAlarmMedicineInfoActivity.this,
						DupSettingAlarmClockPeriodInfoActivity.class);
				Bundle bundle = new Bundle();
				int[] periodstr = {
						R.string.setting_notify_alarm_period_1,
						R.string.setting_notify_alarm_period_2,
						R.string.setting_notify_alarm_period_3,
						R.string.setting_notify_alarm_period_4,
						R.string.setting_notify_alarm_period_5,
						R.string.setting_notify_alarm_period_6,
						R.string.setting_notify_alarm_period_7 };
				String[] periodKey = { "Enable_Alarm_Medicine_Period_1",
						"Enable_Alarm_Medicine_Period_2",
						"Enable_Alarm_Medicine_Period_3",
						"Enable_Alarm_Medicine_Period_4",
						"Enable_Alarm_Medicine_Period_5",
						"Enable_Alarm_Medicine_Period_6",
						"Enable_Alarm_Medicine_Period_7" };
				bundle.putString(
						"caption",
						getResources().getString(
								R.string.setting_notify_alarm_period));
				bundle.putIntArray("titles", periodstr);
				bundle.putStringArray("keys", periodKey);
				// One initial value per key, in the same order as periodKey.
				bundle.putStringArray("keysValues", new String[] {"false", "false", "false", "false", "false", "false", "false"});
				intent.putExtras(bundle);
				// Request code 7 must match the case in onActivityResult, or the list will not
				// refresh when the user returns.
				startActivityForResult(intent, 7);
			}

		}
	}

	// Event Period
	private class FunctionPeriodClickListener implements UITableView.ClickListener {

		/**
		 * functionPeriod has no rows, so this handler only logs the index.
		 */
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
		}
	}
	
	/**
	 * Logs the clicked index and does nothing else.
	 */
	private class FunctionConfirmClickListener implements UITableView.ClickListener {

		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
		}
	}
}
