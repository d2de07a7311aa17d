/*
 * Shows progress while a settings command is sent to the bracelet service, then reports the
 * result. onCreate reads from the launching intent which kind of setting is meant (personal, alarm
 * or sedentary), and init opens the database, registers a receiver for service broadcasts, shows
 * the "starting" text and sends the command. Success and error broadcasts switch the text through
 * getStateDesc and reveal the close control, while connection-state broadcasts update the text and
 * can resend the command. The kind only picks the wording, because the same "setpersonalinfo"
 * command is sent in every case.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;

public class SetPersonalInfoActivity extends Activity {
	private static final String TAG = "SetPersonalInfoActivity";

	/**
	 * Stays INFO_PERSONAL when the intent carries no infoType extra, and it is read only by
	 * getStateDesc to pick a string set.
	 */
	private int infoType = INFO_PERSONAL;
	
	/**
	 * Static, so every instance shares it, and each initDb call replaces it with a new helper.
	 */
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;
	public static final String infoTypeKey = "infoType";
	public static final int STATE_START = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAILED = 3;
	public static final int INFO_PERSONAL = 1;
	public static final int INFO_ALARM = 2;
	public static final int INFO_SEDENTARY = 3;

	private TextView tvState;
	private LinearLayout llClose;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpersonalinfo);
		
		Bundle extras = getIntent().getExtras();
		
		// Both checks are needed: getExtras can return null, and without containsKey a missing key
		// would read as 0, which matches no case in getStateDesc.
		if((extras != null)&&(extras.containsKey(infoTypeKey))){
			infoType = extras.getInt(infoTypeKey);
		}
		
		init();
	}
	
	/**
	 * Picks the string for the pair (infoType, state), e.g. INFO_ALARM with STATE_FAILED gives
	 * app_set_alarm_info_error. Any unknown infoType or state leaves the result as the empty
	 * string, which then blanks tvState.
	 */
	private String getStateDesc(int state) {
		String strDesc = "";
		
		switch(infoType){
			case INFO_PERSONAL:
				{
					Resources resources = SetPersonalInfoActivity.this.getResources();
					switch (state) {
					case STATE_START:
						strDesc = resources.getString(R.string.app_set_personal_info_starting);
						break;
					case STATE_SUCCESS:
						strDesc = resources.getString(R.string.app_set_personal_info_success);
						break;
					case STATE_FAILED:
						strDesc = resources.getString(R.string.app_set_personal_info_error);
						break;
					default:
						break;
					}
				}
				break;
			case INFO_ALARM:
				{
					Resources resources = SetPersonalInfoActivity.this.getResources();
					switch (state) {
					case STATE_START:
						strDesc = resources.getString(R.string.app_set_alarm_info_starting);
						break;
					case STATE_SUCCESS:
						strDesc = resources.getString(R.string.app_set_alarm_info_success);
						break;
					case STATE_FAILED:
						strDesc = resources.getString(R.string.app_set_alarm_info_error);
						break;
					default:
						break;
					}
				}
				break;
			case INFO_SEDENTARY:
				{
					Resources resources = SetPersonalInfoActivity.this.getResources();
					switch (state) {
					case STATE_START:
						strDesc = resources.getString(R.string.app_set_sedentary_info_starting);
						break;
					case STATE_SUCCESS:
						strDesc = resources.getString(R.string.app_set_sedentary_info_success);
						break;
					case STATE_FAILED:
						strDesc = resources.getString(R.string.app_set_sedentary_info_error);
						break;
					default:
						break;
					}
				}
				break;	
			default:
				break;
		}
		
		return strDesc;
	}

	/**
	 * The receiver is registered before setPersonalInfo sends the command, so a result broadcast
	 * that arrives quickly is still received.
	 */
	private void init() {
		initDb();

		IntentFilter intentFilterBle = new IntentFilter();

		intentFilterBle.addAction("8SPORT.BLESTATECHANGED_BROADCAST");

		intentFilterBle.addAction("8SPORT.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS");
		intentFilterBle.addAction("8SPORT.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR");
		
		intentFilterBle.addAction("8SPORT.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR");
		intentFilterBle.addAction("8SPORT.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT");

		registerReceiver(receiver, intentFilterBle);

		tvState = (TextView) findViewById(R.id.tvState);
		tvState.setText(getStateDesc(STATE_START));
		llClose = (LinearLayout) findViewById(R.id.llClose);
		// Hidden until a success or error broadcast arrives, so the screen can only be closed with
		// this control once an outcome is shown.
		llClose.setVisibility(View.INVISIBLE);
		llClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		setPersonalInfo();

		Log.i(TAG, "init finish.");
	}
	
	private void initDb() {
		// Opens "ibraceletplus.db" at schema version 2 with the default cursor factory.
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this,
				"ibraceletplus.db", null, 2);
	}

	/**
	 * Reads the stored device address and returns false when none is stored. Otherwise it asks the
	 * service to connect to that address and returns true, even when startService returns null.
	 */
	private boolean connectDevice() {
		BleDeviceItem item = IBraceletplusSQLiteHelper
				.getBleDeviceInfo(iBraceletplusHelper);
		if (item.getBleDeviceAddress() != null) {
			String bleaddress = item.getBleDeviceAddress();

			Intent intentService = new Intent(SetPersonalInfoActivity.this, BluetoothLeService.class);
			Bundle extras = new Bundle();
			extras.putString("cmd", "connect");
			extras.putString("address",bleaddress);
			intentService.putExtras(extras);
			intentService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName componentName = startService(intentService);
			if (componentName != null) {
				Log.d(TAG, "writeBleCmd result=" + componentName.toString());
			}

			return true;
		}
		return false;
	}

	/**
	 * Sends only the command name with no payload, so the service must supply the values itself.
	 * It is called once from init and again whenever a state-2 broadcast arrives.
	 */
	private void setPersonalInfo(){
		Intent intentService = new Intent(SetPersonalInfoActivity.this,
				BluetoothLeService.class);
		Bundle extras = new Bundle();
		extras.putString("cmd", "setpersonalinfo");
		intentService.putExtras(extras);
		intentService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName componentName = startService(intentService);
		if (componentName != null) {
			Log.d(TAG, "writeBleCmd result=" + componentName.toString());
		}
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("8SPORT.BLESTATECHANGED_BROADCAST")) {
				// A broadcast without a "state" extra yields 0, which onNotifyBleState ignores.
				int extra = intent.getIntExtra("state", 0);

				onNotifyBleState(extra);
			} else if (action.equals("8SPORT.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS")) {
				tvState.setText(getStateDesc(STATE_SUCCESS));
				llClose.setVisibility(View.VISIBLE);
			} else if (action.equals("8SPORT.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR")) {
				tvState.setText(getStateDesc(STATE_FAILED));
				llClose.setVisibility(View.VISIBLE);
			} else if(action.equals("8SPORT.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR")) {
				
			} else if(action.equals("8SPORT.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT")) {
				
			}
		}
	};

	/**
	 * State 2 resends the command, and its "connected" text is replaced at once by the starting
	 * text. States 3 to 5 only change the text, and other values are ignored. The null checks skip
	 * updates that arrive before init has found tvState.
	 */
	public void onNotifyBleState(final int state) {
		final Resources resources = SetPersonalInfoActivity.this.getResources();
		switch (state) {
		case 2:
			if (tvState != null) {
				tvState.setText(resources.getString(R.string.state_connected));
				setPersonalInfo();
				tvState.setText(getStateDesc(STATE_START));
			}
			break;
		case 3:
			if (tvState != null) {
				tvState.setText(resources.getString(R.string.state_connected_completed));
			}
			break;
		case 4:
			if (tvState != null) {
				tvState.setText(resources.getString(R.string.state_connected_failed));
			}
			break;
		case 5:
			if (tvState != null) {
				tvState.setText(resources.getString(R.string.state_send_data_failed));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in init.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
