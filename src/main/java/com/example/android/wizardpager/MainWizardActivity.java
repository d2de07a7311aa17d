/*
 * Runs a multi-page setup wizard whose pages come from a wizard model and are shown in a pager
 * with a step strip and a single next button. The last three pages are special: the
 * third-from-last shows the next button only for certain Bluetooth states, the second-from-last
 * saves personal info and waits for a broadcast, and the last finishes the activity. A success
 * broadcast closes the loading dialog, advances the pager and, when a network is available, posts
 * the profile to a server on a background thread whose reply is handled on the UI thread. The
 * model reports page changes through listener callbacks that recompute the cut-off page and
 * refresh the bottom bar.
 */
package com.example.android.wizardpager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.wizardpager.wizard.model.AbstractWizardModel;
import com.example.android.wizardpager.wizard.model.ModelCallbacks;
import com.example.android.wizardpager.wizard.model.Page;
import com.example.android.wizardpager.wizard.ui.PageFragmentCallbacks;
import com.example.android.wizardpager.wizard.ui.ReviewFragment;
import com.example.android.wizardpager.wizard.ui.StepPagerStrip;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.LoadingDialog;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainWizardActivity extends BleFragmentActivity 
	implements PageFragmentCallbacks, ReviewFragment.Callbacks, ModelCallbacks {
	private int deviceType;
	private String TAG = "MainWizardActivity";
	private NoScrollViewPager mPager;
	private MyPagerAdapter mPagerAdapter;
	private AbstractWizardModel mWizardModel = null;
	private boolean mConsumePageSelectedEvent;
	private LinearLayout mNextButton;
	private LinearLayout mPrevButton;
	private TextView next_button_text;
	private List<Page> mCurrentPageSequence;
	private StepPagerStrip mStepPagerStrip;
	private boolean mEditingAfterReview;
	protected LoadingDialog operatingDialog;
	protected Runnable checkNetworkOpTimeoutRunnable = null;
	protected Handler networkTimeoutHandler;
	protected Thread updateUserInfoThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bStopService = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main_wizard); 
		
		deviceType = getIntent().getIntExtra("deviceType", 0);
		// The location prompt appears only when location is off and the Android 6 check passes;
		// the user can dismiss it with OK and carry on.
		if((!SysUtils.gPSIsOPen(this)) && SysUtils.checkAndroid6()){
			new AlertDialog.Builder(this).setTitle(R.string.android_6_needs_location_title)
			.setMessage(R.string.android_6_needs_location_message)
			.setNeutralButton(R.string.android_6_needs_location_settings,new
					 DialogInterface.OnClickListener() {				
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 Intent i = new Intent();
					 i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 try {
						 // The new-task flag is set so the settings screen starts in its own task.
						 startActivity(i);
						} catch(ActivityNotFoundException e) {
					        // If no activity handles the location settings screen, it falls back
					        // to the general settings screen, and a second failure is ignored.
					        i.setAction(Settings.ACTION_SETTINGS);
					        try {
					            startActivity(i);
					        } catch (Exception e1) {
					        }
					    }
				 }
			})
			.setPositiveButton(R.string.action_ok, null).show();
		}
		
		// This handler is created on the UI thread, so anything posted to it runs there.
		networkTimeoutHandler = new Handler();
		
		// When run, it closes the loading dialog, shows a timeout message and still moves the
		// pager one page forward. Any exception, such as the dialog not yet being created, is
		// printed and swallowed.
		checkNetworkOpTimeoutRunnable = new Runnable() {
			@Override
			public void run(){
				try{				
					operatingDialog.hide();
					operatingDialog.dismiss();
					
					new AlertDialog.Builder(MainWizardActivity.this)  
					.setMessage(R.string.app_network_error_timeout)  
					.setPositiveButton(R.string.action_ok, null).show();
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// The wizard model is built with the device type from the intent (default 0). It must
		// exist before the listener is registered and before the adapter reads its page sequence.
		mWizardModel = new SandwichWizardModel(this,deviceType);

		mWizardModel.registerListener(this);

		// The adapter is attached before the page sequence is loaded, which is why its getCount
		// returns 0 while the sequence is still null.
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mPager = (NoScrollViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);
		mStepPagerStrip = (StepPagerStrip) findViewById(R.id.strip);
		mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
			@Override
			public void onPageStripSelected(int position) {
				// A tap beyond the last page is clamped to the last page. For example, with 6
				// pages, a tap at position 8 becomes 5.
				position = Math.min(mPagerAdapter.getCount() - 1, position);
				if (mPager.getCurrentItem() != position) {
					mPager.setCurrentItem(position);
				}
			}
		});
		mNextButton = (LinearLayout) findViewById(R.id.next_button);
		next_button_text = (TextView) findViewById(R.id.next_button_text);

		//Hide the next button on the save page while the layout is pushed up (soft keyboard shown)
		mNextButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
			@Override
			public void onLayoutChange(View arg0, int left, int top, int right,
					int bottom, int leftWas, int topWas, int rightWas,
					int bottomWas) {
				if(topWas > top){
					// This applies only on the save page, the second from last.
					if(mPager.getCurrentItem() == mCurrentPageSequence.size() -2) {
		        		mNextButton.setVisibility(View.INVISIBLE);
	        		}
				} 
				else{
					if(mPager.getCurrentItem() == mCurrentPageSequence.size() -2) {
		        		mNextButton.setVisibility(View.VISIBLE);
	        		}
				}				
			}
		});
		
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The strip follows every page change, even one whose bottom-bar update is skipped
				// below.
				mStepPagerStrip.setCurrentPage(position);

				// The flag is set by onEditScreenAfterReview, which refreshes the bottom bar
				// itself. Consuming one event keeps the review-editing state from being cleared
				// here.
				if (mConsumePageSelectedEvent) {
					mConsumePageSelectedEvent = false;
					return;
				}

				mEditingAfterReview = false;
				updateBottomBar();
			}
		});
		
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The next button does different things by position: finish on the last page, save
				// on the second-to-last, a plain step on the third-to-last, and otherwise a step
				// or a jump back to the last page while editing after review.
				if (mPager.getCurrentItem() == mCurrentPageSequence.size() - 1) {
					finish();
				}
				else if(mPager.getCurrentItem() == mCurrentPageSequence.size() -2 ){
					// The pager does not advance here. It moves only when a success broadcast or
					// the timeout runnable arrives, and the loading dialog blocks outside taps
					// meanwhile.
					setPersonalInfo();

					operatingDialog = new LoadingDialog(MainWizardActivity.this);	
					operatingDialog.setTips(getResources().getString(R.string.device_about_you_saving));
		            operatingDialog.setCanceledOnTouchOutside(false);
					operatingDialog.show();					
				}	
				else{
					if(mPager.getCurrentItem() == mCurrentPageSequence.size() - 3) {
						mPager.setCurrentItem(mPager.getCurrentItem() + 1);
						
					}
					else {
						// When a page was opened from the review screen, next returns straight to
						// the last page instead of stepping through the pages between.
						if (mEditingAfterReview) {
							mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
						}
						else {
							mPager.setCurrentItem(mPager.getCurrentItem() + 1);
						}
					}
				}
			}
		});
	
		// This loads the page sequence and the cut-off page before the first bottom-bar update,
		// which reads the sequence size.
		onPageTreeChanged();
		updateBottomBar();
		
		// The receiver is registered here and unregistered in onDestroy, so the two must stay
		// paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("8SPORT.BLESTATECHANGED_BROADCAST");
		filter.addAction("8SPORT.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS");
		filter.addAction("8SPORT.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR");
		filter.addAction("8SPORT.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR");
		filter.addAction("8SPORT.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT");
		registerReceiver(receiver, filter);
	}

	/**
	 * It turns Bluetooth state broadcasts into button visibility changes and handles the outcome
	 * of the personal-info save started by the next button. The connect-failure and
	 * command-timeout actions are received but nothing is done with them.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals("8SPORT.BLESTATECHANGED_BROADCAST")) {
				int curState = intent.getIntExtra("state",0);
				onNotifyBleState(curState);
			}			
			else if(action.equals("8SPORT.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS")) {
				// Both branches close the dialog and advance. Only with a network does a thread
				// also start to send the profile to the server.
				if(!SysUtils.isNetworkAvailable(MainWizardActivity.this)){
					operatingDialog.hide();
					operatingDialog.dismiss();
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
				else {
					operatingDialog.hide();
					operatingDialog.dismiss();
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
					
					updateUserInfoThread = new Thread(updateUserInfoRunnable);
				    updateUserInfoThread.start();
				}
			}
			else if(action.equals("8SPORT.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR")) {
				operatingDialog.hide();
				operatingDialog.dismiss();
				Toast.makeText(MainWizardActivity.this, R.string.app_set_personal_info_error, Toast.LENGTH_LONG).show();		
			}
			else if(action.equals("8SPORT.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR")) {
				
			}
			else if(action.equals("8SPORT.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT")) {
				
			}
		}
	};
	
	/**
	 * It has no explicit looper, so it binds to the UI thread that builds the activity, and the
	 * server reply is handled there. It expects the raw response text under the key result.
	 */
	Handler updateUserInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	Bundle infoBundle = msg.getData();
        	String infoResult = infoBundle.getString("result");
        	Log.i(TAG,"updateUserInfo result:" + infoResult);
            try {
            	JSONObject jsonObj = new JSONObject(infoResult);
            	// The error code is read as a string and then parsed. For example,
            	// {"error_code":"200"} gives 200. An empty or non-JSON reply throws JSONException,
            	// which is caught, so the pager does not move.
            	String result = (String)jsonObj.get("error_code");
        		int respCode = Integer.valueOf(result);
        		Log.w(TAG,"updateUserInfo result : " + respCode);
        		switch(respCode){
        		// Code 200 stores false under update_userinfo_state in the running-data store.
        		// Both branches then move the pager one more page.
        		case 200:
        			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "update_userinfo_state", String.valueOf(false));
        			
        			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
					break;
        		default:
        			process_authflag(jsonObj);
        			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        			break;
        		}
            } catch (JSONException e) {
    			e.printStackTrace();                     
            } catch (Exception e) {
    			e.printStackTrace();                     
            } finally{
            	// The finally block closes the dialog and cancels any pending timeout runnable on
            	// every path, including parse failures.
            	operatingDialog.hide();
            	operatingDialog.dismiss();
            	
				networkTimeoutHandler.removeCallbacks(checkNetworkOpTimeoutRunnable);
            }
            return true;
        }
    });
	
	/**
	 * This runs off the UI thread. The blocking HTTP call happens here, and only a message carries
	 * the result back to the handler.
	 */
	public Runnable updateUserInfoRunnable = new Runnable() {
		@Override
        public void run() {
        	String result = updateUserInfo();
            
	        Message msg = new Message();  
	        Bundle infoBundle = new Bundle();
	        infoBundle.putString("result", result);
	        msg.setData(infoBundle);  
	        updateUserInfoHandler.sendMessage(msg);  
        }
    };	
    
	// state is the BLE connection state code sent with the state broadcast
	public void onNotifyBleState(int state) {
		getResources();

        // Only the third-from-last page changes visibility here: states 2 and 3 show the next
        // button, states 0, 1, 4 and 5 hide it, and other values do nothing.
        switch(state){
		case 0:
			if(mPager.getCurrentItem() == mCurrentPageSequence.size() -3) {
                mNextButton.setVisibility(View.INVISIBLE);

            }
			break;
		case 1:
			if(mPager.getCurrentItem() == mCurrentPageSequence.size() -3) {
                mNextButton.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			if(mPager.getCurrentItem() == mCurrentPageSequence.size() -3) {
                mNextButton.setVisibility(View.VISIBLE);
			}
			else if(mPager.getCurrentItem() == mCurrentPageSequence.size() -2) {
                // State 2 while on the save page calls setPersonalInfo again.
                setPersonalInfo();
			}
			break;
		case 3:
			if(mPager.getCurrentItem() == mCurrentPageSequence.size() -3) {
                mNextButton.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			if(mPager.getCurrentItem() == mCurrentPageSequence.size() -3) {
                mNextButton.setVisibility(View.INVISIBLE);
			}
			break;
		case 5:
			if(mPager.getCurrentItem() == mCurrentPageSequence.size() -3) {
                mNextButton.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
        }
	}
	
	@Override
	public void onPageTreeChanged() {
		// The sequence is refreshed first because the cut-off calculation, the adapter count and
		// the fragment creation all read it.
		mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
		recalculateCutOffPage();
		// The strip gets one more step than the pager has pages.
		mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); 
		mPagerAdapter.notifyDataSetChanged();
		updateBottomBar();
	}
	
	/**
	 * The button label depends on the position from the end of the page sequence, and those checks
	 * come before the first-page check. For example, with 3 pages, position 0 is also size - 3, so
	 * it gets the Bluetooth-gated next label and not the device-type label.
	 */
	private void updateBottomBar() {
		int position = mPager.getCurrentItem();

		if(position == 0 || position == mCurrentPageSequence.size() - 2){
			mNextButton.setBackgroundResource(R.drawable.common_button_selector);
			next_button_text.setTextColor(getResources().getColor(R.color.white));
		}
		else{
			mNextButton.setBackgroundResource(R.drawable.common_button_selector);
			next_button_text.setTextColor(getResources().getColor(R.color.white));
		}
		
		if (position == mCurrentPageSequence.size() - 1) {
			next_button_text.setText(R.string.finish);
		}
		else if(position == mCurrentPageSequence.size() - 2){
			next_button_text.setText(R.string.save);
		}
		else if(position == mCurrentPageSequence.size() - 3){
			next_button_text.setText(R.string.next);
			mNextButton.setVisibility(View.INVISIBLE);		
			
			// The stored Bluetooth state (default 0) is replayed through onNotifyBleState, so the
			// button hidden just above reappears only for states 2 or 3.
			int cur_ble_state = Integer.parseInt(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "cur_ble_state", String.valueOf(0)));							
			onNotifyBleState(cur_ble_state);
		}
		else if(position == 0){
			// Device types other than 0 and 1 leave the label text as it was.
			switch(deviceType){
			case 0:
				next_button_text.setText(R.string.wizard_base);
				break;
			case 1:
				next_button_text.setText(R.string.wizard_prime);
				break;
			}
		}
		else{
			next_button_text.setText(mEditingAfterReview ? R.string.review : R.string.next);
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The model listener and broadcast receiver registered in onCreate are both released here.
		mWizardModel.unregisterListener(this);
		unregisterReceiver(receiver);
	}

	/**
	 * Its fragments come from the activity's current page sequence. It also keeps the cut-off page
	 * that recalculateCutOffPage compares against.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		private int mCutOffPage;
		private Fragment mPrimaryItem;
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return mCurrentPageSequence.get(i).createFragment();
		}

		@Override
		public int getItemPosition(Object object) {
			// Only the visible fragment keeps its place. All others report POSITION_NONE, so
			// notifyDataSetChanged rebuilds them from the current page sequence.
			if (object == mPrimaryItem) {
				return POSITION_UNCHANGED;
			}

			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			mPrimaryItem = (Fragment) object;
		}

		@Override
		public int getCount() {
			if(mCurrentPageSequence == null){
				return 0;
			}
			else {
				return mCurrentPageSequence.size();
			}
		}

		public void setCutOffPage(int cutOffPage) {
			// A negative cut-off means no cut-off and is stored as Integer.MAX_VALUE. The field
			// starts at 0 until the first recalculation.
			if (cutOffPage < 0) {
				cutOffPage = Integer.MAX_VALUE;
			}

			mCutOffPage = cutOffPage;
		}

		public int getCutOffPage() {
			return mCutOffPage;
		}
	} 

	@Override
	public void onPageDataChanged(Page page) {
		// Changes to optional pages never move the cut-off, so only required pages trigger a
		// recalculation. The refresh happens only when the cut-off actually changed.
		if (page.isRequired()) {
			if (recalculateCutOffPage()) {
				mPagerAdapter.notifyDataSetChanged();
				updateBottomBar();
			}
		}
	}

	@Override
	public Page onGetPage(String key) {
		// It returns null when called before the model exists.
		if(mWizardModel != null) {
			return mWizardModel.findByKey(key);
		} else{
			return null;
		}
	}

	@Override
	public AbstractWizardModel onGetModel() {
		return mWizardModel;
	}

	@Override
	public void onEditScreenAfterReview(String key) {
		// The search runs from the last page backward and stops at the first key match. A key not
		// in the sequence leaves the pager and flags unchanged.
		for (int i = mCurrentPageSequence.size() - 1; i >= 0; i--) {
			if (mCurrentPageSequence.get(i).getKey().equals(key)) {
				mConsumePageSelectedEvent = true;
				mEditingAfterReview = true;
				mPager.setCurrentItem(i);
				updateBottomBar();
				break;
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The model state is saved under the key model.
		outState.putBundle("model", mWizardModel.save());
	}
	
	/**
	 * The cut-off is the index of the first required page that is not completed. If none exists,
	 * it is size + 1. For example, in a 5-page sequence where page 2 is required and not
	 * completed, the result is 2. It returns true only when this differs from the adapter's stored
	 * value.
	 */
	private boolean recalculateCutOffPage() {
		int cutOffPage = mCurrentPageSequence.size() + 1;
		for (int i = 0; i < mCurrentPageSequence.size(); i++) {
			Page page = mCurrentPageSequence.get(i);
			if (page.isRequired() && !page.isCompleted()) {
				cutOffPage = i;
				break;
			}
		}

		if (mPagerAdapter.getCutOffPage() != cutOffPage) {
			mPagerAdapter.setCutOffPage(cutOffPage);
			return true;
		}
		return false;
	}
	
	/**
	 * The request carries an envelope with command, sequence id, API version and source, plus a
	 * body of profile values read from the running-data store. It blocks on the HTTP call, so it
	 * must run off the UI thread.
	 */
	private String updateUserInfo() {
		String resultString = "";
		HttpPost httpRequest = new HttpPost("https://api.wristband-cloud.example:8081/ronaldo-member");
		JSONObject json = new JSONObject();
		
		try{
			json.put("action_cmd", "user_update");
			// The sequence id is the current time in milliseconds, which is also what gets logged.
			json.put("seq_id", String.valueOf(System.currentTimeMillis()));
			json.put("version", SysUtils.getApiVersion());
			json.put("source", "origin");
			JSONObject json_body = new JSONObject();			
			json_body.put("tid", IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", ""));
			json_body.put("uid", IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "userid", ""));
			json_body.put("vid", SysUtils.getVID());
			// Missing profile values fall back to defaults: gender 1, height 172, weight 60,
			// stride 45 and birth 1980-01-01. A stored gender that is not a number throws, and the
			// general catch handles it.
			int gender = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Gender", "1"));
			json_body.put("gender", gender);
			String height = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Height", "172");
			json_body.put("height", height);
			String weight = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Weight", "60");
			json_body.put("weight", weight);
			String stride = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "StepStride", "45");
			json_body.put("stride", stride);
			String birth = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Birthday", "1980-01-01");
			json_body.put("birth", birth);
			json.put("body", json_body);
			
			Log.i(TAG,"updateUserInfo request:" + json.optString("seq_id"));
			
			// send the request body with the POST method
			HttpEntity entity = new StringEntity(json.toString());
			httpRequest.setEntity(entity);

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			
			resultString = EntityUtils.toString(httpResponse.getEntity());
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
		
		// On any failure the result is the empty string, which the handler's JSON parse then
		// rejects.
		return resultString;
	}
	
}
