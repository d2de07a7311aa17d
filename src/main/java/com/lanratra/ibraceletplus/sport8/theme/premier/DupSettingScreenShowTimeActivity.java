/*
 * Lets the user pick how long the device's screen stays on, then sends that value to the device
 * along with the phone's time format and the stored distance unit. The wheel dialog saves the
 * chosen seconds under "Screen_Show_Time" in the helper's running data, and createList reads them
 * back for the list row. The sync button reads the same key and packs a seven-byte command with an
 * XOR check byte. It then shows a loading dialog and hands the bytes to BluetoothLeService. The
 * receiver registered in init closes that dialog and reports success or error, and it is
 * unregistered in onDestroy.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;
import br.com.dina.ui.widget.UITableView.ClickListener;

import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.LoadingDialog;
import com.wangjie.wheelview.WheelView;

import java.util.Arrays;

public class DupSettingScreenShowTimeActivity extends Activity{
	/**
	 * Log tag used when reporting the service start result.
	 */
	private static final String TAG = "DupSettingScreenShowTimeActivity";
	UITableView functionScreenShowTime;
	private TextView tvData;
	private IBraceletplusSQLiteHelper iBraceletplusHelper;
	/**
	 * Shared between the sync click and the receiver: set when a save starts, and set back to null
	 * when a result broadcast closes it.
	 */
	protected LoadingDialog operatingDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_setting_screen_show_time);
    	
    	// The helper must exist before createList reads the stored show time.
    	initDb();
        functionScreenShowTime = (UITableView) findViewById(R.id.function_screenshowtime); 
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
		llSync.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean is24HourFormat = DateFormat.is24HourFormat(DupSettingScreenShowTimeActivity.this);
				// A 24-hour phone setting becomes 1, and a 12-hour setting becomes 0.
				int iTimeFormat = (is24HourFormat == true) ? 1 : 0 ;
				// Any stored DistanceUnit other than 0 is sent as 1, so this byte is always 0 or
				// 1; a non-numeric stored value throws NumberFormatException.
				int iDistanceUnit = (Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"))==0) ? 0 : 1;
				// Defaults to 10 seconds when nothing is stored; the wheel limits saved values to
				// 3 to 60, which fit in one byte.
				int iShowTimeSecond = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Screen_Show_Time", "10"));
				
				// Bytes 0 and 1 are fixed, bytes 2 to 4 carry the settings, byte 5 is zero and
				// byte 6 is the check byte.
				byte[] cmd = new byte[7];
				cmd[0] = (byte) 0x9B;
				cmd[1] = (byte) 0x04;
				cmd[2] = (byte) iTimeFormat;
				cmd[3] = (byte) iDistanceUnit;
				cmd[4] = (byte) iShowTimeSecond;				
				cmd[5] = (byte) 0x00;

				//XOR
				int iXor = 0;
				// The check covers bytes 2 to 5 only. Example: 24-hour (1), unit 0, 10 seconds and
				// the zero byte give 1 ^ 0 ^ 10 ^ 0 = 11, so cmd[6] is 0x0B.
				for(int i = 2; i <6; i++)
				{
					iXor ^= cmd[i];
				}
				cmd[6] = (byte) iXor;

				// The dialog is created before sending, so the receiver finds it non-null when the
				// result broadcast arrives; touching outside it does not dismiss it.
				operatingDialog = new LoadingDialog(DupSettingScreenShowTimeActivity.this);
				operatingDialog.setTips(getResources().getString(R.string.action_save_screen_show_time));
				operatingDialog.setCanceledOnTouchOutside(false);
				operatingDialog.show();

				writeBleCmd(cmd);
			}
		});
		
		init();
    }	
    
    /**
     * Registers for the two result actions broadcast after a parameter save; this registration
     * must pair with the unregister in onDestroy.
     */
    private void init() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("8SPORT.ACTION_NOTIFY_SAVE_UPDATE_PARAMS_SUCCESS");
		intentFilter.addAction("8SPORT.ACTION_NOTIFY_SAVE_UPDATE_PARAMS_ERROR");
        registerReceiver(receiver, intentFilter);	
	}

    @Override
    protected void onDestroy() {
        // Undoes the registration from init; Android reports a leaked receiver if an activity is
        // destroyed while still registered.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if (action.equals("8SPORT.ACTION_NOTIFY_SAVE_UPDATE_PARAMS_SUCCESS")) {
				// Broadcasts that arrive while no save is pending are ignored, so a repeated
				// result shows no second alert.
				if(operatingDialog != null) {
					operatingDialog.hide();
					operatingDialog.dismiss();
					// Setting the field to null marks the save as finished for any later
					// broadcast.
					operatingDialog = null;
					
	        		new AlertDialog.Builder(DupSettingScreenShowTimeActivity.this).setTitle(R.string.app_info)
	        		.setMessage(getResources().getString(R.string.action_save_screen_show_time_success))
	        		.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {//方法回调
						// The OK button only closes the alert.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			} else if (action.equals("8SPORT.ACTION_NOTIFY_SAVE_UPDATE_PARAMS_ERROR")) {
				// Handled the same way as success; only the message differs.
				if(operatingDialog != null) {
					operatingDialog.hide();
					operatingDialog.dismiss();
					operatingDialog = null;
					
	        		new AlertDialog.Builder(DupSettingScreenShowTimeActivity.this).setTitle(R.string.app_info)
	        		.setMessage(getResources().getString(R.string.action_save_screen_show_time_error))
	        		.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {//方法回调
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			}				
		}
    };
    
    /**
     * Sends the bytes by starting BluetoothLeService with the extras cmd = "send" and params = the
     * command bytes; the write itself happens in that service.
     */
    private void writeBleCmd(byte[] cmd) {
    	final Intent intent = new Intent(this, BluetoothLeService.class);
		Bundle b = new Bundle();
		b.putString("cmd", "send");
		b.putByteArray("params", cmd);
		intent.putExtras(b);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // startService returns null when the service cannot be found, so only a successful start
	    // is logged.
	    ComponentName cn = startService(intent);
	    if (cn != null) {
	    	Log.d(TAG, "writeBleCmd result=" + cn.toString());
	    }
    }
    
    //初始化数据库
 	private void initDb() {
 		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, "ibraceletplus.db", null, 2);
 	}
    
	/**
	 * Rebuilds the single-row table, so calling it after each change refreshes the value shown.
	 */
	private void createList() {
    	functionScreenShowTime.clear();
    	
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	
    	ClickListener clickListener = new FunctionSwitchClickListener();
    	functionScreenShowTime.setClickListener(clickListener);
    	
		//==================================项目在无图的情况下，采用此模板===========================	
    	RelativeLayout showTime = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
		((TextView) showTime.findViewById(R.id.setting_function_title)).setText(getString(R.string.setting_screen_showtime));	
		//取得顯示內容
		String ScreenShowTime = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Screen_Show_Time", "10");
		tvData = (TextView) showTime.findViewById(R.id.tvData);
		// An empty stored value leaves the data text unset. Otherwise the value must parse as an
		// integer; for example, "10" displays as 10 followed by the tips string.
		if (!ScreenShowTime.equals("")) {			
			tvData.setText(String.format("%1$d %2$s", Integer.valueOf(ScreenShowTime), getResources().getString(R.string.setting_screen_showtime_Tips)));
		}		
		ViewItem showTime_Item = new ViewItem(showTime);
		functionScreenShowTime.addViewItem(showTime_Item);	
		//====================
    	functionScreenShowTime.commit();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        if(data == null) {
        	return;
        }
        
        // Request code 7 with a non-null data intent rebuilds the list.
        if (requestCode == 7)  {
        	//更新列表项的显示数据
        	createList();
        }
	}

    /**
     * Only row 0 exists; tapping it opens a wheel dialog for the show time in seconds.
     */
    private class FunctionSwitchClickListener implements ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
			
			if (index == 0) {
        		// Holds 58 entries for 3 through 60 seconds; each value is stored at index seconds
        		// minus 3.
        		String[] wheelData = new String[58];
        		for (int i=3; i<=60; i++ )
        		{
        			wheelData[i-3] = String.valueOf(i);
        		}
        		
        		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        		View layout = inflater.inflate(R.layout.wheel_view, null);
        		final WheelView wv = (WheelView) layout.findViewById(R.id.wheel_view_wv);
            	wv.setItems(Arrays.asList(wheelData));
                //设置要显示的内容
            	String ScreenShowTime = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Screen_Show_Time", "10");
            	// Preselects the stored value, so 10 seconds maps to index 7; a stored value
            	// outside 3 to 60 gives an index outside the list.
            	wv.setSeletion(Integer.valueOf(ScreenShowTime)-3);
            	// The listener does nothing, so the selection is read only when OK is pressed.
            	wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
  				@Override
  				public void onSelected(int selectedIndex, String item) {
  				}
              });
	              
            	// Cancel passes a null listener, so it just closes the dialog without saving.
            	new AlertDialog.Builder(DupSettingScreenShowTimeActivity.this).setView(layout) 
            	.setTitle(getResources().getString(R.string.setting_screen_showtime))
                  .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
	                    		@Override
	                    		public void onClick(DialogInterface dialog, int which) {
	                    		   // Converts the wheel index back to seconds; for example, index
	                    		   // 7 becomes 10.
	                    		   int selectedIndex = wv.getSeletedIndex()+3;
		                           // This saves the value locally only; the device receives it
		                           // when the sync button sends it.
		                           IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Screen_Show_Time", String.valueOf(selectedIndex));
		                           //更新列表项的显示数据
		                    	   createList();
	                    		}
	                     })
	                     .setNegativeButton(getResources().getString(R.string.action_cancel), null).show();
			}
		}
	}
}
