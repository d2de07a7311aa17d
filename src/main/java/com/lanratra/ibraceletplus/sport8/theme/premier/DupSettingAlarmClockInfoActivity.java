/*
 * Shows and edits the settings of one of four alarm slots, with every value kept as a string
 * through IBraceletplusSQLiteHelper.getRunningData and addRunningData. onCreate uses the alarm_id
 * extra to pick the storage key names and defaults, then opens the helper in initDb and builds
 * three UITableViews in createList: an enable switch, a time row with a smart-alarm row, and a
 * weekday-period row. The param listener's dialogs write new values and call createList again to
 * refresh the rows. The period row starts another activity with request code 7, and
 * onActivityResult rebuilds the list when that activity returns data. initDb must run before
 * createList, because every row reads its value through the helper.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import me.imid.view.SwitchButton;

public class DupSettingAlarmClockInfoActivity extends Activity {

	/**
	 * Filled by findViewById in onCreate after setContentView; createList clears and refills all
	 * three on every call.
	 */
	UITableView functionSwitch;
	UITableView functionParam;
	UITableView functionPeriod;
	
	/**
	 * Created once in initDb; every read and write in this activity and its listeners goes through
	 * it.
	 */
	private IBraceletplusSQLiteHelper iBraceletplusHelper;
	
	/**
	 * Reassigned three times in createList, so after a rebuild it points at the value view of the
	 * period row.
	 */
	private TextView tvData;
	
	private int alarm_id;
	
	/**
	 * Storage key names and their fallback values for the chosen alarm slot, set only by the
	 * switch in onCreate.
	 */
	private String clockEnable;
	private String clockEnableDefault;
	private String clockHour;
	private String clockHourDefault;
	private String clockMinute;
	private String clockMinuteDefault;
	private String clockSmart;
	private String clockSmartDefault;
	/**
	 * Seven parallel entries: index i is the key for the day whose label is
	 * R.string.setting_notify_alarm_period_(i+1), and clockPeriodDefault[i] is its default.
	 */
	private String clockPeriod[] = new String[7];
	private String clockPeriodDefault[] = new String[7];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Falls back to slot 1 when the intent carries no alarm_id extra.
		alarm_id = getIntent().getIntExtra("alarm_id", 1);
		
		// The four cases differ only in the slot digit in the key names; every slot has the same
		// defaults: off, 7:00, smart value 0, the first five period days on and the last two off.
		switch (alarm_id) {
		case 1:
			clockEnable = "Enable_Alarm_1_Clock";
			clockHour = "Enable_Alarm_1_Clock_Hour_1";
			clockMinute = "Enable_Alarm_1_Clock_Minute_1";
			clockSmart = "Enable_Alarm_1_Clock_Smart_Alarm_1";
			
			clockEnableDefault = "false";
			clockHourDefault = "7";
			clockMinuteDefault = "0";
			clockSmartDefault = "0";
			
			clockPeriod[0] = "Enable_Alarm_1_Clock_Period_1";
			clockPeriod[1] = "Enable_Alarm_1_Clock_Period_2";
			clockPeriod[2] = "Enable_Alarm_1_Clock_Period_3";
			clockPeriod[3] = "Enable_Alarm_1_Clock_Period_4";
			clockPeriod[4] = "Enable_Alarm_1_Clock_Period_5";
			clockPeriod[5] = "Enable_Alarm_1_Clock_Period_6";
			clockPeriod[6] = "Enable_Alarm_1_Clock_Period_7";
			
			clockPeriodDefault[0] = "true";
			clockPeriodDefault[1] = "true";
			clockPeriodDefault[2] = "true";
			clockPeriodDefault[3] = "true";
			clockPeriodDefault[4] = "true";
			clockPeriodDefault[5] = "false";
			clockPeriodDefault[6] = "false";
			break;
		case 2:
			clockEnable = "Enable_Alarm_2_Clock";
			clockHour = "Enable_Alarm_2_Clock_Hour_1";
			clockMinute = "Enable_Alarm_2_Clock_Minute_1";
			clockSmart = "Enable_Alarm_2_Clock_Smart_Alarm_1";
			
			clockEnableDefault = "false";
			clockHourDefault = "7";
			clockMinuteDefault = "0";
			clockSmartDefault = "0";
			
			clockPeriod[0] = "Enable_Alarm_2_Clock_Period_1";
			clockPeriod[1] = "Enable_Alarm_2_Clock_Period_2";
			clockPeriod[2] = "Enable_Alarm_2_Clock_Period_3";
			clockPeriod[3] = "Enable_Alarm_2_Clock_Period_4";
			clockPeriod[4] = "Enable_Alarm_2_Clock_Period_5";
			clockPeriod[5] = "Enable_Alarm_2_Clock_Period_6";
			clockPeriod[6] = "Enable_Alarm_2_Clock_Period_7";
			
			clockPeriodDefault[0] = "true";
			clockPeriodDefault[1] = "true";
			clockPeriodDefault[2] = "true";
			clockPeriodDefault[3] = "true";
			clockPeriodDefault[4] = "true";
			clockPeriodDefault[5] = "false";
			clockPeriodDefault[6] = "false";
			break;
		case 3:
			clockEnable = "Enable_Alarm_3_Clock";
			clockHour = "Enable_Alarm_3_Clock_Hour_1";
			clockMinute = "Enable_Alarm_3_Clock_Minute_1";
			clockSmart = "Enable_Alarm_3_Clock_Smart_Alarm_1";
			
			clockEnableDefault = "false";
			clockHourDefault = "7";
			clockMinuteDefault = "0";
			clockSmartDefault = "0";
			
			clockPeriod[0] = "Enable_Alarm_3_Clock_Period_1";
			clockPeriod[1] = "Enable_Alarm_3_Clock_Period_2";
			clockPeriod[2] = "Enable_Alarm_3_Clock_Period_3";
			clockPeriod[3] = "Enable_Alarm_3_Clock_Period_4";
			clockPeriod[4] = "Enable_Alarm_3_Clock_Period_5";
			clockPeriod[5] = "Enable_Alarm_3_Clock_Period_6";
			clockPeriod[6] = "Enable_Alarm_3_Clock_Period_7";
			
			clockPeriodDefault[0] = "true";
			clockPeriodDefault[1] = "true";
			clockPeriodDefault[2] = "true";
			clockPeriodDefault[3] = "true";
			clockPeriodDefault[4] = "true";
			clockPeriodDefault[5] = "false";
			clockPeriodDefault[6] = "false";
			break;
		case 4:
			clockEnable = "Enable_Alarm_4_Clock";
			clockHour = "Enable_Alarm_4_Clock_Hour_1";
			clockMinute = "Enable_Alarm_4_Clock_Minute_1";
			clockSmart = "Enable_Alarm_4_Clock_Smart_Alarm_1";
			
			clockEnableDefault = "false";
			clockHourDefault = "7";
			clockMinuteDefault = "0";
			clockSmartDefault = "0";
			
			clockPeriod[0] = "Enable_Alarm_4_Clock_Period_1";
			clockPeriod[1] = "Enable_Alarm_4_Clock_Period_2";
			clockPeriod[2] = "Enable_Alarm_4_Clock_Period_3";
			clockPeriod[3] = "Enable_Alarm_4_Clock_Period_4";
			clockPeriod[4] = "Enable_Alarm_4_Clock_Period_5";
			clockPeriod[5] = "Enable_Alarm_4_Clock_Period_6";
			clockPeriod[6] = "Enable_Alarm_4_Clock_Period_7";
			
			clockPeriodDefault[0] = "true";
			clockPeriodDefault[1] = "true";
			clockPeriodDefault[2] = "true";
			clockPeriodDefault[3] = "true";
			clockPeriodDefault[4] = "true";
			clockPeriodDefault[5] = "false";
			clockPeriodDefault[6] = "false";
			break;
		// Any alarm_id outside 1–4 leaves every key and default field null and every clockPeriod
		// entry null.
		default:
			break;
		}
		
		// Must come before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.activity_setting_notify_alarm_clock);

		functionSwitch = (UITableView) findViewById(R.id.function_switch);
		functionParam = (UITableView) findViewById(R.id.function_param);
		functionPeriod = (UITableView) findViewById(R.id.function_period);

		initDb();
		createList();

		final LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens SetPersonalInfoActivity with infoType 2 through startActivity, so no result comes
		// back to onActivityResult from this path.
		final LinearLayout llSync = (LinearLayout) findViewById(R.id.llSync);
		llSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.setClass(DupSettingAlarmClockInfoActivity.this, SetPersonalInfoActivity.class);
				Bundle b = new Bundle();
				b.putInt("infoType", 2);
				result.putExtras(b);
				startActivity(result);
			}
		});
	}

	private void initDb() {
		// Each call builds a new helper on the database file "ibraceletplus.db" with version 2.
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, "ibraceletplus.db", null, 2);
	}
	
	/**
	 * Rebuilds all rows from stored values each time, which is how the screen refreshes after a
	 * dialog's OK button or a result with request code 7.
	 */
	private void createList() {

		functionSwitch.clear();
		functionParam.clear();
		functionPeriod.clear();

		boolean is24Hour = DateFormat.is24HourFormat(this);
		SimpleDateFormat sdf12Hr = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		SimpleDateFormat sdf24Hr = new SimpleDateFormat("HH:mm", Locale.getDefault());

		int clockPeriodResId[] = {
				R.string.setting_notify_alarm_period_1, 
				R.string.setting_notify_alarm_period_2, 
				R.string.setting_notify_alarm_period_3, 
				R.string.setting_notify_alarm_period_4, 
				R.string.setting_notify_alarm_period_5, 
				R.string.setting_notify_alarm_period_6, 
				R.string.setting_notify_alarm_period_7, 
				};
		
		// Derives the period label. isClockPeriodEveryDay stays true only if all seven days are
		// on. isClockPeriodWorkingDay stays true only if days 0–4 are on and days 5–6 are off: an
		// on day at index 5 or 6 clears it, and an off day below index 5 clears it. For example,
		// with days 0 and 2 on, both flags end false and the text is the two day labels, each
		// followed by a space.
		Boolean isClockPeriodEveryDay = true;
		Boolean isClockPeriodWorkingDay = true;
		String clockPeriodText = "";
		for (int i=0;i<7;i++) {
			String dataName = clockPeriod[i];
			String dataDefault = clockPeriodDefault[i];
			Boolean bRunning = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, dataName, dataDefault));
			if (bRunning) {
				clockPeriodText += getResources().getString(clockPeriodResId[i]) + " ";
				if (isClockPeriodWorkingDay) {
					if (i < 5)
						isClockPeriodWorkingDay = true;
					else
						isClockPeriodWorkingDay = false;
				}
			}
			else {
				if (i < 5)
					isClockPeriodWorkingDay = false;
				isClockPeriodEveryDay = false;
			}
		}

		// Used to inflate a separate row view for each of the four table items.
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//功能開關
		FunctionSwitchClickListener switchListener = new FunctionSwitchClickListener();
		functionSwitch.setClickListener(switchListener);
		RelativeLayout viewSwitch = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view , null);
		TextView title = (TextView) viewSwitch.findViewById(R.id.setting_function_title);
		title.setText(getString(R.string.setting_notify_alarm_state));

		View switchView = viewSwitch.findViewById(R.id.switch_id);
		// The instanceof test already rules out null; the cast then expects the layout's switch_id
		// view to be a SwitchButton.
		if (switchView != null && switchView instanceof Checkable) {
			SwitchButton switchButton = (SwitchButton) switchView;
			Boolean bRunning = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, clockEnable, clockEnableDefault));
			switchButton.setChecked(bRunning);
			// Each toggle is written to storage at once as "true" or "false"; no confirm step
			// follows.
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String isRunning = String.valueOf(isChecked);
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, clockEnable, isRunning);
				}
			});
		}
		
		ViewItem itemSwitch = new ViewItem(viewSwitch);
		functionSwitch.addViewItem(itemSwitch);

		//功能參數
		FunctionParamClickListener paramListener = new FunctionParamClickListener();
		functionParam.setClickListener(paramListener);
		RelativeLayout viewParam = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_nonsubtitle , null);

		title = (TextView) viewParam.findViewById(R.id.setting_function_title);
		title.setText(getString(R.string.setting_notify_alarm_time));

		// These zeros remain only when a stored string is empty, and in that case the time row is
		// left without value text.
		Integer hour = 0;
		Integer minute = 0;
		String dataHour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, clockHour , clockHourDefault);
		String dataMinute = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, clockMinute , clockMinuteDefault);

		tvData = (TextView) viewParam.findViewById(R.id.tvData);
		// Both strings must be non-empty before parsing; a non-numeric stored value would make
		// Integer.valueOf throw NumberFormatException.
		if (dataHour.length() > 0 && dataMinute.length() > 0) {
			//解析配置的啟動設置時間
			hour = Integer.valueOf(dataHour);
			minute = Integer.valueOf(dataMinute);
			// Only the hour and minute of the current date are replaced, which is all the formats
			// print: hour 19 and minute 5 give "19:05" in 24-hour mode, or 07:05 with the locale's
			// PM marker in 12-hour mode.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			String cText = "";
			if (!is24Hour) {
				cText = sdf12Hr.format(cal.getTime());
			} else {
				cText = sdf24Hr.format(cal.getTime());
			}
			tvData.setText(cText);
		}
		
		ViewItem itemParam = new ViewItem(viewParam);
		functionParam.addViewItem(itemParam);
		
		// Added second, so it sits at index 1 of functionParam, which matches the index == 1
		// branch of FunctionParamClickListener.
		RelativeLayout viewParam2 = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_nonsubtitle , null);

		title = (TextView) viewParam2.findViewById(R.id.setting_function_title);
		title.setText(getString(R.string.setting_notify_alarm_smart_alarm));

		String dataSmartAlarm = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, clockSmart , clockSmartDefault);

		tvData = (TextView) viewParam2.findViewById(R.id.tvData);
		if (dataSmartAlarm.length() > 0) {
			// The stored number goes before the tips string; for example, a stored "10" is shown
			// as 10, a space, and then the tips text.
			tvData.setText(String.format("%1$d %2$s", Integer.valueOf(dataSmartAlarm) , getResources().getString(R.string.setting_notify_alarm_smart_alarm_tips)));
		}

		itemParam = new ViewItem(viewParam2);
		functionParam.addViewItem(itemParam);

		//功能定期
		FunctionPeriodClickListener periodListener = new FunctionPeriodClickListener();
		functionPeriod.setClickListener(periodListener);
		RelativeLayout viewPeriod = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_nonsubtitle , null);

		title = (TextView) viewPeriod.findViewById(R.id.setting_function_title);
		title.setText(getString(R.string.setting_notify_alarm_period));

		tvData = (TextView) viewPeriod.findViewById(R.id.tvData);
		// Every day is checked first, because seven on days would also have cleared the
		// working-day flag.
		if (isClockPeriodEveryDay) {
			tvData.setText(getResources().getString(R.string.setting_notify_alarm_period_every_day));
		}
		else if (isClockPeriodWorkingDay) {
			tvData.setText(getResources().getString(R.string.setting_notify_alarm_period_working_day));
		}
		else {
			// Text longer than 15 characters with at least four day tokens gets a line break
			// before the fifth token: six days "A B C D E F " become "A B C D " and then "E F " on
			// the next line. With exactly four tokens, index 4 is never reached, so no break is
			// added.
			if (clockPeriodText.length() > 15) {
				//分兩行顯示
				String[] xx = clockPeriodText.split(" ");
				if (xx.length >= 4) {
					clockPeriodText = "";
					for (int i=0; i<xx.length ; i++) {
						if (i == 4)
							clockPeriodText += "\n" + xx[i] + " ";
						else
							clockPeriodText += xx[i] + " ";
					}
					tvData.setText(clockPeriodText);
				}
				else {
					tvData.setText(clockPeriodText);
				}
			}
			else
				tvData.setText(clockPeriodText);
		}

		ViewItem itemPeriod = new ViewItem(viewPeriod);
		functionPeriod.addViewItem(itemPeriod);

		// Each table draws its added items only after commit.
		functionSwitch.commit();
		functionParam.commit();
		functionPeriod.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;

		if (requestCode == 7) {
			createList();
		}
	}
	
	/**
	 * Clicks on the switch row are only logged; the stored value changes through the SwitchButton
	 * listener set in createList.
	 */
	private class FunctionSwitchClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
		}
	}
	
	private class FunctionParamClickListener implements UITableView.ClickListener {
		/**
		 * Shared between onClick and the OK-button callback; each time-dialog opening replaces it.
		 */
		private TimePicker timePicker;

		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
			if (index == 0) {
				AlertDialog.Builder dialog;
				View view;
				LayoutInflater layoutInflater;
				layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.wheel_time_view, null);
				timePicker = (TimePicker) view.findViewById(R.id.timePicker);
				
				// Stored strings are parsed directly to preset the picker to the saved time.
				int hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, clockHour , clockHourDefault));
				int minute = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, clockMinute , clockMinuteDefault));
				
				timePicker.setCurrentHour(hour);
				timePicker.setCurrentMinute(minute);
				// Keeps the picker's child views from taking focus, so values change through the
				// picker controls rather than by typing.
				timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
				timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					}
				});

				boolean is24Hour = DateFormat.is24HourFormat(DupSettingAlarmClockInfoActivity.this);
				timePicker.setIs24HourView(is24Hour);
				dialog = new AlertDialog.Builder(DupSettingAlarmClockInfoActivity.this)
				.setView(view)
				.setTitle(getResources().getString(R.string.setting_notify_alarm_time))
				.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						timePicker.setIs24HourView(true);
						int hour = timePicker.getCurrentHour();
						timePicker.setIs24HourView(false);
						int minute = timePicker.getCurrentMinute();
		    			
						// Both values are stored as decimal strings, and the list is rebuilt so
						// the time row shows them.
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, clockHour, String.valueOf(hour));
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, clockMinute, String.valueOf(minute));
						
						createList();
					}
				})
				.setNegativeButton(getResources().getString(R.string.action_cancel), null);
				dialog.show();
			}
			else if (index == 1) {
				View view;
				LayoutInflater layoutInflater;
				WheelView wv;
				String[] arr;
				// Holds the strings "0" to "59", so a wheel index equals the number it shows and
				// can be stored as the value itself.
				arr = new String[60];
				for (int i=0; i<60;i++) {
					arr[i] = String.valueOf(i);
				}
				layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.wheel_view, null);
				wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
				wv.setItems(Arrays.asList(arr));
				// The stored number is used directly as the starting wheel index, which relies on
				// it being in 0–59.
				int seled = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, clockSmart , clockSmartDefault));
				wv.setSeletion(seled);
				wv.setOnWheelViewListener(new WheelView.OnWheelViewListener()
				{
					@Override
					public void onSelected(int selectedIndex, String item)
					{
					}
				});
				
				new AlertDialog.Builder(DupSettingAlarmClockInfoActivity.this)
				.setView(view)
				.setTitle(getResources().getString(R.string.setting_notify_alarm_smart_alarm))
				.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The index is read only when OK is pressed; the empty onSelected listener
						// stores nothing while the wheel moves.
						int selectedIndex = wv.getSeletedIndex();
						
		    			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, clockSmart, String.valueOf(selectedIndex));

						createList();
					}
				})
				.setNegativeButton(getResources().getString(R.string.action_cancel), null)
				.show();
			}
		}
	}
	
	/**
	 * Index 0, the only period row, opens the editor screen, and its result comes back through
	 * onActivityResult with code 7.
	 */
	private class FunctionPeriodClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
			if (index == 0) {
				Intent result = new Intent();
				result.setClass(DupSettingAlarmClockInfoActivity.this, DupSettingAlarmClockPeriodInfoActivity.class);

				Bundle b = new Bundle();
				
				int clockPeriodResId[] = {
						R.string.setting_notify_alarm_period_1, 
						R.string.setting_notify_alarm_period_2, 
						R.string.setting_notify_alarm_period_3, 
						R.string.setting_notify_alarm_period_4, 
						R.string.setting_notify_alarm_period_5, 
						R.string.setting_notify_alarm_period_6, 
						R.string.setting_notify_alarm_period_7, 
						};

				// The literal values are all replaced in the loop below; Boolean.valueOf turns any
				// stored string other than "true" (in any letter case) into "false".
				String clockPeriodA[] = {"true", "true", "true", "true", "true", "false", "false"};
				for (int i=0;i<7;i++) {
					//讀取當前動作定期
					clockPeriodA[i] = String.valueOf(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, clockPeriod[i], clockPeriodDefault[i])));
				}
				
				b.putString("caption", getResources().getString(R.string.setting_notify_alarm_period));
				// titles, keys and keysValues are parallel arrays of seven entries in the same day
				// order, so entry i in each refers to the same day.
				b.putIntArray("titles", clockPeriodResId);
				b.putStringArray("keys", clockPeriod);
				b.putStringArray("keysValues", clockPeriodA);
				result.putExtras(b);
				
				// Request code 7 is the one value onActivityResult responds to by rebuilding the
				// list.
				startActivityForResult(result, 7);
			}
		}
	}
	
	/**
	 * Only logs the clicked index; it takes no other action.
	 */
	private class FunctionConfirmClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
		}
	}
}
