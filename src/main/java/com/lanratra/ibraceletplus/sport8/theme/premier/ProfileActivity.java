/*
 * Edits the user profile (avatar, nickname, gender, birthday, height, weight, stride and display
 * unit), saving each change at once through IBraceletplusSQLiteHelper running-data keys, and
 * offers password change and login or logout. Picker dialogs read the stored metric value, convert
 * it for display when DistanceUnit is 1, and write metric back, then mark the profile dirty
 * through setUserInfoChanged. Network requests run on plain Threads and post the raw JSON reply to
 * Handlers on the UI thread. A dirty profile is uploaded before logout and in onDestroy; the
 * avatar moves through pick or capture, crop, save and upload.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;
import com.wangjie.wheelview.WheelView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

import net.simonvt.numberpicker.NumberPicker;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler fields below are anonymous inner classes that hold a reference to the activity, so
 * the lint check for that pattern is switched off for the whole class.
 */
@SuppressLint("HandlerLeak") public class ProfileActivity extends BleFragmentActivity {

	/**
	 * Unqualified iBraceletplusHelper in this class resolves to this static field, while several
	 * dialogs name BleFragmentActivity.iBraceletplusHelper explicitly; both are passed to the same
	 * IBraceletplusSQLiteHelper running-data calls.
	 */
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;
	
	/**
	 * Static and shared across instances; init refills the same six keys on every creation, so
	 * repeated puts overwrite entries rather than grow the map.
	 */
	public static HashMap<String,Integer> projectCodeTypeSleepPreferenceMap = new HashMap<String,Integer>();

	private LinearLayout llUnit, llBirthday, llHeight, llWeight, llStepStride, llBindedDevices, llChangePwd,
			llDownloadPersonalInfo;
	
	private LinearLayout 
			llLogin;
	private CircleImageView civUserIcon;
	private TextView tvUnit, tvBirthday, tvWeight, tvHeight, tvStepStride;
	private TextView tvUserName, etHeight;
	private TextView
			tvLogin;

	private int raw_id;

	private String TAG = "ProfileActivity";

	/**
	 * Uris of the camera capture file and of the crop output in the app's image directory; both
	 * stay null when init cannot create that directory.
	 */
	private Uri imageUri, imageUricrop;

	private EditText etNickName;

	private String username, title_name;
	/**
	 * The three password fields are filled on the UI thread before changePwdThread starts, and
	 * Thread.start makes those writes visible to changePwdRunnable.
	 */
	private String oldPwd;
	private String newPwd;
	private String newPwd2;
	private Thread changePwdThread;
	/**
	 * Path of the saved avatar JPEG, set by setPicToView just before it starts the upload thread
	 * that reads it.
	 */
	private String curAvatarFilename;

	protected boolean bInit = false;
	/**
	 * Dirty flag for unsent profile edits; changes go through setUserInfoChanged so the value is
	 * also mirrored to the update_userinfo_state key.
	 */
	protected boolean infoChanged = false;
	private ImageView ivMale, ivFemale;
	protected Thread updateUserInfoThread;
	protected Thread updateUserAvatarThread;
	protected Thread logoutThread;

	/**
	 * Metric weight wheel: values run from base to max in steps of the delta, so (200 - 1) / 1 + 1
	 * = 200 entries, 1 to 200 kg.
	 */
	int baseWeightMetric = 1;
	int maxWeightMetric = 200;
	int goalWeightDeltaMetric = 1;

	/**
	 * Imperial weight wheel: (440 - 2.0) / 1.0 + 1 = 439 entries, labelled 2 to 440.
	 */
	float baseWeightImperial = 2.0f;// (2 lb)
	int maxWeightImperial = 440; // (200 kg)
	float goalWeightDeltaImperial = 1.0f;// (1 lb)

	/**
	 * Metric height wheel: (250 - 1) / 1 + 1 = 250 entries, 1 to 250 cm.
	 */
	int baseHeightMetric = 1; // (1 cm)
	int maxHeightMetric = 250;// (250 cm)
	int goalHeightDeltaMetric = 1;// (1cm)

	/**
	 * Metric stride wheel: (150 - 1) / 1 + 1 = 150 entries, 1 to 150 cm.
	 */
	int baseStrideMetric = 1; // (1 cm)
	int maxStrideMetric = 150;// (150 cm)
	int goalStrideDeltaMetric = 1;// (1cm)

	/**
	 * Imperial stride wheel: (60 - 1.0) / 1.0 + 1 = 60 entries, 1 to 60.
	 */
	float baseStrideImperial = 1.0f;// (1 inch)
	int maxStrideImperial = 60;// (60 inch)
	float goalStrideDeltaImperial = 1.0f;// (1 inch)

	/**
	 * Receives the reply of updateUserInfo on the main thread, since this Handler is created with
	 * the activity there. The bundle's logout flag decides whether logout follows the upload.
	 */
	Handler updateUserInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			boolean logout = bundle.getBoolean("logout");
			Log.i(TAG, "result:" + result);
			try {
				JSONObject json = new JSONObject(result);
				// error_code must arrive as a JSON string; an empty or malformed reply, or a code
				// of another type, lands in the catch blocks and is only logged.
				int error_code = Integer.valueOf((String) json.get("error_code"));
				Log.w(TAG, "ble login result : " + error_code);
				if (error_code != 200) {
					// Any code other than 200 is handed to process_authflag together with the
					// whole reply.
					process_authflag(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally, so a failed or unreadable upload still goes on to logout when logout
				// was requested.
				if (logout) {
					startLogouThread();
				}
			}
		}
	};

	/**
	 * Background task for the profile upload; the constructor flag travels through the message
	 * bundle so the handler knows whether to log out afterwards.
	 */
	class updateUserInfoRunnable implements Runnable {
		
		boolean logout = false;
		
		public updateUserInfoRunnable(boolean logout) {
			this.logout = logout;
		}
		
		@Override
		public void run() {
			// Blocking network call, which is why this runs off the UI thread; the result string,
			// possibly empty, is posted back instead of touching views here.
			String result = updateUserInfo();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			bundle.putBoolean("logout", this.logout);
			msg.setData(bundle);
			updateUserInfoHandler.sendMessage(msg);
		}

	}
	
