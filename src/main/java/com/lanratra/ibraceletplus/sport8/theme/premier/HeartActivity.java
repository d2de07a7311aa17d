/*
 * Runs a heart-rate measurement screen that switches a bound band's sensor on and off over BLE and
 * shows and stores the readings. The start/stop control calls startExcercise, which builds a
 * 20-byte request, shows a waiting dialog and sends it. A broadcast receiver handles the device's
 * replies, closes the dialog and flips bStart, the shared running flag. Sensor readings go through
 * calcDataHandler to the display, and one reading per run is saved to the database. After a save,
 * the history list reloads on a worker thread whose result is posted back to the main thread by
 * handler.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.HealthDataHistoryInfoItem;
import com.lanratra.ibraceletplus.sport8.utils.HealthDataHistoryInfos;
import com.lanratra.ibraceletplus.sport8.utils.LoadingDialog;

public class HeartActivity extends BleFragmentActivity{
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so it shares bStart, heart_test_index and the dialog with
			// the click handlers without locking.
			String action = intent.getAction();
			if(action.equals("8SPORT.ACTION_NOTIFY_SWITCH_SENSOR_TYPE_SUCCESS")) {
				if(operatingDialog != null) {
					operatingDialog.hide();
					operatingDialog.dismiss();
					// bStart still holds the state from before this switch. If it was running, the
					// confirmed switch was a stop, so the label returns to start and the spinner
					// stops; otherwise the spinner starts.
					if(bStart) {
						tvSportPlay.setText(R.string.sport_start);
						image.clearAnimation();		
					} else {
						tvSportPlay.setText(R.string.sport_stop);
						image.startAnimation(operatingAnim);		
					}
					bStart = !bStart;
				}
				
			} else if(action.equals("8SPORT.ACTION_NOTIFY_SWITCH_SENSOR_TYPE_ERROR")) {
				// When the switch fails, bStart is left unchanged; pressing OK on the prompt sends
				// another enable request.
				if(operatingDialog != null) {
					operatingDialog.hide();
					operatingDialog.dismiss();
					
					final AlertDialog.Builder builder = new AlertDialog.Builder(HeartActivity.this)
							.setTitle(R.string.app_info)
							.setMessage(getResources().getString(R.string.action_switch_sensor_heart_mode_error))
							.setPositiveButton(R.string.action_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											tvSportPlay.setBackgroundResource(R.drawable.sport_stop);
											startExcercise(sensor_type, true);
										}
									});
					builder.show();
				}
				
			} else 	if(action.equals("8SPORT.ACTION_NOTIFY_SENSOR_DATA")){
				int s_type = intent.getIntExtra("sensorType", 1);	
			    int s_data = intent.getIntExtra("sensorData", 0);	
			    // Zero readings are dropped before they are counted, so only nonzero values
			    // advance heart_test_index.
			    if(s_data ==0 ) return;
			    heart_test_index++;
			    // every sixth reading only resets the counter and is not forwarded
			    if(heart_test_index == 6 )
			    {
			    	heart_test_index =0;
			    	 return;
			    }
			    	 // The value goes to calcDataHandler, which reads heart_test_index when the
			    	 // message is handled. The fifth nonzero reading of a run leaves the counter
			    	 // at 5, which makes the handler stop the sensor and save that value.
			    	 Message msg=Message.obtain();
			    	 msg.obj = s_data;
			         msg.what = 2;		    	 
			    	 calcDataHandler.sendMessage(msg);
									
			} else if(action.equals("8SPORT.BLESTATECHANGED_BROADCAST")) {
				int newState = intent.getIntExtra("state", 0);
				// A state of 0, which is also the default when the extra is absent, is treated as
				// a lost device: the sensor is told to stop and the screen closes.
				if(newState == 0) {
					startExcercise(sensor_type, false);
					Toast.makeText(HeartActivity.this, getResources().getString(R.string.app_device_error_not_available), Toast.LENGTH_LONG).show();
					finish();
				}

			} else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					// A recent-apps reason is ignored; only the home-key reason stops the
					// measurement and closes the screen.
					if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
					} else if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						startExcercise(sensor_type, false);
						finish();
					}
				}
			}
		}
	};

	/**
	 * True while a measurement runs; only a success broadcast changes it, not the button press
	 * itself.
	 */
	private boolean bStart = false;
	private int sensor_type;
	private ImageView image;
	private TextView tvSportCount;
	private TextView tvSportPlay;
	private Animation operatingAnim;
	private LoadingDialog operatingDialog;
	private TextView heart_alarm_text;
	/**
	 * Counts nonzero readings in the current run; reset to 0 on each start and after the sixth
	 * reading.
	 */
	private int heart_test_index = 0;
	private LinearLayout heart_set_layout;
	
	private final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;

	
	private HealthDataHistoryInfos HealthDataHistoryInfos;
	private listHealthDataViewAdapter listAdapter;
	private Thread mThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bStopService = false;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras with "type"; with no extras, getExtras returns
		// null and this line throws.
		sensor_type = bundle.getInt("type");
		setContentView(R.layout.activity_heart);
		
		init();
		inithearthistory();
	}
	

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// While running, the key is not handed to the superclass, so the screen stays open and
			// the exit prompt decides.
			if(checkState()) return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only when a measurement is running, after showing a prompt whose OK stops the
	 * sensor and finishes. Callers use true to stay on the screen.
	 */
	private boolean checkState() {
		if(bStart) { 
			final AlertDialog.Builder builder = new AlertDialog.Builder(HeartActivity.this)
				.setTitle(R.string.app_info)
				.setMessage(getResources().getString(R.string.action_switch_sensor_heart_mode_exit_prompt))
				.setPositiveButton(R.string.action_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startExcercise(sensor_type, false);
							finish();
						}
				});
				builder.setNegativeButton(R.string.action_cancel, null).show();
		}
		return bStart;
	}

	private void init() {
		LinearLayout llBack = (LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkState()) return;
				finish();
			}
		});

		tvSportCount = (TextView)findViewById(R.id.tvSportCount);
		heart_alarm_text = (TextView)findViewById(R.id.heart_alarm_text);
		String s = "120";
		// The stored alarm threshold is shown with a BPM suffix; "120" is used when none is saved.
		s = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Heart_Alarm_text", s);
		heart_alarm_text.setText(s + "BPM");
		
		heart_set_layout =(LinearLayout)findViewById(R.id.heart_set_layout);
		heart_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HeartActivity.this, HeartSetActivity.class));
			}
		});
		
		image = (ImageView) findViewById(R.id.heart_quan);
		tvSportPlay = (TextView)findViewById(R.id.tvSportPlay);
		tvSportPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The button sends only a request. The label, the spinner and bStart change later,
				// when the success broadcast arrives.
				if(bStart) {
					startExcercise(sensor_type, false);
				} else {
					startExcercise(sensor_type, true);
					heart_test_index =0;
				}				
			}
		});
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("8SPORT.ACTION_NOTIFY_SWITCH_SENSOR_TYPE_SUCCESS");
		intentFilter.addAction("8SPORT.ACTION_NOTIFY_SWITCH_SENSOR_TYPE_ERROR");
		intentFilter.addAction("8SPORT.ACTION_NOTIFY_SENSOR_DATA");
		intentFilter.addAction("8SPORT.BLESTATECHANGED_BROADCAST");
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Paired with unregisterReceiver in onDestroy; the receiver stays live for the whole life
		// of the activity.
		registerReceiver(receiver, intentFilter);
		
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		
		operatingAnim.setInterpolator(lin);
	}
	
	protected void startExcercise(int type, boolean enable) {
		// Frame layout: two fixed header bytes, four bytes set only for sensor type 0x01
		// (otherwise left at zero from array creation), two flag bytes, zero padding through index
		// 18, and a checksum at index 19.
		byte[] msg = new byte[19+1];
		msg[0] = (byte)0x93;
		msg[1] = (byte)0x11;
		if(type == 0x01) {
			msg[2] = (byte)0x80;
			msg[3] = (byte)0x00;
			msg[4] = (byte)0x00;
			msg[5] = (byte)0x00;
		}
		// Both flag bytes are 1 to enable and 0 to disable, so they cancel in the XOR. For type
		// 0x01 the checksum is 0x80 either way (0x80 ^ 0x01 ^ 0x01 = 0x80).
		if(enable) {
			msg[6] = (byte)0x01;
			msg[7] = (byte)0x01;
		} else {
			msg[6] = (byte)0x00;
			msg[7] = (byte)0x00;
		}
		for(int i=8; i<19; i++) msg[i] = 0;
		
		// checksum: XOR of bytes 2..18
		byte xor = msg[2];
		for(int i= 3 ;i<19;i++)
		{
			xor ^= msg[i];
		}
		msg[19] = xor;
		
		// Each call replaces the stored dialog with a new one, and only that one is dismissed by
		// the next switch broadcast. Touches outside cannot close it, so it stays up until a reply
		// arrives.
		operatingDialog = new LoadingDialog(this);
		operatingDialog.setTips(getResources().getString(R.string.action_switch_sensor_heart_mode_prepaire));
		operatingDialog.setCanceledOnTouchOutside(false);
		operatingDialog.show();
		
		sendBleReq(msg);
	}
	
	private int data =0;
	 @SuppressLint("HandlerLeak")
	private Handler calcDataHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:	
					data = (Integer)msg.obj;
					if(data == 0)		    return;				
					if(sensor_type ==0x01)
					{
						tvSportCount.setText(String.valueOf(data));
						// A run reaches index 5 on its fifth nonzero reading. That value is shown,
						// a stop request is sent and the value is saved as the run's result.
						if(heart_test_index ==5)
						{
							startExcercise(sensor_type, false);
							saveIBraceletplusSQLiteHelper(data);
						}
					}
				break;
			default:

			}
		}
	};
	
	/**
	 * Saves one heart reading as history type 1 under the stored user id (empty if unset) and the
	 * bound device's address with colons removed (empty if none), then reloads the list.
	 */
	protected void saveIBraceletplusSQLiteHelper(int data2) {
		String strUserID = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"userid", "");
		HashMap<Integer, BleDeviceItem> hashmapdevices = IBraceletplusSQLiteHelper.getBindedDevices(iBraceletplusHelper).getAllItems();
		Iterator<Entry<Integer, BleDeviceItem>> entrys = hashmapdevices.entrySet().iterator();
		BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
		{
			String bleDeviceAddress = "";
			if (bleDeviceItem.getBleDeviceAddress() != null) {
				bleDeviceAddress = bleDeviceItem.getBleDeviceAddress()
						.replaceAll(":", "");
			}
			IBraceletplusSQLiteHelper.insertHealthDataHistoryInfo(
					iBraceletplusHelper, data2, 1,
					strUserID, bleDeviceAddress);
		}
		
		refreshData();	
		

	}
	
	/**
	 * Sets up the list with an empty adapter (count 0) and starts the first history load.
	 */
	private void inithearthistory() {
		ListView listView = (ListView) findViewById(R.id.lvContent);
		listAdapter = new listHealthDataViewAdapter(this);
		listView.setAdapter(listAdapter);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	
		refreshData();		
	}

	/**
	 * Shows loaded history entries; count, not the list size, decides how many rows appear.
	 * handler sets count after each load.
	 */
	class listHealthDataViewAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener{
		private LayoutInflater layoutInflater;
		Context local_context;
		int count=0;

		float xDown = 0.0f;
		float yDown = 0.0f;
		float xUp = 0.0f;
		float yUp = 0.0f;

		public listHealthDataViewAdapter(Context context) {
			this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.local_context = context;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView title;
			TextView date;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the activity's current history list by position, so count must not exceed that
			// list's size.
			HealthDataHistoryInfoItem item = (HealthDataHistoryInfoItem) HealthDataHistoryInfos.getAllItem().get(position);
			// A new row is inflated for every position, and a null item leaves its texts empty.
			convertView = layoutInflater.inflate(R.layout.heartrate_listitem, null);
			ViewHolder holder = new ViewHolder();
			convertView.setTag(holder);
			holder.title = (TextView) convertView.findViewById(R.id.ItemTitle);
			holder.date = (TextView) convertView.findViewById(R.id.ItemDate);
			if (item != null) {
			    int healthValue = (int)item.value;
				holder.title.setText(String.valueOf(healthValue));
				holder.date.setText(item.addDate);
			}
			return convertView;
		}
		private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				ViewHolder holder = (ViewHolder)view.getTag();

			}
		};
		@Override
		public void onItemSelected(AdapterView<?> parent,View view, int position, long id){
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent){

		}

	}

	/**
	 * Created on the main thread; it receives the worker thread's result so the adapter is changed
	 * only on the UI thread.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 0:
					listAdapter.notifyDataSetChanged();
					break;
				case 1:
					// After refreshData has set count to 0, a load of 7 entries gives 0 < 7, so
					// count becomes 7. If the list is empty, count stays 0.
					if(listAdapter.count< HealthDataHistoryInfos.getAllItem().size())
						listAdapter.count+= HealthDataHistoryInfos.getAllItem().size();
					listAdapter.notifyDataSetChanged();
					break;
				default:
			}
		}
	};

	/**
	 * Clears the rows first, then starts a loader only if none is alive. A call made during a load
	 * empties the list but does not start a second thread.
	 */
	public synchronized void refreshData(){
		listAdapter.count=0;
		if(HealthDataHistoryInfos!=null)
			HealthDataHistoryInfos.getAllItem().clear();
		if (mThread == null||!mThread.isAlive()) {
			mThread = new Thread(){
				public void run(){
					// getListData always returns true here, so the message code is 1 and handler
					// sizes the list from the loaded data.
					boolean listData =getListData();
					Message message = new Message();
					if(listData)
					{
						message.what=1;
					}
					else {
						message.what=0;
					}
					handler.sendMessage(message);
				}
			};
			mThread.start();
		}
	}



	/**
	 * Runs on the worker thread. It finds the user id and the bound device address in the same way
	 * as the save path, then replaces the activity's history list with the type 1 entries for
	 * them.
	 */
	public boolean getListData(){
		boolean reValue = false;

		String strUserID = IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,"userid", "");

		HashMap<Integer, BleDeviceItem> hashmapdevices = IBraceletplusSQLiteHelper.getBindedDevices(BleFragmentActivity.iBraceletplusHelper).getAllItems();
		Iterator<Entry<Integer, BleDeviceItem>> entrys = hashmapdevices.entrySet().iterator();
		BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(BleFragmentActivity.iBraceletplusHelper);
	    String bleDeviceAddress = "";
		if(bleDeviceItem.getBleDeviceAddress() != null) {
			bleDeviceAddress = bleDeviceItem.getBleDeviceAddress().replaceAll(":", "");
		}

		HealthDataHistoryInfos = IBraceletplusSQLiteHelper.getHealthDataHistoryInfos(iBraceletplusHelper,1,strUserID,bleDeviceAddress);
		reValue = true;
		return reValue;
	}
}
