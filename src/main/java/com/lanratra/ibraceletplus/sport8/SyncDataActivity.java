/*
 * Shows the progress of a band data sync that the BLE service runs, driven entirely by the
 * service's broadcasts. Creation opens the database helper first, because every later read goes
 * through it, then registers the receiver and shows a start time derived from the stored last-sync
 * timestamp. Datetime broadcasts move the progress bar. A data-finish broadcast either asks the
 * service for the sports history or closes the screen. A cancel broadcast sets bCanceled, after
 * which broadcasts and state changes are ignored and Back closes normally. The receiver is
 * unregistered in onDestroy.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.theme.premier.PremierMainActivity;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SyncDataActivity extends Activity{
private static final String TAG = "SyncDataActivity";
private static final String TAG_CONTENT = "ble ";
	
	
	private ProgressBar pbSyncState;
	private TextView tvLastSyncDatetime;
	private TextView tvState;
	private LinearLayout llClose;
	protected boolean bCanceled = false;
	
	/**
	 * Static, so it is shared by every instance and replaced each time initDb runs; the receiver
	 * and isBleStateConnected read it after init.
	 */
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syncdata);
		init();
	}
	

	private void init(){
		initDb();
		
		// IntentFilter for BluetoothLeService broadcasters.
		IntentFilter iFilter = new IntentFilter();
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SYNC_DATETIME");
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH");
		
		iFilter.addAction("ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_NO_E07");
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_CANCELING");
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL");
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR");
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR");
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR");
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT");
		
		
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_FINISH");
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_ERROR");
		
		iFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_TIMEOUT");
		
		iFilter.addAction("8SPORT.BLESTATECHANGED_BROADCAST");
		
		registerReceiver(receiver, iFilter);
		
		

		tvLastSyncDatetime = (TextView) this.findViewById(R.id.tvLastSyncDatetime);
		
		pbSyncState = (ProgressBar) this.findViewById(R.id.pbSyncState);
		
		tvState = (TextView) this.findViewById(R.id.tvState);
		
		llClose = (LinearLayout) this.findViewById(R.id.llClose);
		llClose.setVisibility(View.INVISIBLE);
		llClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		// The stored key is built from the user id and the MAC without colons: user "u1" with MAC
		// "AA:BB:CC" reads "User_u1_Mac_AABBCC_Last_Read_Band_Data_Time".
		String userid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "userid", "");
		
		// The bound devices are queried but not used further
		IBraceletplusSQLiteHelper.getBindedDevices(iBraceletplusHelper).getAllItems().entrySet().iterator();
		
		BleDeviceItem device = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
		String macaddress = device.getBleDeviceAddress();
		if (macaddress != null)
			macaddress = macaddress.replaceAll(":", ""); 
		else
			macaddress = "";
        String sLastSyncKey = String.format("User_%1$s_Mac_%2$s_Last_Read_Band_Data_Time", userid, macaddress);
		String sLastSyncTicks = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, sLastSyncKey, String.valueOf(0L));
		
		
		
		// A missing entry defaults to "0"; a stored value that is not a number makes Long.valueOf
		// throw NumberFormatException.
		long lastTicks = Long.valueOf(sLastSyncTicks);
		if (lastTicks == 0L){
			// fall back to the key without user and mac filled in
			lastTicks = Long.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "User_%1$s_Mac_%2$s_Last_Read_Band_Data_Time", String.valueOf(0L)));
		}

		Date lastSyncDate = new Date(lastTicks);
		
		Calendar currentDate = Calendar.getInstance();
		
		// Whole hours since the last sync. When lastTicks is 0 this is the full time since the
		// epoch, so the branch below is always taken for a device that has never synced.
		long lastHours = (currentDate.getTimeInMillis() - lastTicks)/(1000 * 3600L);
		
		if (lastHours > 24 * 7){// last sync older than a week: start from the beginning of a recent day
			// With no sync on record the shown start is midnight yesterday; otherwise it is
			// midnight six days ago. For example, a sync ten days old gives 240 hours, which is
			// over 168, so the date shown is today minus six days at 00:00:00.
			if (lastTicks == 0L){
				currentDate.add(Calendar.DAY_OF_MONTH, -1);
			}else{
				currentDate.add(Calendar.DAY_OF_MONTH, -6);
			}
			currentDate.set(Calendar.HOUR_OF_DAY, 0);
			currentDate.set(Calendar.MINUTE, 0);
			currentDate.set(Calendar.SECOND, 0);
			 long startDateTime = currentDate.getTimeInMillis();
			 lastSyncDate = new Date(startDateTime);
		}	
		

		
		SimpleDateFormat sdf   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String  sLastTicks = sdf.format(lastSyncDate);
		
		tvLastSyncDatetime.setText(sLastTicks);
		
		
		Log.i("BLE service", TAG_CONTENT + "SyncDataActivity init finish." );
	}
	private void initDb(){
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, "ibraceletplus.db", null, 2);
	}

	private boolean bSyncSportsHistory = false;
	/**
	 * Maps the service's state codes to status text; any other code leaves the text unchanged, and
	 * nothing changes once the sync is canceled.
	 */
	public void onNotifyBleState(int state){
		if (bCanceled)
			return;
		
		Resources res = getResources();
		switch (state){
		case 2: // connected
			if (tvState != null)
			tvState.setText(res.getString(R.string.state_connected));
			break;
		case 4: // connection failed
			if (tvState != null)
			tvState.setText(res.getString(R.string.state_connected_failed));
			break;
		case 5: // sending data failed
			if (tvState != null)
			tvState.setText(res.getString(R.string.state_send_data_failed));
			break;
		case 3: // connection completed
			if (tvState != null)
			tvState.setText(res.getString(R.string.state_connected_completed));
			break;
		default:
			break;
			
		}
	}
	/**
	 * Asks the BLE service to sync the sports history.
	 */
	protected void syncSportsHistory(Context context){
		
		// Only set here.
		bSyncSportsHistory = true;
		// The command travels as the "cmd" string extra of a startService intent to
		// BluetoothLeService.
		Intent tent = new Intent(context, BluetoothLeService.class);
		Bundle  myBundle = new Bundle();
		myBundle.putString("cmd", "syncSportsHistory");  
		tent.putExtras(myBundle);  
		tent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(tent); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back falls through to the default handling only after a cancel or when not connected.
		// Otherwise it sends the cancel command and keeps the screen open until the cancel
		// broadcast shows the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (bCanceled){
				return super.onKeyDown(keyCode, event);
			}else if(!isBleStateConnected()){
				return super.onKeyDown(keyCode, event);
			}else{
				tvState.setText(getResources().getString(R.string.app_history_data_cancel_proceeding));
				llClose.setVisibility(View.INVISIBLE);
				
				Intent tent = new Intent(this, BluetoothLeService.class);
				Bundle  myBundle = new Bundle();
				myBundle.putString("cmd", "cancelsynchistory");  
				tent.putExtras(myBundle);
				tent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName localComponentName =  this.startService(tent);
				if (localComponentName != null)
					Log.d(TAG, "cancelsynchistory request result=" + localComponentName.toString());
			}
		}
		// Returned without calling super, so while connected Back and every other key skip the
		// default handling.
		return false;
	}
	
		@Override
		protected void onDestroy() {
			// Unregisters the receiver that init registered, before the activity is torn down.
			unregisterReceiver(receiver);
			super.onDestroy();
		}


		BroadcastReceiver receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent)
			{	
				// Once a cancel has been confirmed, every later broadcast is dropped.
				if (bCanceled){
					return;
				}
				String sAction = intent.getAction();
				
				if (sAction.equals("8SPORT.BLESTATECHANGED_BROADCAST")){
					// A missing "state" extra reads as 0, which hits no case in onNotifyBleState.
					int state = intent.getIntExtra("state", 0);
					onNotifyBleState(state);
					
				}else if ( "8SPORT.ACTION_NOTIFY_BLE_SYNC_DATETIME".equals(sAction) ){

					tvState.setText(getResources().getString(R.string.app_history_data_title));
					
					String lastSyncDatetime = intent.getStringExtra("datetime");
					
					long startDatetime = intent.getLongExtra("startdatetime", 0);
					
					long expiredhour = intent.getLongExtra("expiredhour", 0);
					
					int progress = 100;

				
				    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				
				    // Returns null if the text is missing or does not match the pattern; the broadcast is then skipped.
				    Date datetime = lastSyncDatetime == null ? null : formatter.parse(lastSyncDatetime, new ParsePosition(0));
				    if (datetime == null)
				    	return;
				
					Calendar instance = Calendar.getInstance();
                    instance.setTime(datetime);
                    
                    // Progress is the time elapsed since startdatetime as a share of expiredhour
                    // hours, multiplied before dividing so integer division keeps precision. Six
                    // hours into a 24-hour window gives 6*3600000*100/(24*3600000) = 25. When
                    // expiredhour is 0 the bar is set to 100.
                    long progcess = instance.getTimeInMillis() - startDatetime;
				
					if (expiredhour != 0)
						progress = (int)(progcess * 100/(expiredhour * 3600L * 1000L));
					
					
					pbSyncState.setProgress(progress);
					
					tvLastSyncDatetime.setText(lastSyncDatetime);
					
				}else if ("8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH".equals(sAction)){
					pbSyncState.setProgress(100);
					
					String sDeviceVer = PremierMainActivity.getdeviceVersion();
					BleDeviceItem device = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
					String sDeviceName = device.getBleDeviceName();
					// The name is first adjusted by device version, and the sports-history step is
					// chosen only for the two name matches below.
					sDeviceName = SysUtils.isNewmineBackNewDeviceName(sDeviceName, sDeviceVer);
					// these devices also keep a sports history to sync
					if (sDeviceName != null &&
							(SysUtils.isDeviceName(sDeviceName, "Smart Watch") ||
							SysUtils.isDeviceName(sDeviceName, "TOUCHGO2.5"))){
						 syncSportsHistory(context);
					}else{
						
						finish();
					}
					
				}else if ("ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_NO_E07".equals(sAction)){
					
					pbSyncState.setProgress(100);
					
					finish();
					
				}else if ("8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL".equals(sAction)){
					// From here on the receiver and onNotifyBleState return at once, and Back
					// closes the screen normally.
					bCanceled = true;
					tvState.setText(getResources().getString(R.string.app_history_data_canceled));
					
					llClose.setVisibility(View.VISIBLE);
					
				}else if ("8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR".equals(sAction)){
					
					tvState.setText(getResources().getString(R.string.app_history_data_update_personal_info_error));
					
					llClose.setVisibility(View.VISIBLE);
				}else if ("8SPORT.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR".equals(sAction)){
	      		
	      		}else if ("8SPORT.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR".equals(sAction)){
	      			
	      		}else if ("8SPORT.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT".equals(sAction)){
	      			
	      		}else if ("8SPORT.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_FINISH".equals(sAction)){
	      			// Each sports-history outcome, whether finished, failed or timed out, closes
	      			// the screen.
	      			finish();
				}else if ("8SPORT.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_ERROR".equals(sAction)){
					finish();
				}else if ("8SPORT.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_TIMEOUT".equals(sAction)){
					finish();
				}
			}
		};
		
		public boolean isBleStateConnected(){
			// states 0 and 1 mean not connected
			int nOrgBLEState = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "cur_ble_state", String.valueOf(0)));	
			return nOrgBLEState != 0 && nOrgBLEState != 1;
		}
}
