/*
 * Shows a settings list of alarm rows for the connected device and opens the per-alarm editor when
 * a row is tapped. onCreate first picks the stored-setting key names for the alarm number passed
 * in the launching intent. createList then builds the list from the helper's running data and the
 * Bluetooth device name. Which rows appear depends on the device name, and table positions 0 to 3
 * map to alarm numbers 1 to 4 in the click listener, so rows must be added in that order. The sync
 * button hands off to SetPersonalInfoActivity with infoType 2.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;
import br.com.dina.ui.widget.UITableView.ClickListener;

import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

public class DupSettingAlarmsInfoActivity  extends Activity{
	/**
	 * Table of alarm rows; every createList call clears and refills it, so it follows the current
	 * device name.
	 */
	UITableView alarms;
	/**
	 * Holds the data TextView of the most recently inflated row; each new row overwrites it.
	 */
	private TextView tvData;
	/**
	 * Alarm number from the launching intent; only 1 to 4 select key names in the switch below.
	 */
	private int alarm_id;
	private IBraceletplusSQLiteHelper iBraceletplusHelper;
	/**
	 * Key names in the running-data store for the chosen alarm, set in onCreate; they stay null
	 * when alarm_id falls outside 1 to 4.
	 */
	private String clockEnable;
	private String clockHour;
	private String clockMinute;
	private String clockSmart;
	/**
	 * One key per repeat period, indexed 0 to 6 to line up with the seven period name strings in
	 * createList.
	 */
	private String [] clockPeriod = new String[7];
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //取得传递参数
        Intent intent = getIntent();
		// A missing extra falls back to alarm 1, so launching without arguments reads alarm 1's
		// keys.
		alarm_id = intent.getIntExtra("alarm_id", 1);
		//=======================
		switch(alarm_id)
		{
			case 1:
				clockEnable = "Enable_Alarm_1_Clock";
				clockHour = "Enable_Alarm_1_Clock_Hour_1";
				clockMinute = "Enable_Alarm_1_Clock_Minute_1";
				clockSmart = "Enable_Alarm_1_Clock_Smart_Alarm_1";
				clockPeriod[0] = "Enable_Alarm_1_Clock_Period_1";
				clockPeriod[1] = "Enable_Alarm_1_Clock_Period_2";
				clockPeriod[2] = "Enable_Alarm_1_Clock_Period_3";
				clockPeriod[3] = "Enable_Alarm_1_Clock_Period_4";
				clockPeriod[4] = "Enable_Alarm_1_Clock_Period_5";
				clockPeriod[5] = "Enable_Alarm_1_Clock_Period_6";
				clockPeriod[6] = "Enable_Alarm_1_Clock_Period_7";
				break;
			case 2:
				clockEnable = "Enable_Alarm_2_Clock";
				clockHour = "Enable_Alarm_2_Clock_Hour_1";
				clockMinute = "Enable_Alarm_2_Clock_Minute_1";
				clockSmart = "Enable_Alarm_2_Clock_Smart_Alarm_1";
				clockPeriod[0] = "Enable_Alarm_2_Clock_Period_1";
				clockPeriod[1] = "Enable_Alarm_2_Clock_Period_2";
				clockPeriod[2] = "Enable_Alarm_2_Clock_Period_3";
				clockPeriod[3] = "Enable_Alarm_2_Clock_Period_4";
				clockPeriod[4] = "Enable_Alarm_2_Clock_Period_5";
				clockPeriod[5] = "Enable_Alarm_2_Clock_Period_6";
				clockPeriod[6] = "Enable_Alarm_2_Clock_Period_7";
				break;
			case 3:
				clockEnable = "Enable_Alarm_3_Clock";
				clockHour = "Enable_Alarm_3_Clock_Hour_1";
				clockMinute = "Enable_Alarm_3_Clock_Minute_1";
				clockSmart = "Enable_Alarm_3_Clock_Smart_Alarm_1";
				clockPeriod[0] = "Enable_Alarm_3_Clock_Period_1";
				clockPeriod[1] = "Enable_Alarm_3_Clock_Period_2";
				clockPeriod[2] = "Enable_Alarm_3_Clock_Period_3";
				clockPeriod[3] = "Enable_Alarm_3_Clock_Period_4";
				clockPeriod[4] = "Enable_Alarm_3_Clock_Period_5";
				clockPeriod[5] = "Enable_Alarm_3_Clock_Period_6";
				clockPeriod[6] = "Enable_Alarm_3_Clock_Period_7";
				break;
			case 4:
				clockEnable = "Enable_Alarm_4_Clock";
				clockHour = "Enable_Alarm_4_Clock_Hour_1";
				clockMinute = "Enable_Alarm_4_Clock_Minute_1";
				clockSmart = "Enable_Alarm_4_Clock_Smart_Alarm_1";
				clockPeriod[0] = "Enable_Alarm_4_Clock_Period_1";
				clockPeriod[1] = "Enable_Alarm_4_Clock_Period_2";
				clockPeriod[2] = "Enable_Alarm_4_Clock_Period_3";
				clockPeriod[3] = "Enable_Alarm_4_Clock_Period_4";
				clockPeriod[4] = "Enable_Alarm_4_Clock_Period_5";
				clockPeriod[5] = "Enable_Alarm_4_Clock_Period_6";
				clockPeriod[6] = "Enable_Alarm_4_Clock_Period_7";
				break;
		}
		//=======================

		setContentView(R.layout.activity_setting_notify_alarms);  
		// Looked up after setContentView because createList clears and fills this table.
		alarms = (UITableView) findViewById(R.id.alarms);

		// The helper has to exist before createList, which reads every stored value through it.
		initDb();
		createList();

		//返回按钮
		LinearLayout llBack = (LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//同步按钮
		LinearLayout llSync = (LinearLayout)findViewById(R.id.llSync);
		// Sync sends nothing itself; it opens SetPersonalInfoActivity with infoType 2 and leaves
		// the transfer to that screen.
		llSync.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DupSettingAlarmsInfoActivity.this, SetPersonalInfoActivity.class);
				Bundle b = new Bundle();
				b.putInt("infoType", 2);
				intent.putExtras(b);
				startActivity(intent);
			}
		});    
    }

	//初始化数据库
	private void initDb() {
		// Creates the helper for "ibraceletplus.db" with version argument 2, the same way the
		// screen-show-time activity does.
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, "ibraceletplus.db", null, 2);
	}

	/**
	 * Rebuilds the table from scratch in three steps: clear, add the rows the device supports,
	 * then commit. Calling it again after a result therefore never duplicates rows.
	 */
	private void createList() {

		alarms.clear();

		// Display names for the seven repeat periods, in the same order as clockPeriod.
		int[] clockPeriodName = {R.string.setting_notify_alarm_period_1, R.string.setting_notify_alarm_period_2,
				R.string.setting_notify_alarm_period_3, R.string.setting_notify_alarm_period_4,
				R.string.setting_notify_alarm_period_5, R.string.setting_notify_alarm_period_6,
				R.string.setting_notify_alarm_period_7 };
		
		String RepeatDay = "";
		Boolean bClockPeriod = false;
		for (int i = 0; i < 7; i++) {
			// Stored values are parsed with Boolean.valueOf, so only a case-insensitive "true"
			// marks a period, and a missing key falls back to "false". For example, periods 1 and
			// 3 stored as "true" give RepeatDay = name1 + " " + name3 + " ".
			bClockPeriod = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, clockPeriod[i], String.valueOf(false)));
			if (bClockPeriod == true) {
				RepeatDay += (getResources().getString(clockPeriodName[i]) + " ");
			} 
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		ClickListener clickListener = new FunctionSwitchClickListener();
		// The listener is set on every rebuild; its index-to-alarm mapping assumes the row order
		// below.
		alarms.setClickListener(clickListener);
		
		int bleStatus = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(this.iBraceletplusHelper, "cur_ble_state", String.valueOf(0)));
		// Device name of the stored Bluetooth device, passed through
		// SysUtils.isNewmineBackNewDeviceName with the main screen's device version. A null result
		// is treated below as no known device, and no rows are added.
		String bleDeviceName = SysUtils.isNewmineBackNewDeviceName(IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper).getBleDeviceName(),PremierMainActivity.getdeviceVersion());
		
		// True for six named device models; a null name yields false without calling SysUtils.
		boolean bSmartwatch =	(bleDeviceName != null) &&
								(SysUtils.isDeviceName(bleDeviceName, "power watch") || 
								 SysUtils.isDeviceName(bleDeviceName, "power watch+")||
								 SysUtils.isDeviceName(bleDeviceName, "power watch2")||
								 SysUtils.isDeviceName(bleDeviceName, "PL-3330")||
								 SysUtils.isDeviceName(bleDeviceName, "Smart Watch")||
								 SysUtils.isDeviceName(bleDeviceName, "TOUCHGO2.5"));

		// The first row (table index 0, alarm 1) appears for all six models, including "power
		// watch".
		if(bSmartwatch) {
			RelativeLayout alarms_1 = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view, null);
			((TextView) alarms_1.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_alarm_clock_1));			
			//取得顯示內容
			tvData = (TextView) alarms_1.findViewById(R.id.tvData);
			// Rows show only a title; their data text is cleared rather than filled from the
			// stored alarm.
			tvData.setText("");
						
			ViewItem alarms_1_item = new ViewItem(alarms_1);					
			alarms.addViewItem(alarms_1_item);	
		}		
			
			
		if(bleDeviceName != null) {
			// Alarms 2 to 4 appear only for five models. "power watch" is not in this list, so it
			// gets a single row, while the other five get four rows and any other name gets none.
			if((SysUtils.isDeviceName(bleDeviceName, "power watch+")) ||
				  (SysUtils.isDeviceName(bleDeviceName, "power watch2")) ||
				  (SysUtils.isDeviceName(bleDeviceName, "PL-3330")) ||
				  (SysUtils.isDeviceName(bleDeviceName, "Smart Watch")) ||
				  (SysUtils.isDeviceName(bleDeviceName, "TOUCHGO2.5"))) {
			RelativeLayout alarms_2 = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view, null);
			((TextView) alarms_2.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_alarm_clock_2));	
			//取得顯示內容
			tvData = (TextView) alarms_2.findViewById(R.id.tvData);
			tvData.setText("");
					
			ViewItem alarms_2_item = new ViewItem(alarms_2);					
			alarms.addViewItem(alarms_2_item);	


			RelativeLayout alarms_3 = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view, null);
			((TextView) alarms_3.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_alarm_clock_3));	
			//取得顯示內容
			tvData = (TextView) alarms_3.findViewById(R.id.tvData);
			tvData.setText("");
					
			ViewItem alarms_3_item = new ViewItem(alarms_3);					
			alarms.addViewItem(alarms_3_item);	



			RelativeLayout alarms_4 = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view, null);
			((TextView) alarms_4.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_alarm_clock_4));	
			//取得顯示內容
			tvData = (TextView) alarms_4.findViewById(R.id.tvData);
			tvData.setText("");
					
			ViewItem alarms_4_item = new ViewItem(alarms_4);					
			alarms.addViewItem(alarms_4_item);	
		   }
			
		}
		
		
		// Called once after all rows are added, finishing the rebuild begun by clear.
		alarms.commit();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if(data == null) {
        	return;
        }
        
    	// A null data intent returns before this check, so the list is refreshed only for request
    	// code 7 with data present.
    	if (requestCode == 7)  {
        	//更新列表项的显示数据
        	createList();
        }
	}

	/**
	 * Turns a row position into an alarm number (index + 1) and opens
	 * DupSettingAlarmClockInfoActivity with it as "alarm_id"; positions beyond 3 do nothing.
	 */
	private class FunctionSwitchClickListener implements ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
			
			// For example, tapping the third row (index 2) starts the editor with alarm_id 3.
			if (index == 0) {
				Intent intent = new Intent(); 
				intent.setClass(DupSettingAlarmsInfoActivity.this, DupSettingAlarmClockInfoActivity.class);
				
				//传递参数
				intent.putExtra("alarm_id", 1);
				
				startActivity(intent);	
			} else if (index == 1) {
				Intent intent = new Intent(); 
				intent.setClass(DupSettingAlarmsInfoActivity.this, DupSettingAlarmClockInfoActivity.class);	
				
				//传递参数
				intent.putExtra("alarm_id", 2);
				
				startActivity(intent);	
			} else if (index == 2) {
				Intent intent = new Intent(); 
				intent.setClass(DupSettingAlarmsInfoActivity.this, DupSettingAlarmClockInfoActivity.class);	
				
				//传递参数
				intent.putExtra("alarm_id", 3);
				
				startActivity(intent);	
			} else if (index == 3) {
				Intent intent = new Intent(); 
				intent.setClass(DupSettingAlarmsInfoActivity.this, DupSettingAlarmClockInfoActivity.class);	
				
				//传递参数
				intent.putExtra("alarm_id", 4);
				
				startActivity(intent);	
			}
		}
	}	
}