	/**
	 * Handles the avatar upload reply the same way as the profile reply, but never logs out.
	 */
	Handler updateUserAvatarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			Log.i(TAG, "result:" + result);
			try {
				JSONObject json = new JSONObject(result);
				int error_code = Integer.valueOf((String) json.get("error_code"));
				Log.w(TAG, "ble update user avatar result : " + error_code);
				if (error_code != 200) {
					process_authflag(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	Runnable updateUserAvatarRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads the field when the thread runs, so it uploads whatever path setPicToView
			// stored before starting it.
			String result = updateUserAvatar(curAvatarFilename);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			msg.setData(bundle);
			updateUserAvatarHandler.sendMessage(msg);
		}
	};

	/**
	 * Leaving the screen with unsent edits while signed in starts one last profile upload; its
	 * reply still arrives on updateUserInfoHandler with logout false.
	 */
	@Override
	protected void onDestroy() {
		// A non-empty passport value is how this class tells a signed-in user from the demo user.
		String tid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", "");
		if (tid.length() > 0) {
			if (infoChanged) {
				updateUserInfoThread = new Thread(new updateUserInfoRunnable(false));
				updateUserInfoThread.start();
			}
		}
		// Pairs with registerReceiver at the end of init.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Redraws the screen when the logout broadcast that init registers for arrives, whichever code
	 * sent it.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("8SPORT.ACTION_APP_LOGOUT")) {
				// Clears the dirty flag, then redraws every field from the stored values.
				setUserInfoChanged(false);
				resetUI();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls cannot swap
		// places.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bStopService = false;
		setContentView(R.layout.fragment_setting_userinfo_premier);
		// init runs first because it assigns tvHeight, etHeight, tvWeight and tvStepStride, which
		// the dialogs set up in initnew write to.
		init();
		initnew();
	}
	
	/**
	 * Attaches the picker dialogs for stride, height and weight. Each click rereads DistanceUnit,
	 * so a unit change takes effect on the next click without re-registering listeners.
	 */
	private void initnew() {
				
		// Local lookups that shadow the fields of the same names; the fields are not assigned
		// here.
		LinearLayout llHeight = (LinearLayout) findViewById(R.id.llHeight);
		LinearLayout llWeight = (LinearLayout) findViewById(R.id.llWeight);
		LinearLayout llStepStride = (LinearLayout) findViewById(R.id.llStepStride);

		// Captured by the imperial height dialog below, which formats feet and inches with these
		// labels.
		final String heightUnitFeet = getResources().getString(R.string.height_unit_feet);
		final String heightUnitInch = getResources().getString(R.string.height_unit_inch);
		

		llStepStride.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// DistanceUnit 0 is metric and 1 is US; any other stored number falls to default
				// and no dialog opens, and a non-numeric value throws here.
				int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
				switch (distanceMode) {
				case 0: {// Metric
					String strStepStrideUnit = getResources().getString(R.string.stride_unit_cm);
					// Fallback of 45 cm when the stored stride cannot be parsed; the empty catch
					// keeps that default.
					float fStepStride = Float.valueOf("45");
					try {
						fStepStride = Float.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "StepStride",String.valueOf("45")));
					} catch (Exception e) {
					}
					
					int list_amount = 0;
					int list_select_position = 0;
					
					// With the stride fields, (150 - 1) / 1 + 1 = 150 labels, "1" to "150".
					list_amount = (maxStrideMetric - baseStrideMetric)/goalStrideDeltaMetric + 1;
					// The cast truncates: a stored 45 gives (45 - 1) / 1 = 44, the index of label
					// "45"; 45.7 also lands on 44.
					list_select_position = (int) ((fStepStride - baseStrideMetric)/goalStrideDeltaMetric);
					
					final String[] strValues = new String[list_amount];
					for (int i = 0; i < strValues.length; i++) {
						DecimalFormat objDecimalFormat = new DecimalFormat("##0");
						// Label i is i * delta + base, the inverse of the index formula used when
						// OK is pressed.
						strValues[i] = objDecimalFormat.format((i * goalStrideDeltaMetric) + baseStrideMetric);
					}
					LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.wheel_view, null);
					final WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
					wv.setItems(Arrays.asList(strValues));
					wv.setSeletion(list_select_position);
					// The selection listener is empty; the chosen value is read from the wheel
					// only on OK, so scrolling alone stores nothing.
					wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int index, String item) {
						}
					});
					new AlertDialog.Builder(ProfileActivity.this)
					.setView(view)
					.setTitle(R.string.setting_user_info_stepstride_tip1)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener(){
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) {
					    		// Index back to centimetres: index 44 gives 44 * 1 + 1 = 45.
					    		float fStepStride = wv.getSeletedIndex() * goalStrideDeltaMetric + baseStrideMetric;
					    		String strStepStrideUnit = getResources().getString(R.string.stride_unit_cm);
					    		DecimalFormat objDecimalFormat = new DecimalFormat("##0");						
					    		String strStepStride = objDecimalFormat.format(fStepStride);
					    		tvStepStride.setText(String.format("%1$s %2$s", strStepStride, strStepStrideUnit));
					    		objDecimalFormat.applyPattern("##0");
					    		ProfileActivity.this.setUserInfoChanged(true);
					    		// DecimalFormat uses the locale's decimal separator, so commas
					    		// become dots before storing, keeping the value readable by
					    		// Float.valueOf.
					    		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper,"StepStride",
					    				objDecimalFormat.format(fStepStride).replace(",", "."));
					    	}
			    		}
					).setNegativeButton(R.string.action_cancel, null).show();
					
				}
					break;
				case 1: {// US
					String strStepStrideUnit = getResources().getString(R.string.stride_unit_inch);
					float fStepStride = Float.valueOf("45");
					try {
						fStepStride = Float.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "StepStride",String.valueOf("45")));
					} catch (Exception e) {						
					}
					
					int list_amount = 0;
					int list_select_position = 0;
					
					// 60 labels, "1" to "60"; the stored stride stays in centimetres and is
					// converted only for display.
					list_amount = (int) ((maxStrideImperial - baseStrideImperial)/goalStrideDeltaImperial + 1);					
					// Centimetres times CM2INCH gives inches; subtracting the base 1 and
					// formatting with ##0 rounds to the nearest whole index, half-even by
					// DecimalFormat's default, before parseInt.
					list_select_position = Integer.parseInt(new DecimalFormat("##0").format(((fStepStride*CommonAttributes.CM2INCH - baseStrideImperial)/goalStrideDeltaImperial)));
					
					final String[] strValues = new String[list_amount];
					for (int i = 0; i < strValues.length; i++) {
						DecimalFormat objDecimalFormat = new DecimalFormat("##0");
						strValues[i] = objDecimalFormat.format((i*goalStrideDeltaImperial) + baseStrideImperial);
					}
					LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.wheel_view, null);
					final WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
					wv.setItems(Arrays.asList(strValues));
					wv.setSeletion(list_select_position);
					wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int index, String item) {
						}
					});
					new AlertDialog.Builder(ProfileActivity.this)
					.setView(view)
					.setTitle(R.string.setting_user_info_stepstride_tip1)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener(){
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) {
					    		// Selected index back to inches: index i gives i + 1.
					    		float fStepStride = wv.getSeletedIndex() * goalStrideDeltaImperial + baseStrideImperial;
					    		String strStepStrideUnit = getResources().getString(R.string.stride_unit_inch);
					    		DecimalFormat objDecimalFormat = new DecimalFormat("##0");						
					    		String strStepStride = objDecimalFormat.format(fStepStride);
					    		tvStepStride.setText(String.format("%1$s %2$s", strStepStride, strStepStrideUnit));
					    		objDecimalFormat.applyPattern("##0");
					    		// Divides by CM2INCH so centimetres are stored even in US mode;
					    		// pattern ##0 rounds to whole centimetres.
					    		String strValue = objDecimalFormat.format(fStepStride/CommonAttributes.CM2INCH);
					    		ProfileActivity.this.setUserInfoChanged(true);
					    		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper,"StepStride",
					    				strValue.replace(",", "."));
					    	}
			    		}
					).setNegativeButton(R.string.action_cancel, null).show();
					
				}
					break;
				default:break;
				}

			}
		});
		
		llHeight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Same unit switch as the stride dialog; the stored height is centimetres in both
				// branches.
				int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
				switch (distanceMode) {
				case 0: {// Metric
					float fHeight = Float.valueOf("172");
					try {
						fHeight = Float.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "Height",String.valueOf("172")));
					} catch (Exception e) {
					}
					
					int list_amount = 0;
					int list_select_position = 0;
					
					// 250 labels, "1" to "250".
					list_amount = (maxHeightMetric - baseHeightMetric)/goalHeightDeltaMetric + 1;
					// Truncating index: the default 172 gives (172 - 1) / 1 = 171, the position of
					// label "172".
					list_select_position = (int) ((fHeight - baseHeightMetric)/goalHeightDeltaMetric);
					
					final String[] strValues = new String[list_amount];
					for (int i = 0; i < strValues.length; i++) {
						DecimalFormat objDecimalFormat = new DecimalFormat("##0");
						strValues[i] = objDecimalFormat.format((i * goalHeightDeltaMetric) + baseHeightMetric);
					}
					LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.wheel_view, null);
					final WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
					wv.setItems(Arrays.asList(strValues));
					wv.setSeletion(list_select_position);
					wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int index, String item) {
						}
					});
					new AlertDialog.Builder(ProfileActivity.this)
					.setView(view)
					.setTitle(R.string.setting_user_info_height_tip1)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener(){
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) {
					    		// Index back to centimetres, e.g. index 171 gives 172.
					    		float fHeight = wv.getSeletedIndex()* goalHeightDeltaMetric + baseHeightMetric;
					    		String strStepHeightUnit = getResources().getString(R.string.height_unit_cm);
					    		DecimalFormat objDecimalFormat = new DecimalFormat("##0");						
					    		String strHeight = objDecimalFormat.format(fHeight);
					    		// Both height views get the text because initHeight shows one and
					    		// hides the other depending on the unit.
					    		ProfileActivity.this.tvHeight.setText(String.format("%1$s %2$s", strHeight, strStepHeightUnit));
					    		ProfileActivity.this.etHeight.setText(String.format("%1$s %2$s", strHeight, strStepHeightUnit));
					    		objDecimalFormat.applyPattern("##0");
					    		ProfileActivity.this.setUserInfoChanged(true);
					    		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper,"Height",
					    				objDecimalFormat.format(fHeight).replace(",", "."));
					    	}
			    		}
					).setNegativeButton(R.string.action_cancel, null).show();
					
				}
					break;
				case 1: {// Imperial
					// US height uses two pickers, feet and inches, instead of a single wheel.
					String strHeightValue = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Height", "172");
					float fHeightValue = Float.valueOf("172");
					try{
						fHeightValue = Float.valueOf(strHeightValue);
					}
					catch(Exception e){
						e.printStackTrace();
					}
					// Total inches split into whole feet, truncated, and remaining inches rounded
					// half up; 70 inches gives 5 feet and 10 inches.
					float fHeightValue_cm2in = fHeightValue*CommonAttributes.CM2INCH;
					int h_feet = (int) (fHeightValue_cm2in/12);
					int h_inch = new BigDecimal(fHeightValue_cm2in%12).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					
					LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.wheel_height_us_view, null);
					
					final NumberPicker npFeet = (NumberPicker)view.findViewById(R.id.wheel_view_wv_feet);
					// Feet picker runs from 3 to 8, the inch picker below from 0 to 11.
					npFeet.setMaxValue(8);
					npFeet.setMinValue(3);
					npFeet.setValue(h_feet);
					npFeet.setFocusable(true);
					npFeet.setFocusableInTouchMode(true);
					
					final NumberPicker npInch = (NumberPicker)view.findViewById(R.id.wheel_view_wv_inch);	
					npInch.setMaxValue(11);
					npInch.setMinValue(0);
					npInch.setValue(h_inch);
					npInch.setFocusable(true);
					npInch.setFocusableInTouchMode(true);
			
					new AlertDialog.Builder(ProfileActivity.this)
					.setView(view)
					.setTitle(R.string.user_profile_height_title)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener(){
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) {					    		
					    		int h_feet = npFeet.getValue();
					    		int h_inch = npInch.getValue();
					    		
					    		// Back to centimetres as (feet * 12 + inches) / CM2INCH.
					    		float fHeight = (h_feet*12 + h_inch)/CommonAttributes.CM2INCH;					    		
					    		// setScale(1) rounds to one decimal and intValue drops the
					    		// fraction, so 177.8 is stored as "177": height is kept in whole
					    		// centimetres.
					    		String strHeight = String.valueOf(new BigDecimal(fHeight).setScale(1, BigDecimal.ROUND_HALF_UP).intValue());
					    		
					    		ProfileActivity.this.setUserInfoChanged(true);
					    		IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Height", strHeight.replace(",", "."));

					    		// Feet and inches are ints; %1$d formats feet and %3$s prints
					    		// inches through String.valueOf.
					    		ProfileActivity.this.tvHeight.setText(String.format("%1$d %2$s %3$s %4$s", h_feet, heightUnitFeet, h_inch, heightUnitInch));
					    		ProfileActivity.this.etHeight.setText(String.format("%1$d %2$s %3$s %4$s", h_feet, heightUnitFeet, h_inch, heightUnitInch));
					    	}
			    		}
					).setNegativeButton(R.string.action_cancel, null).show();
				}break;
				default:break;
				}
			}
		});
		
		// Weight dialog; the stored weight is kilograms in both branches.
		llWeight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
				switch (distanceMode) {
				case 0: {// Metric
					String strWeightUnit = getResources().getString(R.string.weight_unit_kg);
					float fWeight = Float.valueOf("60");
					try {
						fWeight = Float.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "Weight",String.valueOf("60")));
					} catch (Exception e) {
					}
					
					int list_amount = 0;
					int list_select_position = 0;
					
					// 200 labels, "1" to "200"; a stored 60 sits at index (60 - 1) / 1 = 59.
					list_amount = (maxWeightMetric - baseWeightMetric)/goalWeightDeltaMetric + 1;
					list_select_position = (int) ((fWeight - baseWeightMetric)/goalWeightDeltaMetric);
					
					final String[] strValues = new String[list_amount];
					for (int i = 0; i < strValues.length; i++) {
						DecimalFormat objDecimalFormat = new DecimalFormat("##0");
						strValues[i] = objDecimalFormat.format((i * goalWeightDeltaMetric) + baseWeightMetric);
					}
					LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.wheel_view, null);
					final WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
					wv.setItems(Arrays.asList(strValues));
					wv.setSeletion(list_select_position);
					wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int index, String item) {
						}
					});
					new AlertDialog.Builder(ProfileActivity.this)
					.setView(view)
					.setTitle(R.string.setting_user_info_weight_tip1)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener(){
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) {
					    		// Index back to kilograms: index 59 gives 60.
					    		float fWeight = wv.getSeletedIndex()* goalWeightDeltaMetric + baseWeightMetric;
					    		String strWeightUnit = getResources().getString(R.string.weight_unit_kg);
					    		DecimalFormat objDecimalFormat = new DecimalFormat("##0");						
					    		String strWeight = objDecimalFormat.format(fWeight);
					    		tvWeight.setText(String.format("%1$s %2$s", strWeight, strWeightUnit));
					    		objDecimalFormat.applyPattern("##0");
					    		ProfileActivity.this.setUserInfoChanged(true);
					    		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper,"Weight",
					    				objDecimalFormat.format(fWeight).replace(",", "."));
					    	}
			    		}
					).setNegativeButton(R.string.action_cancel, null).show();
					
				}
					break;
				case 1: {// US
					String strWeightUnit = getResources().getString(R.string.weight_unit_lb);
					float fWeight = Float.valueOf("60");
					try {
						fWeight = Float.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "Weight",String.valueOf("60")));
					} catch (Exception e) {
					}
					
					int list_amount = 0;
					int list_select_position = 0;
				
					// 439 labels, "2" to "440" pounds.
					list_amount = (int) ((maxWeightImperial - baseWeightImperial)/goalWeightDeltaImperial + 1);				
					// Kilograms times KG2LB minus the 2 lb base, rounded half-even by ##0, selects
					// the index of the nearest pound label.
					list_select_position = Integer.parseInt((new DecimalFormat("##0").format((fWeight*CommonAttributes.KG2LB - baseWeightImperial)/goalWeightDeltaImperial)));
					
					final String[] strValues = new String[list_amount];
					for (int i = 0; i < strValues.length; i++) {
						DecimalFormat objDecimalFormat = new DecimalFormat("##0");
						strValues[i] = objDecimalFormat.format((i*goalWeightDeltaImperial) + baseWeightImperial);
					}
					LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.wheel_view, null);
					final WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
					wv.setItems(Arrays.asList(strValues));
					wv.setSeletion(list_select_position);
					wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int index, String item) {
						}
					});
					new AlertDialog.Builder(ProfileActivity.this)
					.setView(view)
					.setTitle(R.string.setting_user_info_weight_tip1)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener(){
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) {
					    		// Index i means i + 2 pounds; dividing by KG2LB and formatting
					    		// with ##0 stores whole kilograms.
					    		float fWeight = wv.getSeletedIndex()*  goalWeightDeltaImperial + baseWeightImperial;
					    		String strWeightUnit = getResources().getString(R.string.weight_unit_lb);
					    		DecimalFormat objDecimalFormat = new DecimalFormat("##0");						
					    		String strWeight = objDecimalFormat.format(fWeight);
					    		tvWeight.setText(String.format("%1$s %2$s", strWeight, strWeightUnit));
					    		objDecimalFormat.applyPattern("##0");
					    		String strValue = objDecimalFormat.format(fWeight/CommonAttributes.KG2LB);
					    		ProfileActivity.this.setUserInfoChanged(true);
					    		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper,"Weight",
					    				strValue.replace(",", "."));
					    	}
			    		}
					).setNegativeButton(R.string.action_cancel, null).show();
				}break;
				default:break;
				}
			}
		});		
	}

	/**
	 * Drives the avatar chain: 10 is the album pick, 11 the camera capture and 12 the crop, whose
	 * output file is then decoded and applied.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			// A cancelled album pick returns null data and ends the chain here.
			if (data == null) {
				return;
			}
			// The picked image's Uri goes straight to the cropper.
			startPhotoZoom(data.getData());
		} else if (requestCode == 11) {
			// Continues to the crop only when the image directory exists; the capture was written
			// to imageUri.
			String dir = SysUtils.createSDCardDir("/8sport/imgs");
			if (dir.length() != 0) {
				File temp = new File(dir + "/headimg_temp.jpg");
				startPhotoZoom(imageUri);
			}
		} else if (requestCode == 12) {
			// The crop writes to imageUricrop instead of returning data, so the result is read
			// back from that file.
			if (imageUricrop != null) {
				Bitmap bitmap = decodeUriAsBitmap(imageUricrop);
				setPicToView(bitmap);
			}
		}
	}

	/**
	 * Starts whatever activity answers com.android.camera.action.CROP on uri, asking for a 160 by
	 * 160 JPEG written to imageUricrop; the answer returns as request 12.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// aspectX and aspectY of 1 ask for a 1:1 selection.
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUricrop);
		// return-data false asks the cropper to write the image to EXTRA_OUTPUT rather than return
		// a bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, 12);

	}

	/**
	 * A null bitmap, from a failed decode, is ignored. Otherwise the image is saved as
	 * headimg.jpg, the upload thread is started and the avatar view shows the new image without
	 * waiting for the server.
	 */
	private void setPicToView(Bitmap bitmap) {
		if (bitmap != null) {
			String dir = SysUtils.createSDCardDir("/8sport/imgs");
			if (dir.length() != 0) {
				curAvatarFilename = dir + "/headimg.jpg";
				saveMyBitmap(bitmap, curAvatarFilename);
			}
			// The thread reads curAvatarFilename, assigned just above when the directory exists.
			updateUserAvatarThread = new Thread(updateUserAvatarRunnable);
			updateUserAvatarThread.start();
			if (civUserIcon != null) {
				civUserIcon.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Returns null when the file is missing or unreadable, which setPicToView treats as nothing to
	 * show.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to path, overwriting any existing file. Failures are
	 * only logged: an unopenable path returns before compressing, and flush or close errors do not
	 * stop the method.
	 */
	public void saveMyBitmap(Bitmap mBitmap, String path) {
		File f = new File(path);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result arrives in onActivityResult as request 10, with the picked image's Uri in the
	 * data intent.
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, 10);
	}

	/**
	 * Does nothing when the image directory cannot be created; otherwise the capture result comes
	 * back as request 11.
	 */
	protected void getImageFromCamera() {
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		String dir = SysUtils.createSDCardDir("/8sport/imgs");
		if (dir.length() != 0) {
			File temp = new File(dir, "headimg_temp.jpg");
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
			getImageByCamera.putExtra("return-data", false);
			// putExtra replaces the earlier value for the same key, so the capture target is
			// imageUri, which init built for the same headimg_temp.jpg path.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(getImageByCamera, 11);
		}
	}

	/**
	 * Returns true only when opening, compressing, flushing and closing finish without an
	 * exception; the file is truncated rather than appended to.
	 */
	public static boolean saveImage(Bitmap bmp, String path) {
		boolean result = false;
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path, false));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Sends the stored profile as a user_update request and returns the raw reply body, or an
	 * empty string when anything fails. Must not run on the UI thread because the HTTP call
	 * blocks.
	 */
	private String updateUserInfo() {
		String strResult = "";
		HttpPost httpRequest = new HttpPost("https://api.member-service.example:8081/ronaldo-member");
		JSONObject body = new JSONObject();
		try {
			body.put("action_cmd", "user_update");
			// Milliseconds since the epoch serve as the request sequence id, which is also the
			// only part that gets logged.
			body.put("seq_id", String.valueOf(System.currentTimeMillis()));
			body.put("version", SysUtils.getApiVersion());
			body.put("source", "origin");
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("tid", IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", ""));
			jsonBody.put("uid", IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "userid", ""));
			jsonBody.put("vid", SysUtils.getVID());
			// The nickname is URL-encoded as UTF-8, which keeps it ASCII; this matters because
			// StringEntity(String) encodes the body as ISO-8859-1.
			jsonBody.put("name", URLEncoder.encode(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "nickname", ""), "utf-8"));
			// Gender goes as a number, 1 or 2 as stored by the gender icons; the other fields are
			// the stored strings, in centimetres and kilograms, with birth as year-month-day.
			jsonBody.put("gender",Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Gender", "1")).intValue());
			jsonBody.put("height", IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Height", "172"));
			jsonBody.put("weight", IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Weight", "60"));
			jsonBody.put("stride", IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "StepStride", "45"));
			jsonBody.put("birth", IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Birthday", "1980-01-01"));

			body.put("body", jsonBody);

			// the body carries the session token, so only the sequence id is logged
			Log.i(TAG, "updateUserInfo request:" + body.optString("seq_id"));

			httpRequest.setEntity(new StringEntity(body.toString()));

			// A new DefaultHttpClient per call; the HTTP status is not checked, so any reply body
			// is returned as is.
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			strResult = EntityUtils.toString(httpResponse.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty result makes the handler's JSONObject constructor throw, so a failed request
		// ends as a log entry.
		return strResult;
	}

	/**
	 * Same request envelope as updateUserInfo with action user_headimg_upload, carrying the avatar
	 * file as Base64 text; returns the raw reply or an empty string.
	 */
	private String updateUserAvatar(String filename) {
		String strResult = "";
		HttpPost httpRequest = new HttpPost("https://api.member-service.example:8081/ronaldo-member");
		JSONObject body = new JSONObject();
		try {
			body.put("action_cmd", "user_headimg_upload");
			body.put("seq_id", String.valueOf(System.currentTimeMillis()));
			body.put("version", SysUtils.getApiVersion());
			body.put("source", "origin");
					
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("tid", IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", ""));
			jsonBody.put("uid", IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "userid", ""));
			jsonBody.put("vid", SysUtils.getVID());

			// Base64.DEFAULT inserts line breaks into the encoded text; JSONObject escapes them
			// inside the string.
			byte[] buffer = SysUtils.readFileSdcardFileBuffer(filename);
			jsonBody.put("img", Base64.encodeToString(buffer, Base64.DEFAULT));
			jsonBody.put("format", "jpg");

			body.put("body", jsonBody);
			// the body carries the session token, so only the sequence id is logged
			Log.i(TAG, "updateUserAvatar request:" + body.optString("seq_id"));

			httpRequest.setEntity(new StringEntity(body.toString()));

			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			strResult = EntityUtils.toString(httpResponse.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * Builds the screen: image Uris, click handlers for each row, initial values from the running
	 * data and finally the logout receiver. Must run after setContentView, since every view is
	 * looked up by id.
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		initProjectCodeTypeSleepPreferenceMap();
		// Image directory on external storage; an empty path means it could not be created, and
		// both Uris stay null.
		String dir = SysUtils.createSDCardDir("/8sport/imgs");
		if (dir.length() != 0) {
			File temp = new File(dir + "/headimg_temp.jpg");
			File tempcrop = new File(dir + "/headimg_tempcrop.jpg");
			imageUri = Uri.fromFile(temp);
			imageUricrop = Uri.fromFile(tempcrop);
		}
		LinearLayout llMenu = (LinearLayout) findViewById(R.id.llMenu);
		// The menu row just closes the screen; onDestroy then starts any pending upload.
		llMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileActivity.this.finish();
			}
		});

		civUserIcon = (CircleImageView) findViewById(R.id.civUserIcon);
		// The avatar view may be absent from the layout; without it the avatar cannot be changed
		// here.
		if (civUserIcon != null) {
			civUserIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Resources resources = ProfileActivity.this.getResources();
					new AlertDialog.Builder(ProfileActivity.this).setTitle(R.string.change_avata).setItems(
					new String[] {resources.getString(R.string.change_avata_from_album), resources.getString(R.string.change_avata_from_camera)},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// which is the list position: 0 for the album entry, 1 for the camera
							// entry.
							switch (which) {
								case 0:getImageFromAlbum();break;
								case 1:getImageFromCamera();break;
								default:break;
							}
						}
					}).setNegativeButton(R.string.action_cancel, null).show();
				}
			});
		}
		String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", "");
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		etNickName = (EditText) findViewById(R.id.etNickName);
		// Each keystroke marks the profile changed and stores the nickname at once.
		// TextView.setText also fires this watcher, so when resetUI reaches etNickName.setText the
		// profile is marked changed too.
		etNickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ProfileActivity.this.setUserInfoChanged(true);
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "nickname", s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		llLogin = (LinearLayout) findViewById(R.id.llLogin);
		// Acts as login or logout. Signed in with unsent edits: upload first and let the handler
		// log out; signed in without edits: log out now; not signed in: backToLogin.
		llLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", "");
				if (tid.length() > 0) {
					if (infoChanged) {
						
						updateUserInfoThread = new Thread(new updateUserInfoRunnable(true));
						updateUserInfoThread.start();
						
					} else {
						startLogouThread();
					}
				} else {
					backToLogin();
				}
			}
		});
		llDownloadPersonalInfo = (LinearLayout) findViewById(R.id.llDownloadPersonalInfo);
		llDownloadPersonalInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProfileActivity.this, SetPersonalInfoActivity.class);
				startActivity(intent);
			}
		});
		llBindedDevices = (LinearLayout) findViewById(R.id.llBindedDevices);
		llBindedDevices.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileActivity.this, BindedDevicesActivity.class));
			}
		});
		llChangePwd = (LinearLayout) findViewById(R.id.llChangePwd);
		// Change-password dialog, refused with a toast when no passport is stored.
		llChangePwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", "");
				if (tid.length() <= 0) {
					Toast.makeText(ProfileActivity.this, R.string.app_change_password_error_need_login, Toast.LENGTH_SHORT).show();
					return;
				}
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.popup_window_change_pwd, null);
				final EditText etOldPwd = (EditText)view.findViewById(R.id.etOldPwd);
				final EditText etNewPwd = (EditText)view.findViewById(R.id.etNewPwd);
				final EditText etNewPwd2 = (EditText)view.findViewById(R.id.etNewPwd2);
				new AlertDialog.Builder(ProfileActivity.this)
				.setView(view)
				.setTitle(R.string.setting_change_pwd)
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener(){
				    	@Override
				    	public void onClick(DialogInterface dialog, int which) {
				    		oldPwd = etOldPwd.getText().toString();
							newPwd = etNewPwd.getText().toString();
							newPwd2 = etNewPwd2.getText().toString();
							// The new password must be 6 to 16 characters and not blank; the old
							// password is not checked locally.
							if (newPwd == null || newPwd.trim().equals("") || newPwd.length() < 6 || newPwd.length() > 16) {
								Toast.makeText(ProfileActivity.this, String.format(getResources().getString(R.string.app_login_password_len_invalid), 6, 16), Toast.LENGTH_SHORT).show();
								return;
							}
							// Both new entries must match before any request is sent.
							if (!newPwd.equals(newPwd2)){
								Toast.makeText(ProfileActivity.this, R.string.app_change_password_error_new_pwd_unmatch, Toast.LENGTH_SHORT).show();								
								return;
							}
							// changePwdRunnable reads the fields assigned just above in this
							// handler.
							changePwdThread = new Thread(changePwdRunnable);
							changePwdThread.start();

				    	}
		    		}
				)
				.setNegativeButton(R.string.action_cancel, null).show();
			}
		});

		ivMale = (ImageView) findViewById(R.id.ivMale);
		ivFemale = (ImageView) findViewById(R.id.ivFemale);
		ivMale.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ivMale.setImageResource(R.drawable.male_selected);
				ivFemale.setImageResource(R.drawable.female_unselected);
				ProfileActivity.this.setUserInfoChanged(true);
				// Gender codes: 1 for male, 2 for female; the two icons swap to show the
				// selection.
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Gender", "1");
			}
		});
		ivFemale.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ivMale.setImageResource(R.drawable.male_unselected);
				ivFemale.setImageResource(R.drawable.female_selected);
				ProfileActivity.this.setUserInfoChanged(true);
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Gender", String.valueOf(2));
			}
		});

		// Any stored gender other than 1 shows female selected; a non-numeric value throws here,
		// outside any catch.
		int val_male_gender = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Gender", "1"));
		if (val_male_gender == 1) {
			ivMale.setImageResource(R.drawable.male_selected);
			ivFemale.setImageResource(R.drawable.female_unselected);
		} else {
			ivMale.setImageResource(R.drawable.male_unselected);
			ivFemale.setImageResource(R.drawable.female_selected);
		}

		llBirthday = (LinearLayout) findViewById(R.id.llBirthday);
		tvBirthday = (TextView) findViewById(R.id.tvBirthday);
		
		// Birthday is stored as year-month-day joined by dashes; a value with fewer than three
		// parts throws here, as this parsing has no guard.
		String strBirthday = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Birthday", "1980-01-01");
		String[] birthday = strBirthday.split("-");
		int val_year = Integer.valueOf(birthday[0]);// 年
		int val_month = Integer.valueOf(birthday[1]);// 月
		int val_day = Integer.valueOf(birthday[2]);// 日
		// Zero-padded, so a stored 1980-1-5 shows as 1980-01-05.
		tvBirthday.setText(String.format("%1$04d-%2$02d-%3$02d", val_year, val_month, val_day));
		llBirthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Reread on every click so the pickers start from the last saved date, not the one
				// read during init.
				String strBirthday = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Birthday", "1980-01-01");
				String[] birthday = strBirthday.split("-");
				int val_year = Integer.valueOf(birthday[0]);// 年
				int val_month = Integer.valueOf(birthday[1]);// 月
				int val_day = Integer.valueOf(birthday[2]);// 日
				View view = inflater.inflate(R.layout.wheel_birthday_view, null);
				
				final NumberPicker npYear = (NumberPicker)view.findViewById(R.id.wheel_view_wv_year);
				// Years offered run from 1900 to 2015.
				npYear.setMaxValue(2015);
				npYear.setMinValue(1900);
				npYear.setValue(val_year);
				npYear.setFocusable(true);
				npYear.setFocusableInTouchMode(true);
				npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				
				final NumberPicker npMonth = (NumberPicker)view.findViewById(R.id.wheel_view_wv_month);	
				npMonth.setMaxValue(12);
				npMonth.setMinValue(1);
				npMonth.setValue(val_month);
				npMonth.setFocusable(true);
				npMonth.setFocusableInTouchMode(true);
				npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				
				final NumberPicker npDay = (NumberPicker)view.findViewById(R.id.wheel_view_wv_day);
				npDay.setMaxValue(31);
				npDay.setMinValue(1);
				npDay.setValue(val_day);
				// Cuts the day picker's maximum to the stored month's length before the dialog
				// appears.
				checkMonthDayCount(val_year, val_month, npDay);
				npDay.setFocusable(true);
				npDay.setFocusableInTouchMode(true);
				npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				
				// Year and month changes both recompute the day limit, so February follows leap
				// years and a 31st drops to 30, 29 or 28.
				npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						checkMonthDayCount(npYear.getValue(), npMonth.getValue(), npDay);
					}
					
				});
				npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						checkMonthDayCount(npYear.getValue(), npMonth.getValue(), npDay);
					}
					
				});
				
				new AlertDialog.Builder(ProfileActivity.this)
				.setView(view)
				.setTitle(R.string.user_profile_birthday_title)
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener(){
				    	@Override
				    	public void onClick(DialogInterface dialog, int which) {
				    		int val_year = npYear.getValue();// 年
				    		int val_month = npMonth.getValue();// 月
				    		int val_day = npDay.getValue();// 日
				    		// Saved with zero-padded month and day, the format the split on dashes
				    		// reads back.
				    		String birthday = String.format("%1$04d-%2$02d-%3$02d", val_year, val_month, val_day);
				    		ProfileActivity.this.tvBirthday.setText(birthday);
				    		ProfileActivity.this.setUserInfoChanged(true);
				    		IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Birthday", String.valueOf(birthday));
				    	}
		    		}
				)
				.setNegativeButton(R.string.action_cancel, null).show();
			}
		});

		// Draws height, weight and stride in the current unit; these calls also assign the
		// TextView fields that the dialogs write to.
		bInit = true;
		initHeight();
		initWeight();
		initStride();
		bInit = false;

		llUnit = (LinearLayout) findViewById(R.id.llUnit);
		tvUnit = (TextView) findViewById(R.id.tvUnit);
		
		// Shows the current unit; values other than 0 or 1 leave the label as the layout set it.
		int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		switch (distanceMode) {
		case 0:
			tvUnit.setText(getResources().getString(R.string.setting_user_info_unit_metric));
			break;
		case 1:
			tvUnit.setText(getResources().getString(R.string.setting_user_info_unit_us));
			break;
		default:
			break;
		}

		// Unit dialog. The wheel index equals the stored DistanceUnit value, so 0 is metric and 1
		// is US.
		llUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] units = {getResources().getString(R.string.setting_user_info_unit_metric),getResources().getString(R.string.setting_user_info_unit_us)};
				View view = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.wheel_view, null);
				final WheelView wv = (WheelView) view.findViewById(R.id.wheel_view_wv);
				wv.setItems(Arrays.asList(units));
				wv.setSeletion(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0")));
				wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int index, String item) {
					}
				});
				new AlertDialog.Builder(ProfileActivity.this).setView(view).setTitle(R.string.user_profile_unit_type_title)
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener(){
				    	@Override
				    	public void onClick(DialogInterface dialog, int which) {
				    		int index = wv.getSeletedIndex();
				    		switch (index) {
							case 0:
								ProfileActivity.this.tvUnit.setText(getResources().getString(R.string.setting_user_info_unit_metric));
								break;
							case 1:
								ProfileActivity.this.tvUnit.setText(getResources().getString(R.string.setting_user_info_unit_us));
								break;
							default:
								break;
							}
							// Switching units marks the profile changed even though the stored
							// values stay in centimetres and kilograms.
							ProfileActivity.this.setUserInfoChanged(true);
							// Redraws once with the old unit, stores the new unit, then redraws
							// again so all three rows show text converted for the new unit.
							bInit = true;
							initHeight();
							initWeight();
							initStride();
							bInit = false;
							IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "DistanceUnit", String.valueOf(index));
							bInit = true;
							initHeight();
							initWeight();
							initStride();
							bInit = false;
							// Broadcasts the weather refresh action after the new DistanceUnit is
							// stored, so receivers read the updated value.
							Intent intent = new Intent("8SPORT.ACTION_NOTIFY_REFRESH_WEATHER");
							sendBroadcast(intent);
				    	}
		    		}
				)
				.setNegativeButton(R.string.action_cancel, null).show();
			}
		});

		// Loads the avatar, names and other fields from storage before the receiver is registered.
		resetUI();
		
		// Registered last in init; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("8SPORT.ACTION_APP_LOGOUT");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Shows the stored height in the current unit. Metric makes etHeight visible and hides
	 * tvHeight; US does the reverse and makes tvHeight open a feet-and-inches picker. In both
	 * units the two views get the same text.
	 */
	private void initHeight() {
		tvHeight = (TextView) findViewById(R.id.tvHeight);
		
		etHeight = (TextView) findViewById(R.id.etHeight);
		
		String strHeightUnit = "";
		float fHeightValue = 172;// cm
		String strHeightValue = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Height", "172");
		int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		switch (distanceMode) {
		case 0: {
			etHeight.setVisibility(View.VISIBLE);
			tvHeight.setVisibility(View.GONE);
			strHeightUnit = getResources().getString(R.string.height_unit_cm);
			etHeight.setText(String.format("%1$s %2$s", strHeightValue, strHeightUnit));
			tvHeight.setText(String.format("%1$s %2$s", strHeightValue, strHeightUnit));
		}
			break;
		case 1: {
			etHeight.setVisibility(View.GONE);
			tvHeight.setVisibility(View.VISIBLE);
			
			final String heightUnitFeet = getResources().getString(R.string.height_unit_feet);
			final String heightUnitInch = getResources().getString(R.string.height_unit_inch);
			
			try{
				// A stored height that cannot be parsed becomes 0 and displays as 0 feet 0 inches.
				fHeightValue = Float.valueOf(strHeightValue);
			}
			catch(Exception e){
				e.printStackTrace();
				fHeightValue = 0;
			}
			// For example, 70 inches shows as 5 feet and 10 inches.
			float fHeightValue_cm2in = fHeightValue*CommonAttributes.CM2INCH;
			int h_feet = (int) (fHeightValue_cm2in/12);
			int h_inch = new BigDecimal(fHeightValue_cm2in%12).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			etHeight.setText(String.format("%1$d %2$s %3$s %4$s", h_feet, heightUnitFeet, h_inch, heightUnitInch));
			tvHeight.setText(String.format("%1$d %2$s %3$s %4$s", h_feet, heightUnitFeet, h_inch, heightUnitInch));
			
			// setOnClickListener replaces any earlier listener, so repeated redraws in US mode do
			// not stack handlers.
			tvHeight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String strHeightValue = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Height", "172");
					float fHeightValue = 172;// cm
					
					try{
						fHeightValue = Float.valueOf(strHeightValue);
					}
					catch(Exception e){
						e.printStackTrace();
						fHeightValue = 0;
					}
					float fHeightValue_cm2in = fHeightValue*CommonAttributes.CM2INCH;
					int h_inch = new BigDecimal(fHeightValue_cm2in%12).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					
					LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.wheel_height_us_view, null);
					
					final NumberPicker npFeet = (NumberPicker)view.findViewById(R.id.wheel_view_wv_feet);
					npFeet.setMaxValue(8);
					npFeet.setMinValue(3);
					// Feet are computed again from the stored centimetres rather than from the
					// text on screen.
					npFeet.setValue((int) (fHeightValue_cm2in/12));
					npFeet.setFocusable(true);
					npFeet.setFocusableInTouchMode(true);
					
					final NumberPicker npInch = (NumberPicker)view.findViewById(R.id.wheel_view_wv_inch);	
					npInch.setMaxValue(11);
					npInch.setMinValue(0);
					npInch.setValue(h_inch);
					npInch.setFocusable(true);
					npInch.setFocusableInTouchMode(true);
					
					new AlertDialog.Builder(ProfileActivity.this)
					.setView(view)
					.setTitle(R.string.user_profile_height_title)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener(){
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) {					    		
					    		int h_feet = npFeet.getValue();
					    		int h_inch = npInch.getValue();
					    		
					    		// Same conversion as the height row dialog in initnew, storing
					    		// whole centimetres.
					    		float fHeight = (h_feet*12 + h_inch)/CommonAttributes.CM2INCH;					    		
					    		String strHeight = String.valueOf(new BigDecimal(fHeight).setScale(1, BigDecimal.ROUND_HALF_UP).intValue());
					    		
					    		ProfileActivity.this.setUserInfoChanged(true);
					    		IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Height", strHeight);

					    		ProfileActivity.this.etHeight.setText(String.format("%1$d %2$s %3$s %4$s", h_feet, heightUnitFeet, h_inch, heightUnitInch));
					    		ProfileActivity.this.tvHeight.setText(String.format("%1$d %2$s %3$s %4$s", h_feet, heightUnitFeet, h_inch, heightUnitInch));
					    	}
			    		}
					)
					.setNegativeButton(R.string.action_cancel, null).show();
				}
			});
			
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses the first space-separated token of etHeight's text and, in metric mode only, stores
	 * it as the height and marks the profile changed. Returns that token plus the unit label; in
	 * US mode the label is empty, so the result is the feet number followed by a space.
	 */
	private String updateHeight() {
		String heightUnit = "";
		String[] values = etHeight.getText().toString().split(" ");
		int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		switch (distanceMode) {
		case 0:
			heightUnit = getResources().getString(R.string.height_unit_cm);
			this.setUserInfoChanged(true);
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Height", values[0]);
			break;
		case 1:
			break;
		default:
			break;
		}

		return String.format("%1$s %2$s", values[0], heightUnit);
	}

	/**
	 * Shows the stored kilograms directly in metric, or converted to pounds in US mode.
	 */
	private void initWeight() {
		tvWeight = (TextView) findViewById(R.id.tvWeight);
		String strWeightValue = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Weight", "60");
		int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		switch (distanceMode) {
		case 0: {
			String strWeightUnit = getResources().getString(R.string.weight_unit_kg);
			tvWeight.setText(String.format("%1$s %2$s", strWeightValue, strWeightUnit));
		}
			break;
		case 1: {
			String strWeightUnit = getResources().getString(R.string.weight_unit_lb);
			float fValue = 0;
			try {
				// A parse failure leaves 0, shown as "0" with the pound label.
				fValue = Float.valueOf(strWeightValue)* CommonAttributes.KG2LB;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rounded to one decimal, then truncated by intValue, so 132.27 lb shows as 132.
			String strVal_kg2lb = String.valueOf(new BigDecimal(fValue).setScale(1, BigDecimal.ROUND_HALF_UP).intValue());
			tvWeight.setText(String.format("%1$s %2$s", strVal_kg2lb, strWeightUnit));
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the number before the first space of tvWeight and stores it as kilograms: directly in
	 * metric, or divided by KG2LB and truncated to whole kilograms in US mode. Returns that number
	 * with the current unit label.
	 */
	private String updateWeight() {
		String weightUnit = "";
		String[] values = tvWeight.getText().toString().split(" ");
		int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		switch (distanceMode) {
		case 0: {
			weightUnit = getResources().getString(R.string.weight_unit_kg);
			this.setUserInfoChanged(true);
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Weight", values[0]);
		}
			break;
		case 1: {
			weightUnit = getResources().getString(R.string.weight_unit_lb);
			float fValue = 0;
			try {
				fValue = Float.valueOf(values[0]);
				fValue = fValue / CommonAttributes.KG2LB;
			} catch (Exception e) {
				e.printStackTrace();
			}
			String strVal_lb2kg = String.valueOf(new BigDecimal(fValue).setScale(1, BigDecimal.ROUND_HALF_UP).intValue());
			this.setUserInfoChanged(true);
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Weight", strVal_lb2kg);
		}
			break;
		default:
			break;
		}

		return String.format("%1$s %2$s", values[0], weightUnit);
	}

	/**
	 * Shows the stored centimetre stride directly, or converted with CM2INCH and truncated to
	 * whole inches in US mode.
	 */
	private void initStride() {
		tvStepStride = (TextView) findViewById(R.id.tvStepStride);
		String strStepStrideValue = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "StepStride", "45");
		int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		switch (distanceMode) {
		case 0: {
			String strStepStrideUnit = getResources().getString(R.string.stride_unit_cm);
			tvStepStride.setText(String.format("%1$s %2$s", strStepStrideValue, strStepStrideUnit));
		}
			break;
		case 1: {
			String strStepStrideUnit = getResources().getString(R.string.stride_unit_inch);
			float fValue = 0;
			try {
				fValue = Float.valueOf(strStepStrideValue)* CommonAttributes.CM2INCH;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 17.72 becomes 17.7 after setScale and then 17 after intValue.
			String strVal_cm2inch = String.valueOf(new BigDecimal(fValue).setScale(1, BigDecimal.ROUND_HALF_UP).intValue());
			tvStepStride.setText(String.format("%1$s %2$s", strVal_cm2inch, strStepStrideUnit));
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors updateWeight for stride: the first token of tvStepStride is stored as centimetres,
	 * divided by CM2INCH in US mode.
	 */
	private String updateStride() {
		String strStepStrideUnit = "";
		String[] values = tvStepStride.getText().toString().split(" ");
		int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
		switch (distanceMode) {
		case 0: {
			strStepStrideUnit = getResources().getString(R.string.stride_unit_cm);
			String value = values[0];
			this.setUserInfoChanged(true);
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "StepStride", values[0]);
		}
			break;
		case 1: {
			strStepStrideUnit = getResources().getString(R.string.stride_unit_inch);
			float fValue = 0;
			try {
				fValue = Float.valueOf(values[0]);
				fValue = fValue / CommonAttributes.CM2INCH;				
			} catch (Exception e) {
				e.printStackTrace();
			}
			String strVal_inch2cm = String.valueOf(new BigDecimal(fValue).setScale(1, BigDecimal.ROUND_HALF_UP).intValue());
			this.setUserInfoChanged(true);
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "StepStride", strVal_inch2cm);
		}
			break;
		default:
			break;
		}

		return String.format("%1$s %2$s", values[0], strStepStrideUnit);
	}

	/**
	 * Keeps the in-memory flag and the stored update_userinfo_state value in step; the stored form
	 * is "true" or "false".
	 */
	private void setUserInfoChanged(boolean changed) {
		infoChanged = changed;
		IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "update_userinfo_state", String.valueOf(infoChanged));
	}

	/**
	 * Redraws every field from the running data. The whole body sits in one try, so a failure in
	 * any step, such as a malformed birthday, skips the remaining fields and is only logged.
	 */
	@SuppressLint("SdCardPath") protected void resetUI() {

		try {
			String dir = SysUtils.createSDCardDir("/8sport/imgs");
			if (dir.length() != 0) {
				String iconPath = dir + "/headimg.jpg";
				// headimg.jpg is the file setPicToView writes; when it is absent the default
				// drawable is shown.
				if (SysUtils.fileIsExists(iconPath)) {
					File file = new File(iconPath);
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(file));
						civUserIcon.setImageBitmap(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					civUserIcon.setImageResource(R.drawable.male);
				}
			}
			String tid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", "");
			username = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "username", "");			
			String strNickName = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "nickname", ""); 
			tvUserName.setText(username);
			etNickName.setText(strNickName);
			// An empty passport shows the demo-user name and the login label; otherwise the stored
			// username and the logout label.
			if (tid.length() == 0) {
				username = getResources().getString(R.string.demo_user);
				tvUserName.setText(R.string.demo_user);
				tvLogin.setText(R.string.setting_user_info_login);
			} else {
				tvUserName.setText(username);
				etNickName.setText(strNickName);
				tvLogin.setText(R.string.setting_user_info_logout);
			}
			int val_male_gender = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Gender", "1"));
			if (val_male_gender == 1) {
				ivMale.setImageResource(R.drawable.male_selected);
				ivFemale.setImageResource(R.drawable.female_unselected);
			} else {
				ivMale.setImageResource(R.drawable.male_unselected);
				ivFemale.setImageResource(R.drawable.female_selected);
			}
			String strBirthday = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Birthday", "1980-01-01");
			String[] birthday = strBirthday.split("-");
			int val_year = Integer.valueOf(birthday[0]);// 年
			int val_month = Integer.valueOf(birthday[1]);// 月
			int val_day = Integer.valueOf(birthday[2]);// 日
			tvBirthday.setText(String.format("%1$04d-%2$02d-%3$02d", val_year, val_month, val_day));
			// Same height, weight and stride redraw as in init, which also reattaches the US
			// height listener.
			bInit = true;
			initHeight();
			initWeight();
			initStride();
			bInit = false;

			int distanceMode = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "DistanceUnit", "0"));
			switch (distanceMode) {
			case 0:
				tvUnit.setText(R.string.setting_user_info_unit_metric);
				break;
			case 1:
				tvUnit.setText(R.string.setting_user_info_unit_us);
				break;
			default:
				break;
			}
		} catch (Exception E) {
			E.printStackTrace();
		}
	}

	/**
	 * Background half of the password change: blocks on changePwd and posts the raw reply to
	 * changePwdHandler.
	 */
	Runnable changePwdRunnable = new Runnable() {
		@Override
		public void run() {
			String result = changePwd(oldPwd, newPwd);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			msg.setData(bundle);
			changePwdHandler.sendMessage(msg);
		}
	};

	/**
	 * Shows a toast for the outcome on the main thread; 200 means success.
	 */
	Handler changePwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			Log.i(TAG, "result:" + result);
			try {
				JSONObject json = new JSONObject(result);
				int error_code = Integer.valueOf((String) json.get("error_code"));
				Log.w(TAG, "ble change password result : " + error_code);
				if (error_code != 200) {
					// The grouped codes and the default show the same failure message, so every
					// non-200 code looks alike to the user.
					switch (error_code) {
					case 42001:
					case 42002:
					case 42003:
					case 42004:
						Toast.makeText(ProfileActivity.this, R.string.app_change_password_error_499, Toast.LENGTH_SHORT).show();
						break;
					case 41004:
						Toast.makeText(ProfileActivity.this, R.string.app_change_password_error_499, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(ProfileActivity.this, R.string.app_change_password_error_499, Toast.LENGTH_SHORT).show();
						break;
					}
				} else {// success
					Toast.makeText(ProfileActivity.this, R.string.app_change_password_success, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends a change_password request with the session tid and both passwords passed through
	 * SysUtils.calcPasswordMd5; unlike the profile calls, no uid is sent. Returns the raw reply or
	 * an empty string on any failure.
	 */
	private String changePwd(String oldpassword, String newpassword) {
		String strResult = "";
		HttpPost httpRequest = new HttpPost("https://api.member-service.example:8081/ronaldo-member");
		JSONObject body = new JSONObject();
		try {
			body.put("action_cmd", "change_password");
			body.put("seq_id", String.valueOf(System.currentTimeMillis()));
			body.put("version", SysUtils.getApiVersion());
			body.put("source", "origin");
			
			String tid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", "");

			JSONObject jsonBody = new JSONObject();
			jsonBody.put("tid", tid);
			jsonBody.put("vid", SysUtils.getVID());
			jsonBody.put("old_password", SysUtils.calcPasswordMd5(oldpassword));
			jsonBody.put("new_password", SysUtils.calcPasswordMd5(newpassword));

			body.put("body", jsonBody);
			// the body carries the token and password hashes, so only the sequence id is logged
			Log.w(TAG, "ble change password request : " + body.optString("seq_id"));

			httpRequest.setEntity(new StringEntity(body.toString()));

			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			strResult = EntityUtils.toString(httpResponse.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	
	/**
	 * Six keys: the first maps to 0 and the other five to 1.
	 */
	private void initProjectCodeTypeSleepPreferenceMap() {
		projectCodeTypeSleepPreferenceMap.put("power watch", 0);
		projectCodeTypeSleepPreferenceMap.put("power watch+", 1);
		projectCodeTypeSleepPreferenceMap.put("power watch2", 1);
		projectCodeTypeSleepPreferenceMap.put("PL-3330", 1);
		projectCodeTypeSleepPreferenceMap.put("Smart Watch", 1);
		projectCodeTypeSleepPreferenceMap.put("TOUCHGO2.5", 1);
	}
	
	/**
	 * Normalises the code with SysUtils.getDeviceKeyName before the lookup; an unknown key gives
	 * 0, the same as the first entry.
	 */
	protected int getProjectCodeTypeSleepPreference(String projectCode) {
		projectCode = SysUtils.getDeviceKeyName(projectCode);
		if(projectCodeTypeSleepPreferenceMap.containsKey(projectCode)) {
			return projectCodeTypeSleepPreferenceMap.get(projectCode);
		} else {
			return 0;
		}
	}
	
	/**
	 * Sets the day picker's upper bound to the month's length: 31 for months 1, 3, 5, 7, 8, 10 and
	 * 12, 29 or 28 for February by SysUtils.checkLeapYear, and 30 otherwise.
	 */
	protected void checkMonthDayCount(int year, int month, NumberPicker npDay) {
		int currentDay = npDay.getValue();
		int maxDay = 0;
		if((month==1)||(month==3)||(month==5)||(month==7)||(month==8)||(month==10)||(month==12)) {
			maxDay = 31;
		} else if(month==2) {
			if(SysUtils.checkLeapYear(year)) {
				maxDay = 29;
			} else {
				maxDay = 28;
			}
		} else {
			maxDay = 30;
		}
		// The day is lowered before the maximum shrinks, so moving from January 31 to February of
		// a non-leap year sets the day to 28 first and then the bound to 28.
		if(currentDay>maxDay) {
			npDay.setValue(maxDay);
		}
		npDay.setMaxValue(maxDay);
	}
}
