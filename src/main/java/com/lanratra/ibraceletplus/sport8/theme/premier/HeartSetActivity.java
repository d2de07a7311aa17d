/*
 * Lets the user switch a heart-rate alarm on or off and set an upper threshold and, for some
 * firmware, a lower threshold, all saved as string running data through the SQLite helper.
 * onCreate first checks the firmware to set isHasMin, then init loads the stored values into the
 * views, wires the pickers and the switch to save changes locally, and registers a receiver. Only
 * tapping the sync row packs the stored values into a 20-byte frame and sends it over BLE while a
 * loading dialog shows. A success or error broadcast then closes that dialog and reports the
 * outcome.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.LoadingDialog;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import me.imid.view.SwitchButton;

public class HeartSetActivity extends BleFragmentActivity{
	private LinearLayout heart_alarmLayout;
	private LinearLayout heart_alarmLayout_min;
	private TextView heart_alarmText;
	private TextView heart_alarmText_min;
	private String Heart_Alarm_Text;
	private String Heart_Alarm_Text_min;
	private SwitchButton heart_alarmSwitchButton;
	private Boolean Heart_Alarm;
	private IBraceletplusSQLiteHelper iBraceletplusHelper;
	private LoadingDialog operatingDialog;
	/**
	 * Decides both whether the lower-threshold row is shown and whether byte 9 of the sent frame
	 * carries the lower threshold. It is set once in initdeviceHeartSupport, before init reads it.
	 */
	private Boolean isHasMin;
	private String connectDeviceFw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_heart_set);
		// This must run before init, because init reads isHasMin; comparing a still-null Boolean
		// with true would throw on unboxing.
		initdeviceHeartSupport();
		bStopService=false;
		init();
	}
	
	/**
	 * Reads the connected firmware version, converts it with SysUtils.hexStr2Str and looks at
	 * characters 4 to 7, so the string needs at least 8 characters or substring throws. A segment
	 * starting with E08, in any case, means no lower threshold; anything else means one is
	 * supported.
	 */
	private void initdeviceHeartSupport() {
		connectDeviceFw = PremierMainActivity.getdeviceVersion();
    	connectDeviceFw  =SysUtils.hexStr2Str(connectDeviceFw);
    	if(connectDeviceFw.substring(4, 8).toUpperCase().startsWith("E08")){
    		isHasMin=false; 
    	}else{
    		isHasMin=true;
    	}
		
	}

	private void init() {
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, "ibraceletplus.db",
                null, 2);
		heart_alarmText=(TextView)findViewById(R.id.heart_alarmText);
		// Stored values are strings, with defaults 120 and 50 when nothing is saved yet; the
		// labels append the BPM suffix.
		Heart_Alarm_Text=IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Heart_Alarm_text", "120");
		heart_alarmText.setText(Heart_Alarm_Text+" BPM");
		
		heart_alarmText_min=(TextView)findViewById(R.id.heart_alarmText_min);
		Heart_Alarm_Text_min=IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Heart_Alarm_text_min", "50");
		heart_alarmText_min.setText(Heart_Alarm_Text_min+" BPM");
		
		heart_alarmSwitchButton=(SwitchButton)findViewById(R.id.heart_alarmSwitchButton);
		Heart_Alarm=Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Heart_Alarm", String.valueOf(false)));
		heart_alarmSwitchButton.setChecked(Heart_Alarm);
		heart_alarmSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Saves the switch state at once, but the device only learns it on the next sync,
				// when setheartThresholdToDevice rereads this key.
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Heart_Alarm", String.valueOf(isChecked));
			}
			
		});
		heart_alarmLayout=(LinearLayout)findViewById(R.id.heart_alarmLayout);
		heart_alarmLayout.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InflateParams")				
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) heart_alarmLayout.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.set_heart, null);
				final NumberPicker set_heart=(NumberPicker)dialogView.findViewById(R.id.set_heart);
				set_heart.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				set_heart.setMaxValue(180);
				set_heart.setMinValue(80);
				// Rereads the stored value rather than the field, so the picker, which allows 80
				// to 180, starts at the last saved upper threshold.
				Heart_Alarm_Text=IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Heart_Alarm_text", "120");
				set_heart.setValue(Integer.parseInt(Heart_Alarm_Text));
				new AlertDialog.Builder(HeartSetActivity.this).setView(dialogView)
						.setTitle(R.string.heart_Alarm_text)
						.setPositiveButton(R.string.action_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Only OK saves, updating the label and the stored key
										// together; Cancel leaves both untouched, and nothing is
										// sent to the device here.
										int heartnum=set_heart.getValue();
										heart_alarmText.setText(""+heartnum+" BPM");
										IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Heart_Alarm_text", String.valueOf(heartnum));
									}
								})
						.setNegativeButton(R.string.action_cancel, null).show();
			}
			
		});
		heart_alarmLayout_min=(LinearLayout)findViewById(R.id.heart_alarmLayout_min);
		// The row is made visible only when the firmware supports a lower threshold; otherwise the
		// layout's own visibility stays.
		if (isHasMin==true){
			heart_alarmLayout_min.setVisibility(View.VISIBLE);
		}
		heart_alarmLayout_min.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InflateParams")				
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) heart_alarmLayout.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.set_heart, null);
				final NumberPicker set_heart=(NumberPicker)dialogView.findViewById(R.id.set_heart);
				set_heart.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				// The lower-threshold picker spans 45 to 179 and starts from the stored value, or
				// 50 by default.
				set_heart.setMaxValue(179);
				set_heart.setMinValue(45);
				Heart_Alarm_Text_min=IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Heart_Alarm_text_min", "50");
				set_heart.setValue(Integer.parseInt(Heart_Alarm_Text_min));
				new AlertDialog.Builder(HeartSetActivity.this).setView(dialogView)
						.setTitle(R.string.heart_Alarm_text_min)
						.setPositiveButton(R.string.action_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										int heartnum=set_heart.getValue();
										heart_alarmText_min.setText(""+heartnum+" BPM");
										IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Heart_Alarm_text_min", String.valueOf(heartnum));
									}
								})
						.setNegativeButton(R.string.action_cancel, null).show();
			}
			
		});
		
		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 HeartSetActivity.this.finish();
             }
    	  });
        LinearLayout llSync = (LinearLayout) findViewById(R.id.llSync);
        llSync.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 setheartThresholdToDevice();
             }
    	  });
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("HeartSetActivity_SUCCESS");
        filter_dynamic.addAction("HeartSetActivity_ERROR");
        registerReceiver(receiver, filter_dynamic);
	}
	
	private void setheartThresholdToDevice(){
		// Builds a 20-byte frame: bytes 0 to 6 are fixed, byte 7 is the switch as 1 or 0, byte 8
		// the upper threshold, byte 9 the lower threshold when supported, zeros up to byte 18 and
		// the checksum in byte 19.
		byte[] bsend = new byte[20];
		bsend[0] = (byte) 0x92;
        bsend[1] = 0x11;
		bsend[2] = (byte) 0x80;
		bsend[3] = 0;
		bsend[4] = 0;
		bsend[5] = 0;
		bsend[6] = 0;
		if(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Heart_Alarm", String.valueOf(false)))==true){
			bsend[7]=1;
		}else{
			bsend[7]=0;
		}
				
		// The cast keeps only the low 8 bits, so 150 is stored as 0x96, which Java reads as a
		// negative byte.
		bsend[8]=(byte) Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Heart_Alarm_text", "120"));
		int bytIndex=9;
		if (isHasMin==true){
			bsend[9]=(byte) Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Heart_Alarm_text_min", "50"));
			bytIndex=10;
		}
		// Pads from the first unused byte through byte 18 with zeros; byte 9 stays zero when there
		// is no lower threshold.
		for (int i=bytIndex;i<19;i++){
			bsend[i]=0;
		}
		// XOR checksum over bytes 2..18
		int checksum;
		checksum = 0;
		// Example with the switch on, 120 and 50: 0x80 ^ 0x01 ^ 0x78 ^ 0x32 gives 0xCB in the low
		// byte. The signed byte 0x80 sign-extends to a negative int, but the cast into byte 19
		// drops the extra bits.
		for (int j = 2; j < 19; j++) {
			checksum = checksum ^ bsend[j];
		}
	    bsend[19] = (byte) checksum;
		// A new loading dialog is made on every sync; tapping outside cannot close it, and it is
		// closed when a result broadcast arrives.
		operatingDialog = new LoadingDialog(HeartSetActivity.this);
		operatingDialog.setTips(getResources().getString(R.string.heart_save));
		operatingDialog.setCanceledOnTouchOutside(false);
		operatingDialog.show();
		// sendBleReq comes from BleFragmentActivity; the outcome arrives later through the
		// receiver, not as a return value.
		sendBleReq(bsend);
	}
	/**
	 * Handles the two actions registered in init. Outcomes are shown only once a sync has created
	 * operatingDialog, so a broadcast before any sync is ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("HeartSetActivity_SUCCESS")){
				if(operatingDialog != null){
					 // Closes the loading dialog before showing the outcome message, whose OK
					 // button only closes it.
					 operatingDialog.hide();
                     operatingDialog.dismiss();
                     new AlertDialog.Builder(HeartSetActivity.this)
						.setTitle(R.string.app_info)
						.setMessage(getResources().getString(R.string.heart_save_success))
						.setPositiveButton(R.string.action_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										
									}
								}).show();
				}
			}else{
				if(action.equals("HeartSetActivity_ERROR")){
					if(operatingDialog != null){
						 operatingDialog.hide();
	                     operatingDialog.dismiss();
	                     new AlertDialog.Builder(HeartSetActivity.this)
						.setTitle(R.string.app_info)
						.setMessage(getResources().getString(R.string.heart_save_error))
						.setPositiveButton(R.string.action_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										
									}
								}).show();
					}
				}
				
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in init, so the receiver stays registered for the whole life
		// of the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
