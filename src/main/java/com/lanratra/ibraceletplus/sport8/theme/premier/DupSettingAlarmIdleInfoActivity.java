/*
 * Shows and edits the settings for an idle alarm: an on/off switch, an idle time in minutes, a
 * begin hour, an end hour and the days of the week it applies to. Every value is stored as a
 * string through IBraceletplusSQLiteHelper.getRunningData/addRunningData, and a default is used
 * when a key is missing. createList rebuilds all three tables from the stored values. It runs in
 * onCreate, after each wheel dialog is confirmed, and when the day picker returns with request
 * code 7. The sync button first checks that the end hour is after the begin hour, then opens
 * SetPersonalInfoActivity with infoType 3.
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

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.wangjie.wheelview.WheelView;

import java.util.Arrays;

import me.imid.view.SwitchButton;

public class DupSettingAlarmIdleInfoActivity extends Activity{
	/**
	 * Created in initDb, and used by every read and write on this screen, so it must exist before
	 * createList runs.
	 */
	private IBraceletplusSQLiteHelper iBraceletplusHelper;
	
	/**
	 * Single row holding the on/off switch.
	 */
	UITableView functionSwitch;
	/**
	 * Three rows in click-index order: 0 idle minutes, 1 begin hour, 2 end hour;
	 * FunctionParamClickListener relies on this order.
	 */
	UITableView functionParam;
	/**
	 * Single row summarising the enabled days; only index 0 is handled.
	 */
	UITableView functionPeriod;
	
	/**
	 * Reassigned for each row in createList, so after a rebuild it points at the period row's
	 * text.
	 */
	private TextView tvData;
	
	/**
	 * Read once in onCreate; it decides both how hours are shown in the rows and how the hour
	 * wheels are labelled.
	 */
	private boolean is24HourFormat = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_setting_notify_alarm_idle);
		is24HourFormat = DateFormat.is24HourFormat(this);

		// Must come before createList, which reads stored values through the helper.
		initDb();
		
        functionSwitch = (UITableView) findViewById(R.id.function_switch);
        functionParam = (UITableView) findViewById(R.id.function_param);
        functionPeriod = (UITableView) findViewById(R.id.function_period);
        
        createList();
        
        LinearLayout llBack = (LinearLayout)this.findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DupSettingAlarmIdleInfoActivity.this.finish();
			}
	    });
		
		LinearLayout llSync = (LinearLayout)this.findViewById(R.id.llSync);
		llSync.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Uses the same keys and defaults as the rows, so the check matches what the user
				// sees; e.g. begin 9, end 9 fails because equal hours are rejected.
				int beginValue = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Begin_Hour", "9"));
				int endValue = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_End_Hour", "18"));
				if(endValue <= beginValue){
					new AlertDialog.Builder(DupSettingAlarmIdleInfoActivity.this)
			        .setTitle(R.string.app_info)
			        .setMessage(getResources().getString(R.string.app_alarm_idle_error_endtime))
			        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener()
			        {
				        // Empty handler: pressing OK only dismisses the dialog, and nothing is
				        // saved or sent.
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        }
				        })
			        .show();
				}			
				else{
					Intent intent = new Intent();   
					intent.setClass(DupSettingAlarmIdleInfoActivity.this, SetPersonalInfoActivity.class);
					Bundle bundle = new Bundle();
					// The value 3 is passed as-is; its meaning is decided by
					// SetPersonalInfoActivity.
					bundle.putInt("infoType", 3);
					intent.putExtras(bundle);
					startActivity(intent);					
				}
			}
	    });
		
	}
	
	private void initDb(){
		// Opens the database by file name with schema version 2.
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, "ibraceletplus.db", null, 2);
	}
	
	private void createList() {
		// Clearing first lets createList be called again to refresh without adding duplicate rows.
		functionSwitch.clear();
		functionParam.clear();
		functionPeriod.clear();
		
		// titles, keys and values are parallel arrays indexed by day 0..6; the defaults enable the
		// first five entries and disable the last two.
		int[] titles = {
				R.string.setting_notify_alarm_period_1,
				R.string.setting_notify_alarm_period_2,
				R.string.setting_notify_alarm_period_3,
				R.string.setting_notify_alarm_period_4,
				R.string.setting_notify_alarm_period_5,
				R.string.setting_notify_alarm_period_6,
				R.string.setting_notify_alarm_period_7
		};
				
		String[] keys = {
			    "Enable_Alarm_Idle_Period_1",
			    "Enable_Alarm_Idle_Period_2",
			    "Enable_Alarm_Idle_Period_3",
			    "Enable_Alarm_Idle_Period_4",
			    "Enable_Alarm_Idle_Period_5",
			    "Enable_Alarm_Idle_Period_6",
			    "Enable_Alarm_Idle_Period_7"			
		};
		
		String[] values = {
				"true",
				"true",
				"true",
				"true",
				"true",
				"false",
				"false",
		};
		
		// Both flags start true and can only be cleared by the loop, with one exception noted
		// below.
		boolean everyDay = true;
		boolean workingDay = true;
		
		String daysTips = "";
		
		// collect the enabled day names and detect the "every day" / "working days" cases
		for(int i=0; i<7; i++) {

			// Boolean.valueOf treats anything other than "true" (ignoring case) as false, so a
			// missing or odd value counts as disabled.
			String daysValue = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, keys[i], values[i]);
			if(Boolean.valueOf(daysValue)) {
				// Each enabled name is followed by a space, so daysTips ends with a trailing
				// space.
				daysTips += getResources().getString(titles[i]) + " ";
			}
			
			if (Boolean.valueOf(daysValue)) {
			    // Once workingDay is false, later enabled days cannot set it back to true. It
			    // stays true only if days 0..4 are all enabled and days 5..6 are disabled. With
			    // the defaults, i=5 is disabled and i<5 is false, so workingDay stays true while
			    // everyDay becomes false.
			    if (workingDay == true) {
    				if(i < 5) {
    					workingDay = true;
    				} else {
    					workingDay = false;
    				}			    
			    }
			} else {
				// A disabled day 5 or 6 keeps workingDay, but any disabled day clears everyDay.
				if(i < 5) {
					workingDay = false;
				}
				everyDay = false;
			}
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FunctionSwitchClickListener functionSwitchClickListener = new FunctionSwitchClickListener();
        functionSwitch.setClickListener(functionSwitchClickListener);
        
        RelativeLayout swicthLayout = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
                
        TextView tvTitle = (TextView)swicthLayout.findViewById(R.id.setting_function_title);
        tvTitle.setText(getString(R.string.setting_notify_idle_state));
        View view = swicthLayout.findViewById(R.id.switch_id);
        // The type check guards the cast, so a layout without a checkable switch simply gets no
        // handler.
        if (null != view && (view instanceof Checkable)) {
        	SwitchButton switchButton = (SwitchButton)view;
        	String value = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle", "false");
			switchButton.setChecked(Boolean.valueOf(value));
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each toggle is written at once; the list is not rebuilt because no other row
					// depends on the switch.
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Alarm_Idle", String.valueOf(isChecked));
				}
	        });
        }
        ViewItem iotem = new ViewItem(swicthLayout);            
        functionSwitch.addViewItem(iotem);

        FunctionParamClickListener functionParamClickListener = new FunctionParamClickListener();
        functionParam.setClickListener(functionParamClickListener);
        
        //params 1
        RelativeLayout timeLayout = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
                
        TextView tvOption = (TextView)timeLayout.findViewById(R.id.setting_function_title);
        tvOption.setText(getString(R.string.setting_notify_idle_time));

        String value = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Minutes", "30");
        
        tvData = (TextView)timeLayout.findViewById(R.id.tvData);
        // An empty stored value leaves the layout's default text, because Integer.valueOf("")
        // would throw.
        if(value.length() > 0){
            // Default 30 gives "30 " followed by the minutes suffix.
            tvData.setText(String.format("%1$d %2$s", Integer.valueOf(value), getResources().getString(R.string.setting_notify_idle_time_tips)));
        }
        
        ViewItem itemData = new ViewItem(timeLayout);            
        functionParam.addViewItem(itemData);

        //params 2
        RelativeLayout beginLayout = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
                
        tvOption = (TextView)beginLayout.findViewById(R.id.setting_function_title);
        tvOption.setText(getString(R.string.setting_notify_idle_begin));

        value = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Begin_Hour", "9");
        
        tvData = (TextView)beginLayout.findViewById(R.id.tvData);
        if(value.length() > 0){
        	// %1$02d pads to two digits; e.g. 9 shows as "09".
        	if(is24HourFormat) {
                tvData.setText(String.format("%1$02d %2$s", Integer.valueOf(value), getResources().getString(R.string.setting_notify_idle_begin_tips)));
        	} else {
        		// Only hours 13..24 are shifted and marked PM. For example 18 becomes "06 … PM",
        		// while 12 stays "12 … AM", which matches the labels on the hour wheel.
        		if(Integer.valueOf(value) > 12) {
        			tvData.setText(String.format("%1$02d %2$s", Integer.valueOf(value) - 12, getResources().getString(R.string.setting_notify_idle_begin_tips)) + " " + getResources().getString(R.string.time_duration_pm));
        		} else {
        			tvData.setText(String.format("%1$02d %2$s", Integer.valueOf(value), getResources().getString(R.string.setting_notify_idle_begin_tips)) + " " + getResources().getString(R.string.time_duration_am));
        		}
        	}        	
        }
        
        itemData = new ViewItem(beginLayout);            
        functionParam.addViewItem(itemData);
        
        //params 3
        RelativeLayout endLayout = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
                
        tvOption = (TextView)endLayout.findViewById(R.id.setting_function_title);
        tvOption.setText(getString(R.string.setting_notify_idle_end));

        value = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_End_Hour", "18");
        
        tvData = (TextView)endLayout.findViewById(R.id.tvData);
        if(value.length() > 0){
        	
        	if(is24HourFormat) {
                tvData.setText(String.format("%1$02d %2$s", Integer.valueOf(value), getResources().getString(R.string.setting_notify_idle_end_tips)));
        	} else {
        		// Same 12-hour conversion as the begin row; the default 18 shows as 06 with the PM
        		// suffix.
        		if(Integer.valueOf(value) > 12) {
        			tvData.setText(String.format("%1$02d %2$s", Integer.valueOf(value) - 12, getResources().getString(R.string.setting_notify_idle_end_tips)) + " " + getResources().getString(R.string.time_duration_pm));
        		} else {
        			tvData.setText(String.format("%1$02d %2$s", Integer.valueOf(value), getResources().getString(R.string.setting_notify_idle_end_tips)) + " " + getResources().getString(R.string.time_duration_am));
        		}
        	}        	
        }
        
        itemData = new ViewItem(endLayout);            
        functionParam.addViewItem(itemData);

        FunctionPeriodClickListener functionPeriodClickListener = new FunctionPeriodClickListener();
        functionPeriod.setClickListener(functionPeriodClickListener);
        
        RelativeLayout periodLayout = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
            
        tvOption = (TextView)periodLayout.findViewById(R.id.setting_function_title);
        tvOption.setText(getString(R.string.setting_notify_idle_period));

        tvData = (TextView)periodLayout.findViewById(R.id.tvData);
        // everyDay is tested first, so all seven days enabled shows "every day" even though the
        // loop cleared workingDay when day 5 was enabled.
        if(everyDay){        
	        tvData.setText(getResources().getString(R.string.setting_notify_alarm_period_every_day));
        } else if(workingDay){
	        tvData.setText(getResources().getString(R.string.setting_notify_alarm_period_working_day));
        } else if(daysTips.length() > 15){
        	// long lists wrap onto a second line after the fourth day
        	String[] daytipsList = daysTips.split(" ");
        	if(daytipsList.length < 4){
        		tvData.setText(daysTips);
        	} else {
				String tempString = "";
				for(int x=0; x<daytipsList.length; x++){
					// Puts a line break before the fifth name; e.g. five names give four on the
					// first line and one on the second.
					if(x == 4){
						tempString += "\n" + daytipsList[x] + " ";
					} else {
						tempString += daytipsList[x] + " ";
					}
				}
				tvData.setText(tempString);
        	}
        } else {
	        tvData.setText(daysTips);
        }
        
        itemData = new ViewItem(periodLayout);            
        functionPeriod.addViewItem(itemData);
	    
		
		// Rows added since clear() are not shown until each table is committed.
		functionSwitch.commit();
		functionParam.commit();
		functionPeriod.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent); 
		// A null result intent skips the refresh, so the day picker must return data for the
		// summary to update.
		if(intent == null){  
		    return; 
		}
		
		// 7 matches the request code used by FunctionPeriodClickListener.
		if(requestCode == 7) {
			createList();
		}
		
	}
	
    /**
     * Logs clicks only; the switch row's changes are handled by its own check listener.
     */
    private class FunctionSwitchClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            Log.d("FunctionSetting","item clicked: " + index);
        }
    }

    /**
     * Each row opens a wheel dialog. The wheel's onSelected is left empty because the choice is
     * read only when OK is pressed. Cancel has a null listener, so it just dismisses without
     * saving.
     */
    private class FunctionParamClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            Log.d("FunctionSetting","item clicked: " + index);
            if(index == 0) {
            	// 241 entries showing 5..245 minutes, where wheel index = minutes − 5.
            	String[] items = new String[241];
        		for(int x=0; x<items.length; x++) {
        			items[x] = String.valueOf(x+5);
        		}
        		
        		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View view = inflater.inflate(R.layout.wheel_view, null);
        		final WheelView wv = (WheelView)view.findViewById(R.id.wheel_view_wv);
        		wv.setItems(Arrays.asList(items));
        		// The stored minutes are turned into a wheel index; e.g. the default 30 selects
        		// index 25.
        		wv.setSeletion(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Minutes", "30")) - 5);
        		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
        			@Override
        			public void onSelected(int selectedIndex, String data) {
        			}				
        		});

    			new AlertDialog.Builder(DupSettingAlarmIdleInfoActivity.this)
    			.setView(view)
    			.setTitle(getResources().getString(R.string.setting_notify_idle_time))
    			.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() 
    			{						
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// Adds the 5 offset back, so index 25 is saved as 30; createList then
    					// refreshes the row.
    					int value = wv.getSeletedIndex() + 5;
    					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,"Enable_Alarm_Idle_Minutes",
    							String.valueOf(value));
    					createList();
    				}
    			})
    			.setNegativeButton(getResources().getString(R.string.action_cancel), null)
    			.show();
            }
            else if(index == 1) {
            	// 25 entries, where the index is the hour 0..24, so the index is stored directly
            	// with no offset.
            	String[] items = new String[25];
        		if(is24HourFormat) {
        			for(int x=0; x<items.length; x++) {
        				items[x] = String.format("%1$02d:00", x);
        			}
        		} else {
            		// In 12-hour mode, indices 0..12 are labelled AM 00..12 and indices 13..24 are
            		// labelled PM 01..12; e.g. index 24 reads PM 12:00.
            		for(int x=0; x<=12; x++) {
            			items[x] = getResources().getString(R.string.time_duration_am) + " " + String.format("%1$02d:00", x);
            		}
            		for(int x=13; x<items.length; x++) {
            			items[x] = getResources().getString(R.string.time_duration_pm) + " " + String.format("%1$02d:00", x-12);
            		}
        		}
        		
        		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View view = inflater.inflate(R.layout.wheel_view, null);
        		final WheelView wv = (WheelView)view.findViewById(R.id.wheel_view_wv);
        		wv.setItems(Arrays.asList(items));
        		// The stored hour is used directly as the wheel index; the default 9 selects
        		// 09:00.
        		wv.setSeletion(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Begin_Hour", "9")));
        		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
        			@Override
        			public void onSelected(int selectedIndex, String data) {
        			}				
        		});

    			new AlertDialog.Builder(DupSettingAlarmIdleInfoActivity.this)
    			.setView(view)
    			.setTitle(getResources().getString(R.string.setting_notify_idle_begin))
    			.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() 
    			{						
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// Saved as an hour 0..24; begin and end are only checked against each
    					// other when the sync button is pressed.
    					int value = wv.getSeletedIndex();
    					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,"Enable_Alarm_Idle_Begin_Hour",
    							String.valueOf(value));
    					createList();
    				}
    			})
    			.setNegativeButton(getResources().getString(R.string.action_cancel), null)
    			.show();
            }
            else if(index == 2) {
            	// Same 25-entry hour list as the begin wheel, so index equals hour.
            	String[] items = new String[25];
        		if(is24HourFormat) {
        			for(int x=0; x<items.length; x++) {
        				items[x] = String.format("%1$02d:00", x);
        			}
        		} else {
            		for(int x=0; x<=12; x++) {
            			items[x] = getResources().getString(R.string.time_duration_am) + " " + String.format("%1$02d:00", x);
            		}
            		for(int x=13; x<items.length; x++) {
            			items[x] = getResources().getString(R.string.time_duration_pm) + " " + String.format("%1$02d:00", x-12);
            		}
        		}
        		        		
        		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View view = inflater.inflate(R.layout.wheel_view, null);
        		final WheelView wv = (WheelView)view.findViewById(R.id.wheel_view_wv);
        		wv.setItems(Arrays.asList(items));
        		// Default 18 selects 18:00, shown as PM 06:00 in 12-hour mode.
        		wv.setSeletion(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_End_Hour", "18")));
        		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
        			@Override
        			public void onSelected(int selectedIndex, String data) {
        			}				
        		});

    			new AlertDialog.Builder(DupSettingAlarmIdleInfoActivity.this)
    			.setView(view)
    			.setTitle(getResources().getString(R.string.setting_notify_idle_end))
    			.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() 
    			{						
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// Saved directly as the end hour, then the list is rebuilt to show it.
    					int value = wv.getSeletedIndex();
    					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,"Enable_Alarm_Idle_End_Hour",
    							String.valueOf(value));
    					createList();
    				}
    			})
    			.setNegativeButton(getResources().getString(R.string.action_cancel), null)
    			.show();
            }
        }
    }
    
    /**
     * Opens DupSettingAlarmClockPeriodInfoActivity with the idle keys and their current values so
     * the picker can edit them; the result comes back through onActivityResult.
     */
    private class FunctionPeriodClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            if(index == 0) {
            	Intent intent = new Intent();   
				intent.setClass(DupSettingAlarmIdleInfoActivity.this, DupSettingAlarmClockPeriodInfoActivity.class);
				Bundle bundle = new Bundle();
				int[] titles = {
						R.string.setting_notify_alarm_period_1,
						R.string.setting_notify_alarm_period_2,
						R.string.setting_notify_alarm_period_3,
						R.string.setting_notify_alarm_period_4,
						R.string.setting_notify_alarm_period_5,
						R.string.setting_notify_alarm_period_6,
						R.string.setting_notify_alarm_period_7
				};
				
				String[] keys = {
						"Enable_Alarm_Idle_Period_1",
						"Enable_Alarm_Idle_Period_2",
						"Enable_Alarm_Idle_Period_3",
						"Enable_Alarm_Idle_Period_4",
						"Enable_Alarm_Idle_Period_5",
						"Enable_Alarm_Idle_Period_6",
						"Enable_Alarm_Idle_Period_7"			
				};
				
				// Starts as the defaults, then is overwritten below with each day's current state.
				String[] values = {
						"true",
						"true",
						"true",
						"true",
						"true",
						"false",
						"false",
				};
				for(int x=0; x<7; x++) {
					// Turns each stored value into exactly "true" or "false"; e.g. a stored "TRUE"
					// is passed on as "true", and a missing key falls back to the default.
					if(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, keys[x], values[x]))) {
						values[x] = "true";
					} else {
						values[x] = "false";
					}
				}
				bundle.putString("caption", getResources().getString(R.string.setting_notify_idle_period));
				bundle.putIntArray("titles", titles);
				bundle.putStringArray("keys", keys);
				bundle.putStringArray("keysValues", values);
				intent.putExtras(bundle);
				// Started for a result so that onActivityResult can rebuild the summary row.
				startActivityForResult(intent, 7);
            }
        }
    }
}
