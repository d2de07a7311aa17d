/*
 * Lets the user set up to three automatic sleep periods and sends them to the bracelet; each
 * period is an on/off flag plus a start and end time, kept as running data in the app database.
 * createList rebuilds three UITableViews from that stored data, one table per period. Each switch
 * toggle or time-picker OK writes the data back and calls createList again, so the screen is
 * always redrawn from the database. The sync button checks the device state and rejects
 * overlapping enabled periods through isTimeOverlap and WhetherTimeOverlap. It then packs all
 * three periods into an 18-byte command and hands it to BluetoothLeService. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, closes the loading dialog and reports success
 * or error.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.imid.view.SwitchButton;

public class DupSettingAutoSleepInfoActivity extends Activity {
	
	/**
	 * Log tag used only by writeBleCmd; two of the click listeners log under their own literal tag
	 * instead.
	 */
	private final static String TAG = "DupSettingAutoSleepInfoActivity";
	/**
	 * Each table shows one sleep period whatever its name: functionSwitch holds period 1,
	 * functionParam period 2 and functionPeriod period 3. In each, row 0 is the enable switch, and
	 * rows 1 and 2 are the start and end times, present only while that period is enabled. The
	 * click listeners rely on these indices.
	 */
	UITableView functionSwitch, functionParam, functionPeriod;
	/**
	 * Opened in initDb at the start of onCreate. Every read and write of the period settings goes
	 * through it, so it must exist before createList or any listener runs.
	 */
	private IBraceletplusSQLiteHelper iBraceletplusHelper;
	/**
	 * Reassigned to each time row's value view while createList builds the rows, so after a build
	 * it holds the last time row created; only createList uses it.
	 */
	private TextView tvData;
	
	/** Dialog to show to user that we're processing their request. */
	protected LoadingDialog operatingDialog;
	
	/**
	 * Handles the two save-result actions registered in init. Both paths close operatingDialog,
	 * which the sync handler creates just before sending, then show an info dialog whose OK button
	 * only closes it.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("8SPORT.ACTION_NOTIFY_SAVE_SLEEP_PREFERENCE_SUCCESS")) {
				
				operatingDialog.hide();
				operatingDialog.dismiss();
				
				new AlertDialog.Builder(DupSettingAutoSleepInfoActivity.this)
				.setTitle(R.string.app_info)
				.setMessage(getResources().getString(R.string.action_save_sleep_preference_success))
				.setPositiveButton(R.string.action_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
				
			}
			else if (action.equals("8SPORT.ACTION_NOTIFY_SAVE_SLEEP_PREFERENCE_ERROR")) {
				
				operatingDialog.hide();
				operatingDialog.dismiss();
				
				new AlertDialog.Builder(DupSettingAutoSleepInfoActivity.this)
				.setTitle(R.string.app_info)
				.setMessage(getResources().getString(R.string.action_save_sleep_preference_error))
				.setPositiveButton(R.string.action_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
				
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Releases the receiver registered by init during onCreate, so each instance registers and
		// unregisters it once.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Builds the screen in a fixed order. The database is opened before createList reads stored
	 * settings, and the three tables are looked up before createList fills them. The receiver is
	 * registered last, through init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before setContentView because requestWindowFeature only takes
		// effect when called before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_auto_sleep);
		
		initDb();
		functionSwitch = (UITableView) findViewById(R.id.function_switch);
		functionParam = (UITableView) findViewById(R.id.function_param);
		functionPeriod = (UITableView) findViewById(R.id.function_period);
		
		createList();
		
		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The sync button is the only path in this class that sends settings to the device;
		// toggles and pickers only store them.
		LinearLayout llSync = (LinearLayout) findViewById(R.id.llSync);
		llSync.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored BLE state defaults to 0 when absent; Integer.valueOf throws
				// NumberFormatException if a non-numeric string was stored.
				int bleState = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "cur_ble_state", String.valueOf(0)));
				// Sending is refused when no device address is stored or the state is 0 or 1.
				// Overlap checks and packet building run only after this guard passes.
				if (IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper).getBleDeviceAddress() == null || bleState == 0 || bleState == 1) {
					new AlertDialog.Builder(DupSettingAutoSleepInfoActivity.this)
					.setTitle(R.string.app_info)
					.setMessage(getResources().getString(R.string.app_device_error_not_available))
					.setPositiveButton(R.string.action_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
					
					return;
				}
				
				// Enabled periods that overlap block the send with a short toast and no loading
				// dialog. Disabled periods are never compared, so their stored times may overlap
				// freely.
				if (isTimeOverlap()) {
					Toast.makeText(DupSettingAutoSleepInfoActivity.this, getResources().getString(R.string.Period_Overlap), Toast.LENGTH_SHORT).show();
				}
				else {
					
					// The command is 18 bytes: two fixed header bytes, then a 5-byte group for
					// each of periods 1, 2 and 3 at offsets 2, 7 and 12, then an XOR checksum at
					// offset 17. Each group holds the enable flag, start hour, start minute, end
					// hour and end minute.
					byte[] advDataVal = new byte[18];
					advDataVal[0] = (byte)0x9D;
					advDataVal[1] = (byte)0x0F;
					// The enable byte is 1 or 0 from the stored flag. Boolean.valueOf gives false
					// for any string other than a case-insensitive true, including the false
					// default used when nothing is stored.
					if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_Enable", String.valueOf(false)))) {
						advDataVal[2] = (byte)0x01;
					}
					else {
						advDataVal[2] = (byte)0x00;
					}
					// Time bytes carry plain hour and minute numbers. The defaults 23:00 and 07:00
					// here must match those in createList, the time pickers and isTimeOverlap, or
					// an unset period would be shown and checked differently from what is sent.
					advDataVal[3] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_start_hour", "23"));
					advDataVal[4] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_start_min", "0"));
					advDataVal[5] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_end_hour", "7"));
					advDataVal[6] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_end_min", "0"));
					
					// Same layout for period 2, starting at offset 7.
					if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_Enable", String.valueOf(false)))) {
						advDataVal[7] = (byte)0x01;
					}
					else {
						advDataVal[7] = (byte)0x00;
					}
					advDataVal[8] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_start_hour", "23"));
					advDataVal[9] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_start_min", "0"));
					advDataVal[10] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_end_hour", "7"));
					advDataVal[11] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_end_min", "0"));
					
					// Period 3 fills offsets 12 to 16, the last payload bytes before the checksum.
					if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_Enable", String.valueOf(false)))) {
						advDataVal[12] = (byte)0x01;
					}
					else {
						advDataVal[12] = (byte)0x00;
					}
					advDataVal[13] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_start_hour", "23"));
					advDataVal[14] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_start_min", "0"));
					advDataVal[15] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_end_hour", "7"));
					advDataVal[16] = (byte)Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_end_min", "0"));
					
					// XOR checksum over bytes 2..16
					int sum = 0x00;
					// Each byte is sign-extended when promoted to int, but the cast below keeps
					// only the low eight bits, which equal the XOR of the raw bytes. With all
					// periods disabled and default times, bytes 2..16 are 0,23,0,7,0 three times.
					// 23^7 is 16 and 16^16^16 is 16, so the checksum is 0x10, or 0x11 if only
					// period 1 is enabled.
					for (int i = 2; i < 17; i++) {
						sum = sum^advDataVal[i];
					}
					advDataVal[17] = (byte)sum;
					
					// A fresh dialog is created per send and stored in the field so the receiver
					// can close it; tapping outside it does not dismiss it.
					operatingDialog = new LoadingDialog(DupSettingAutoSleepInfoActivity.this);
					operatingDialog.setTips(getResources().getString(R.string.action_save_sleep_preference));
					operatingDialog.setCanceledOnTouchOutside(false);
					operatingDialog.show();
					
					// The receiver registered in init is what closes the dialog shown above, on
					// either save-result action.
					writeBleCmd(advDataVal);
				}
			}
		});
		
		// Registration comes after the click handlers are set; onDestroy undoes it.
		init();
	}
	
	/**
	 * Subscribes receiver to exactly the two save-result actions it handles. Call it once per
	 * instance, since onDestroy unregisters it once.
	 */
	private void init() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("8SPORT.ACTION_NOTIFY_SAVE_SLEEP_PREFERENCE_SUCCESS");
		filter.addAction("8SPORT.ACTION_NOTIFY_SAVE_SLEEP_PREFERENCE_ERROR");
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Sends a byte command to BluetoothLeService through startService, packed in a Bundle as cmd
	 * set to send plus the params array. startService returns the started component or null, and
	 * only a non-null result is logged.
	 */
	private void writeBleCmd(byte[] params) {
		Intent intent = new Intent(this,BluetoothLeService.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "send");
		bundle.putByteArray("params", params);
		intent.putExtras(bundle);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName result = startService(intent);
		if (result!=null) {
			Log.d(TAG, "writeBleCmd result="+result.toString());
		}
	}
	
	private void initDb() {
		// Passes the database name and schema version 2 to the helper. This one instance is then
		// handed to the static helper methods everywhere in the class.
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, "ibraceletplus.db", null, 2);
	}
	
	/**
	 * Rebuilds all three tables from stored settings. It clears them first, so calling it again
	 * after a toggle, a picker OK or onActivityResult replaces the rows rather than appending.
	 * commit is called on each table at the end.
	 */
	private void createList() {
		functionSwitch.clear();
		functionParam.clear();
		functionPeriod.clear();
		
		// Picks the display pattern from the system 24-hour setting once per build. 23:00 shows as
		// 23:00 with HH:mm, or as 11:00 plus the locale's PM marker with hh:mm a.
		boolean is24HourFormat = DateFormat.is24HourFormat(DupSettingAutoSleepInfoActivity.this);
		SimpleDateFormat sdf1 = new SimpleDateFormat( "hh:mm a" , Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat( "HH:mm" , Locale.getDefault());
		
		// One Calendar is reused for every time row. Only hour of day and minute are set, so the
		// other fields keep the current date, which the hh:mm and HH:mm patterns never print.
		Calendar c = Calendar.getInstance();
		RelativeLayout layout = null;
		ViewItem item = null;
 
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FunctionSwitchClickListener functionSwitchClickListener = new FunctionSwitchClickListener();
		// A new listener is attached on every rebuild; it treats row indices 1 and 2 as this
		// table's start and end rows.
		functionSwitch.setClickListener(functionSwitchClickListener);
		
		//main switch
		layout = (RelativeLayout) li.inflate(R.layout.setting_function_switch_view, null);
		((TextView) layout.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_auto_sleep_1));
		
		// The flag is read once per build and drives both the switch position and whether the time
		// rows exist, so the two agree within a build.
		boolean isSwitchOn = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_Enable", String.valueOf(false)));
		
		View view = layout.findViewById(R.id.switch_id);
	    // setChecked runs before the listener is attached, so showing the stored state does not
	    // fire the listener and trigger another write and rebuild. The null and Checkable test
	    // skips both steps when the layout has no such view.
	    if(view != null && view instanceof Checkable) {
	    	
	    	((SwitchButton)view).setChecked(isSwitchOn);
	    	((SwitchButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// A toggle stores the new flag as the string true or false and then rebuilds,
					// which adds or removes the two time rows under this switch.
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Auto_Sleep_1_Enable", String.valueOf(isChecked));
					createList();
				}
			});
	    }
	    
	    // Row 0 of this table is always the switch row.
	    item = new ViewItem(layout);
		functionSwitch.addViewItem(item);
		
		// Time rows are added only when the period is enabled, which keeps them at indices 1 and 2
		// as FunctionSwitchClickListener expects.
		if (isSwitchOn) {
			//Start time
			layout = (RelativeLayout) li.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
			((TextView) layout.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_auto_sleep_starttime));
			
			// Hour and minute are stored as separate strings, defaulting to 23 and 0 for the start
			// and to 7 and 0 for the end.
			String sStartHour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_start_hour", "23");
			String sStartMin = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_start_min", "0");
			
			if (layout != null) {
				tvData = ((TextView) layout.findViewById(R.id.tvData));
				// Empty strings skip formatting and leave the layout's own text; non-numeric text
				// would make Integer.valueOf throw.
				if (sStartHour.length() > 0 && sStartMin.length() > 0) {
					int iStartHour = Integer.valueOf(sStartHour);
					int iStartMin = Integer.valueOf(sStartMin);
					
					// Example: hour 7 and minute 0 give 07:00 in 24-hour mode, or 07:00 with the
					// AM marker otherwise.
					c.set(Calendar.HOUR_OF_DAY, iStartHour);
					c.set(Calendar.MINUTE, iStartMin);
					String localTime = null;
					if (!is24HourFormat) {
						localTime = sdf1.format(c.getTime());
					}
					else {
						localTime = sdf2.format(c.getTime());
					}
					tvData.setText(localTime);
				}
			}
		 
			// Start row, at index 1.
			item = new ViewItem(layout);
			functionSwitch.addViewItem(item);
			
			
			//End time
			layout = (RelativeLayout) li.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
			((TextView) layout.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_auto_sleep_endtime));
			
			String sEndHour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_end_hour", "7");
			String sEndMin = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_end_min", "0");
			
			if (layout != null) {
				tvData = ((TextView) layout.findViewById(R.id.tvData));
				if (sEndHour.length() > 0 && sEndMin.length() > 0) {
					int iEndHour = Integer.valueOf(sEndHour);
					int iEndMin = Integer.valueOf(sEndMin);
					
					c.set(Calendar.HOUR_OF_DAY, iEndHour);
					c.set(Calendar.MINUTE, iEndMin);
					String localTime = null;
					if (!is24HourFormat) {
						localTime = sdf1.format(c.getTime());
					}
					else {
						localTime = sdf2.format(c.getTime());
					}
					tvData.setText(localTime);
				}
			}
			
			// End row, at index 2.
			item = new ViewItem(layout);
			functionSwitch.addViewItem(item);
		}
		
		///// Profile2 ////////////////
		//profile2 switch
		FunctionParamClickListener functionParamClickListener = new FunctionParamClickListener();
		// Period 2 uses the same three-row layout in its own table, with
		// FunctionParamClickListener writing the Auto_Sleep_2 keys.
		functionParam.setClickListener(functionParamClickListener);
		
		layout = (RelativeLayout) li.inflate(R.layout.setting_function_switch_view, null);
		((TextView) layout.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_auto_sleep_2));
		
		View profile2SwitchView = layout.findViewById(R.id.switch_id);
		
		// Period 2's flag controls this switch and its time rows exactly as period 1's does.
		boolean switch2On =  Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_Enable", String.valueOf(false)));
	    if(profile2SwitchView != null && profile2SwitchView instanceof Checkable) {
	    	((SwitchButton)profile2SwitchView).setChecked(switch2On);
	    	((SwitchButton)profile2SwitchView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Auto_Sleep_2_Enable", String.valueOf(isChecked));
					createList();
				}
			});
	    }
	    
	    item = new ViewItem(layout);
		functionParam.addViewItem(item);
		
		// Same guard as period 1: rows 1 and 2 exist only while period 2 is enabled.
		if (switch2On) {
			//Start time
			layout = (RelativeLayout) li.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
			((TextView) layout.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_auto_sleep_starttime));
			
			String sParamStartHour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_start_hour", "23");
			String sParamStartMin = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_start_min", "0");
			
			if (layout != null) {
				tvData = ((TextView) layout.findViewById(R.id.tvData));
				if (sParamStartHour.length() > 0 && sParamStartMin.length() > 0) {
					int iStartHour = Integer.valueOf(sParamStartHour);
					int iStartMin = Integer.valueOf(sParamStartMin);
					
					c.set(Calendar.HOUR_OF_DAY, iStartHour);
					c.set(Calendar.MINUTE, iStartMin);
					String localTime = null;
					if (!is24HourFormat) {
						localTime = sdf1.format(c.getTime());
					}
					else {
						localTime = sdf2.format(c.getTime());
					}
					tvData.setText(localTime);
				}
			}
			
			item = new ViewItem(layout);
			functionParam.addViewItem(item);
			
			
			//End time
			layout = (RelativeLayout) li.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
			((TextView) layout.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_auto_sleep_endtime));
			
			String sParamEndHour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_end_hour", "7");
			String sParamEndMin = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_end_min", "0");
			
			if (layout != null) {
				tvData = ((TextView) layout.findViewById(R.id.tvData));
				if (sParamEndHour.length() > 0 && sParamEndMin.length() > 0) {
					int iEndHour = Integer.valueOf(sParamEndHour);
					int iEndMin = Integer.valueOf(sParamEndMin);
					
					c.set(Calendar.HOUR_OF_DAY, iEndHour);
					c.set(Calendar.MINUTE, iEndMin);
					String localTime = null;
					if (!is24HourFormat) {
						localTime = sdf1.format(c.getTime());
					}
					else {
						localTime = sdf2.format(c.getTime());
					}
					tvData.setText(localTime);
				}
			}
			
			item = new ViewItem(layout);
			functionParam.addViewItem(item);
		}
		
		///// Profile3 ////////////////
		//profile3 switch
		FunctionPeriodClickListener functionPeriodClickListener = new FunctionPeriodClickListener();
		// Period 3 follows the same pattern, with FunctionPeriodClickListener and the Auto_Sleep_3
		// keys.
		functionPeriod.setClickListener(functionPeriodClickListener);
		
		layout = (RelativeLayout) li.inflate(R.layout.setting_function_switch_view, null);
		((TextView) layout.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_auto_sleep_3));
		
		View profile3SwitchView = layout.findViewById(R.id.switch_id);
		
		boolean switch3On = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_Enable", String.valueOf(false)));
		
	    if(profile3SwitchView != null && profile3SwitchView instanceof Checkable) {
	    	((SwitchButton)profile3SwitchView).setChecked(switch3On);
	    	((SwitchButton)profile3SwitchView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Auto_Sleep_3_Enable", String.valueOf(isChecked));
					createList();
				}
			});
	    }
	    
	    item = new ViewItem(layout);
		functionPeriod.addViewItem(item);
		
		// Period 3's time rows are present only while it is enabled.
		if (switch3On) {
			//Start time
			layout = (RelativeLayout) li.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
			((TextView) layout.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_auto_sleep_starttime));
			
			String sPeriodStartHour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_start_hour", "23");
			String sPeriodStartMin = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_start_min", "0");
			
			if (layout != null) {
				tvData = ((TextView) layout.findViewById(R.id.tvData));
				if (sPeriodStartHour.length() > 0 && sPeriodStartMin.length() > 0) {
					int iStartHour = Integer.valueOf(sPeriodStartHour);
					int iStartMin = Integer.valueOf(sPeriodStartMin);
					
					c.set(Calendar.HOUR_OF_DAY, iStartHour);
					c.set(Calendar.MINUTE, iStartMin);
					String localTime = null;
					if (!is24HourFormat) {
						localTime = sdf1.format(c.getTime());
					}
					else {
						localTime = sdf2.format(c.getTime());
					}
					tvData.setText(localTime);
				}
			}
			
			item = new ViewItem(layout);
			functionPeriod.addViewItem(item);
			
			
			//End time
			layout = (RelativeLayout) li.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
			((TextView) layout.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_auto_sleep_endtime));
			
			String sPeriodEndHour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_end_hour", "7");
			String sPeriodEndMin = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_end_min", "0");
			
			if (layout != null) {
				tvData = ((TextView) layout.findViewById(R.id.tvData));
				if (sPeriodEndHour.length() > 0 && sPeriodEndMin.length() > 0) {
					int iEndHour = Integer.valueOf(sPeriodEndHour);
					int iEndMin = Integer.valueOf(sPeriodEndMin);
					
					c.set(Calendar.HOUR_OF_DAY, iEndHour);
					c.set(Calendar.MINUTE, iEndMin);
					String localTime = null;
					if (!is24HourFormat) {
						localTime = sdf1.format(c.getTime());
					}
					else {
						localTime = sdf2.format(c.getTime());
					}
					tvData.setText(localTime);
				}
			}
			
			item = new ViewItem(layout);
			functionPeriod.addViewItem(item);
		}
		
		
		// All three tables are committed only after every row is added, so a rebuild triggered
		// from one table also redraws the other two.
		functionSwitch.commit();
		functionParam.commit();
		functionPeriod.commit();
	}
	
	/**
	 * Handles clicks on period 1's table. Index 0 is the switch row and does nothing here, because
	 * its SwitchButton has its own listener. Indices 1 and 2 open a time picker dialog for the
	 * start or end time and save the choice on OK.
	 */
	private class FunctionSwitchClickListener implements UITableView.ClickListener {
		/**
		 * Holds the picker of the dialog this listener opened last; the OK handlers read this
		 * field, not a local.
		 */
		private TimePicker timePicker;
		
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
			
			if (index == 0) {
				//switch
			}
			else if (index == 1) {
				//Start time
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				// A new picker view is inflated on each click, so each dialog gets its own picker.
				View timeV = inflater.inflate(R.layout.wheel_time_view, null);
        		timePicker = (TimePicker) timeV.findViewById(R.id.timePicker);
        		
        		// The picker starts at the stored time, or at 23:00 when nothing is stored, the
        		// same default that createList shows.
        		int period_start_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_1_start_hour", "23"));
        		int period_start_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_1_start_min", "0"));
        		timePicker.setCurrentHour(period_start_hour);
        		timePicker.setCurrentMinute(period_start_min);
        		
        		// The time-change callback is empty. The chosen time is read only when OK is
        		// pressed, so Cancel leaves stored data untouched.
        		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
						
					}
				});
        		
        		// Picker mode follows the system setting, matching how createList formats the
        		// rows.
        		boolean is24HourFormat = DateFormat.is24HourFormat(DupSettingAutoSleepInfoActivity.this);
				timePicker.setIs24HourView(is24HourFormat);
        		
        		new AlertDialog.Builder(DupSettingAutoSleepInfoActivity.this).setView(timeV).
        		setTitle(getResources().getString(R.string.setting_auto_sleep_starttime)).
				setPositiveButton(getResources().getString(R.string.action_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
				        		// The hour is read with the picker in 24-hour view, and the minute
				        		// after switching back to 12-hour view. getCurrentHour reports
				        		// hour of day, which is what createList and the sync packet use.
				        		timePicker.setIs24HourView(true); 
				        		int hour = timePicker.getCurrentHour();
				        		timePicker.setIs24HourView(false); 
				        		int min = timePicker.getCurrentMinute();
				        		
				        		// Hour and minute are written as separate keys, then createList
				        		// redraws the row with the new time. Nothing reaches the device
				        		// until sync is pressed.
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_1_start_hour", String.valueOf(hour));
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_1_start_min", String.valueOf(min));
				        		
				        		createList();
							}
						}).
				setNegativeButton(getResources().getString(R.string.action_cancel), null).
						show();
			}
			else if (index == 2) {
				//End time
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				// The end time follows the same steps, with the end keys and a 07:00 default.
				View timeV = inflater.inflate(R.layout.wheel_time_view, null);
        		timePicker = (TimePicker) timeV.findViewById(R.id.timePicker);
        		
        		int period_end_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_1_end_hour", "7"));
        		int period_end_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_1_end_min", "0"));
        		timePicker.setCurrentHour(period_end_hour);
        		timePicker.setCurrentMinute(period_end_min);
        		
        		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
						
					}
				});
        		
        		boolean is24HourFormat = DateFormat.is24HourFormat(DupSettingAutoSleepInfoActivity.this);
				timePicker.setIs24HourView(is24HourFormat);
        		
        		new AlertDialog.Builder(DupSettingAutoSleepInfoActivity.this).setView(timeV).
        		setTitle(getResources().getString(R.string.setting_auto_sleep_endtime)).
				setPositiveButton(getResources().getString(R.string.action_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
				        		timePicker.setIs24HourView(true); 
				        		int hour = timePicker.getCurrentHour();
				        		timePicker.setIs24HourView(false); 
				        		int min = timePicker.getCurrentMinute();
				        		
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_1_end_hour", String.valueOf(hour));
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_1_end_min", String.valueOf(min));
				        		
				        		createList();
							}
						}).
				setNegativeButton(getResources().getString(R.string.action_cancel), null).
						show();
			}
		}	
	}
	
	/**
	 * Handles clicks on period 2's table with the same index rules as FunctionSwitchClickListener,
	 * reading and writing the Auto_Sleep_2 keys.
	 */
	private class FunctionParamClickListener implements UITableView.ClickListener {
		private TimePicker timePicker;
		
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
			
			if (index == 0) {
				//switch
			}
			else if (index == 1) {
				//Start time
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View timeV = inflater.inflate(R.layout.wheel_time_view, null);
        		timePicker = (TimePicker) timeV.findViewById(R.id.timePicker);
        		
        		// Preloads period 2's stored start time, 23:00 by default.
        		int sedentary_start_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_2_start_hour", "23"));
        		int sedentary_start_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_2_start_min", "0"));
        		timePicker.setCurrentHour(sedentary_start_hour);
        		timePicker.setCurrentMinute(sedentary_start_min);
        		
        		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
						
					}
				});
        		
        		boolean is24HourFormat = DateFormat.is24HourFormat(DupSettingAutoSleepInfoActivity.this);
				timePicker.setIs24HourView(is24HourFormat);
        		
        		new AlertDialog.Builder(DupSettingAutoSleepInfoActivity.this).setView(timeV).
        		setTitle(getResources().getString(R.string.setting_auto_sleep_starttime)).
				setPositiveButton(getResources().getString(R.string.action_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
				        		// Same read order as period 1: hour in 24-hour view, then minute.
				        		timePicker.setIs24HourView(true); 
				        		int hour = timePicker.getCurrentHour();
				        		timePicker.setIs24HourView(false); 
				        		int min = timePicker.getCurrentMinute();
				        		
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_2_start_hour", String.valueOf(hour));
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_2_start_min", String.valueOf(min));
				        		
				        		createList();
							}
						}).
				setNegativeButton(getResources().getString(R.string.action_cancel), null).
						show();
			}
			else if (index == 2) {
				//End time
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View timeV = inflater.inflate(R.layout.wheel_time_view, null);
        		timePicker = (TimePicker) timeV.findViewById(R.id.timePicker);
        		
        		// Preloads period 2's stored end time, 07:00 by default.
        		int sedentary_end_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_2_end_hour", "7"));
        		int sedentary_end_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_2_end_min", "0"));
        		timePicker.setCurrentHour(sedentary_end_hour);
        		timePicker.setCurrentMinute(sedentary_end_min);
        		
        		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
						
					}
				});
        		
        		boolean is24HourFormat = DateFormat.is24HourFormat(DupSettingAutoSleepInfoActivity.this);
				timePicker.setIs24HourView(is24HourFormat);
        		
        		new AlertDialog.Builder(DupSettingAutoSleepInfoActivity.this).setView(timeV).
        		setTitle(getResources().getString(R.string.setting_auto_sleep_endtime)).
				setPositiveButton(getResources().getString(R.string.action_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
				        		timePicker.setIs24HourView(true); 
				        		int hour = timePicker.getCurrentHour();
				        		timePicker.setIs24HourView(false); 
				        		int min = timePicker.getCurrentMinute();
				        		
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_2_end_hour", String.valueOf(hour));
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_2_end_min", String.valueOf(min));
				        		
				        		createList();
							}
						}).
				setNegativeButton(getResources().getString(R.string.action_cancel), null).
						show();
			}
		}	
	}
	
	/**
	 * Handles clicks on period 3's table with the same index rules, reading and writing the
	 * Auto_Sleep_3 keys; unlike the other two listeners it logs nothing.
	 */
	private class FunctionPeriodClickListener implements UITableView.ClickListener {
		private TimePicker timePicker;
		
		@Override
		public void onClick(int index) {
			if (index == 0) {
				//switch
			}
			else if (index == 1) {
				//Start time
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View timeV = inflater.inflate(R.layout.wheel_time_view, null);
        		timePicker = (TimePicker) timeV.findViewById(R.id.timePicker);
        		
        		// Preloads period 3's stored start time, 23:00 by default.
        		int medium_start_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_3_start_hour", "23"));
        		int medium_start_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_3_start_min", "0"));
        		timePicker.setCurrentHour(medium_start_hour);
        		timePicker.setCurrentMinute(medium_start_min);
        		
        		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
						
					}
				});
        		
        		boolean is24HourFormat = DateFormat.is24HourFormat(DupSettingAutoSleepInfoActivity.this);
				timePicker.setIs24HourView(is24HourFormat);
        		
        		new AlertDialog.Builder(DupSettingAutoSleepInfoActivity.this).setView(timeV).
        		setTitle(getResources().getString(R.string.setting_auto_sleep_starttime)).
				setPositiveButton(getResources().getString(R.string.action_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
				        		timePicker.setIs24HourView(true); 
				        		int hour = timePicker.getCurrentHour();
				        		timePicker.setIs24HourView(false); 
				        		int min = timePicker.getCurrentMinute();
				        		
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_3_start_hour", String.valueOf(hour));
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_3_start_min", String.valueOf(min));
				        		
				        		// Saving and then rebuilding refreshes period 3's rows along with
				        		// the other two tables.
				        		createList();
							}
						}).
				setNegativeButton(getResources().getString(R.string.action_cancel), null).
						show();
			}
			else if (index == 2) {
				//End time
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View timeV = inflater.inflate(R.layout.wheel_time_view, null);
        		timePicker = (TimePicker) timeV.findViewById(R.id.timePicker);
        		
        		// Preloads period 3's stored end time, 07:00 by default.
        		int medium_end_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_3_end_hour", "7"));
        		int medium_end_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
        				iBraceletplusHelper, "Auto_Sleep_3_end_min", "0"));
        		timePicker.setCurrentHour(medium_end_hour);
        		timePicker.setCurrentMinute(medium_end_min);
        		
        		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
						
					}
				});
        		
        		boolean is24HourFormat = DateFormat.is24HourFormat(DupSettingAutoSleepInfoActivity.this);
				timePicker.setIs24HourView(is24HourFormat);
        		
        		new AlertDialog.Builder(DupSettingAutoSleepInfoActivity.this).setView(timeV).
        		setTitle(getResources().getString(R.string.setting_auto_sleep_endtime)).
				setPositiveButton(getResources().getString(R.string.action_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
				        		timePicker.setIs24HourView(true); 
				        		int hour = timePicker.getCurrentHour();
				        		timePicker.setIs24HourView(false); 
				        		int min = timePicker.getCurrentMinute();
				        		
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_3_end_hour", String.valueOf(hour));
				        		IBraceletplusSQLiteHelper.addRunningData(
				        				iBraceletplusHelper, "Auto_Sleep_3_end_min", String.valueOf(min));
				        		
				        		createList();
							}
						}).
				setNegativeButton(getResources().getString(R.string.action_cancel), null).
						show();
			}
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored; a result for request code 7 rebuilds the tables from
		// stored settings.
		if (data == null) {
            return;
        }
		if (requestCode == 7) {
			createList();
		}
	}
	
	/**
	 * Returns true when any two enabled periods overlap. It reads all twelve time values up front,
	 * enabled or not, then compares only enabled pairs. With all three enabled it checks 1-2, 3-1
	 * and 3-2 and stops at the first hit; with two enabled it checks just that pair; with one or
	 * none it returns false.
	 */
	private boolean isTimeOverlap() {
		boolean result = false;
		
		// Defaults mirror createList and the sync packet; a stored non-numeric value makes
		// Integer.valueOf throw here.
		int start1_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_start_hour", "23"));
		int start1_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_start_min", "0"));
		int end1_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_end_hour", "7"));
		int end1_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_end_min", "0"));
		
		int start2_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_start_hour", "23"));
		int start2_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_start_min", "0"));
		int end2_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_end_hour", "7"));
		int end2_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_end_min", "0"));
		
		int start3_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_start_hour", "23"));
		int start3_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_start_min", "0"));
		int end3_hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_end_hour", "7"));
		int end3_min = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_end_min", "0"));
		
		if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_1_Enable", String.valueOf(false)))) {
			if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_Enable", String.valueOf(false)))) {
				if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_Enable", String.valueOf(false)))) {
					// The argument order decides which period takes the first role in
					// WhetherTimeOverlap, whose branches treat the two periods differently; pairs
					// that include period 3 always pass it first.
					result = WhetherTimeOverlap(start1_hour, start1_min, end1_hour, end1_min, start2_hour, start2_min, end2_hour, end2_min);
					if (result) {
						return result;
					}
					result = WhetherTimeOverlap(start3_hour, start3_min, end3_hour, end3_min, start1_hour, start1_min, end1_hour, end1_min);
					if (result) {
						return result;
					}
					result = WhetherTimeOverlap(start3_hour, start3_min, end3_hour, end3_min, start2_hour, start2_min, end2_hour, end2_min);
					if (result) {
						return result;
					}
				}
				else {
					result = WhetherTimeOverlap(start1_hour, start1_min, end1_hour, end1_min, start2_hour, start2_min, end2_hour, end2_min);
				}
			}
			else {
				if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_Enable", String.valueOf(false)))) {
					result = WhetherTimeOverlap(start3_hour, start3_min, end3_hour, end3_min, start1_hour, start1_min, end1_hour, end1_min);
				}
			}
		}
		else {
			if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_2_Enable", String.valueOf(false)))) {
				if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Auto_Sleep_3_Enable", String.valueOf(false)))) {
					result = WhetherTimeOverlap(start3_hour, start3_min, end3_hour, end3_min, start2_hour, start2_min, end2_hour, end2_min);
				}
			}
		}
		
		// Holds the last pair's result, or false when fewer than two periods are enabled.
		return result;
	}
	
	//判断两个时间区间是否有交集 
	private boolean WhetherTimeOverlap(int beginHour, int beginMinute, int endHour, int endMinute, int beginHour1, int beginMinute1, int endHour1, int endMinute1) {
		// Converts each period's start and end to minutes since midnight, so 23:00 becomes 1380.
		// An end on the same day goes into finishTime or finishTime3, and an end after midnight
		// goes into finishTime1 or finishTime4. A zero same-day end then marks that period as
		// running past midnight in the checks below.
		int beginTime = beginHour*60+beginMinute;//计算第一个开始时间 
		// finishTime stays 0 when the first period ends the next day. The checks below read that 0
		// as the past-midnight case, so a same-day 00:00-00:00 period is also handled as past
		// midnight.
		int finishTime = 0;
		int finishTime1 = 0;  

		// A period counts as same-day when its end is at or after its start, so equal start and
		// end is same-day. Otherwise the end is kept as minutes past the next midnight without
		// adding a day, except an end of exactly 00:00, which becomes 1440. For example,
		// 23:00-07:00 gives finishTime1 420, and 22:00-00:00 gives 1440.
		if(!(endHour > beginHour || (endHour == beginHour && endMinute >= beginMinute))) {//如果结束时间是第二天 
			if(endHour == 0 && endMinute == 0) //结束时间是第二天的00:00的情况 
				finishTime1 = endHour*60+endMinute+1440;//1440是一天总共的分钟数。  
			else 
				finishTime1 = endHour*60+endMinute;
		} 
		else {//结束时间是当天 
			finishTime = endHour*60+endMinute; //计算第一个结束时间  
		}  

		// The second period gets the same treatment: beginTime1, then finishTime3 when it ends the
		// same day, or finishTime4 when it ends after midnight, with 1440 for an end at 00:00.
		int beginTime1 = beginHour1*60+beginMinute1;   //计算第二个起始时间  
		int finishTime3 = 0; 
		int finishTime4 = 0;  

		if(!(endHour1 > beginHour1 || (endHour1 == beginHour1 && endMinute1 >= beginMinute1))) { //如果结束时间是第二天   
			if(endHour1 == 0 && endMinute1 == 0) //结束时间是第二天的00:00的情况 
				finishTime4 = endHour1*60 + endMinute1+1440; 
			else 
				finishTime4 = endHour1*60 + endMinute1; 
		} 
		else {//结束时间是当天   
			finishTime3 = endHour1*60 + endMinute1;     //计算第二个结束时间
		} 

		// A nonzero finishTime means the first period ends on its own day; the inner test then
		// splits on whether the second does too.
		if (finishTime != 0) {
			if (finishTime3 != 0) {
				// With both periods same-day, intervals are start-inclusive and end-exclusive, so
				// touching ends do not overlap. 09:00-12:00 (540-720) against 11:00-13:00
				// (660-780) hits this first test. Against 12:00-13:00 all three tests fail and the
				// method returns false.
				if (beginTime1>=beginTime&&beginTime1<finishTime) return true;             //如果第二个开始时间在第一个区间内 
				if (finishTime3>beginTime&&finishTime3<=finishTime) return true;           //如果第二个结束时间在第一个区间内 
				if (beginTime1<beginTime&&finishTime3>finishTime) return true;             //如果第二个时间区间包括第一个时间区间 
			} 
			else {
				// First period same-day, second past midnight. Besides the start and end tests,
				// the second's evening part overlaps when it starts at or before the first's
				// start. Its morning part overlaps when the first starts before finishTime4,
				// unless that end is the 1440 used for 00:00. 05:00-08:00 against 23:00-07:00
				// returns true on the end test, since 420 lies in 300..480; 09:00-12:00 against
				// 22:00-06:00 fails all four tests.
				if (beginTime1>=beginTime&&beginTime1<finishTime) return true;             //如果第二个开始时间在第一个区间内 
				if (finishTime4>beginTime&&finishTime4<=finishTime) return true;           //如果第二个结束时间在第一个区间内 
				// Example: first 20:00-21:00 against second 19:00-02:00 returns true here, since
				// 1140 is at most 1200.
				if (beginTime1<=beginTime) return true;
				if (beginTime<finishTime4&&finishTime4 != 1440) return true;               // first period starts inside the second's morning part
			}
		} 
		else {
			// both periods run past midnight
			if (finishTime3 == 0) return true;
			// First period past midnight. If the second is past midnight too, both contain
			// midnight and the line above returns true. Otherwise the second, a same-day period,
			// overlaps when its start is at or after the first's start, or its end is after it, or
			// when its start or end falls in the first's morning part up to finishTime1. The
			// morning tests are skipped when finishTime1 is 1440. 23:00-07:00 against 06:00-08:00
			// returns true because 360 < 420; against 09:00-12:00 both lines fail.
			if (beginTime1>=beginTime||(beginTime1<finishTime1&&finishTime1 != 1440)) return true;     //如果第二个开始时间在第一个区间内 
			if (finishTime3>beginTime||(finishTime3<=finishTime1&&finishTime1 != 1440)) return true;   //如果第二个结束时间在第一个区间内 
		}

		// Reached only when no test above found an overlap.
		return false; 
	}
}
