package com.lanratra.ibraceletplus.sport8;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Base of the screens that talk to the band. Every band request is handed to BluetoothLeService as
 * a startService intent with a "cmd" extra; the answers come back as broadcasts.
 */
public class BleFragmentActivity extends FragmentActivity {
	private static final String TAG = "BleFragmentActivity";

	public static IBraceletplusSQLiteHelper iBraceletplusHelper;

	/**
	 * True stops BluetoothLeService when this screen is destroyed; screens set it false to keep the
	 * service running.
	 */
	protected boolean bStopService = true;

	/**
	 * Set when this screen drops the link (disconnect) and cleared when it asks for a link: a screen
	 * left with the link dropped, such as the firmware update, links to the bound band again.
	 */
	private boolean bLinkDropped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	@Override
	protected void onDestroy() {
		if (bStopService) {
			stopService(new Intent(this, BluetoothLeService.class));
		} else if (bLinkDropped) {
			String address = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper).getBleDeviceAddress();
			if (address != null) {
				reconnectBleDevice(address);
			}
		}
		super.onDestroy();
	}

	private void startBleService(Bundle bundle) {
		Intent bleService = new Intent(this, BluetoothLeService.class);
		bleService.putExtras(bundle);
		bleService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName returnName = startService(bleService);
		if (returnName != null) {
			Log.d(TAG, bundle.getString("cmd") + " request result=" + returnName.toString());
		}
	}

	private void startBleService(String cmd) {
		Bundle bundle = new Bundle();
		bundle.putString("cmd", cmd);
		startBleService(bundle);
	}

	public void sendBleReq(byte[] buffer) {
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "send");
		bundle.putByteArray("params", buffer);
		startBleService(bundle);
	}

	/**
	 * Each band found is broadcast as 8SPORT.SCANDEVICEDATA_BROADCAST; the end of the scan as
	 * 8SPORT.ACTION_NOTIFY_SCAN_DEVICE_TIMEOUT.
	 */
	public void scanLeDevice(boolean enable) {
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "scan");
		bundle.putBoolean("enable", enable);
		startBleService(bundle);
	}

	/**
	 * The service stays disconnected until the next connect request, whether the user unbinds
	 * (true) or the screen connects another band next (false); leaving the screen makes one.
	 */
	public void disconnect(boolean bUser) {
		bLinkDropped = true;
		startBleService("disconnect");
	}

	public void reconnectBleDevice(String mac) {
		bLinkDropped = false;
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "connect");
		bundle.putString("address", mac);
		startBleService(bundle);
	}

	/**
	 * Stores the bound band, which the service reads before it connects; an empty address forgets it.
	 */
	public void setDeviceInfo(String name, String address) {
		if (address == null || address.length() == 0) {
			IBraceletplusSQLiteHelper.deleteDeviceInfoData(iBraceletplusHelper, "");
		} else {
			IBraceletplusSQLiteHelper.insertDeviceInfoData(iBraceletplusHelper, name, address,
					CommonAttributes.DEVICE_TYPE_PRIME_NAME);
		}
	}

	/**
	 * Checks the signed-in member against the server once the band is connected and broadcasts the
	 * result code as 8SPORT.ACTION_NOTIFY_AUTH_DEVICE.
	 */
	protected void startAuthDeviceThread() {
		final String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
		if (passport.length() == 0) {
			return;
		}
		final BleDeviceItem device = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("action_cmd", "gear_auth");
					jsonObj.put("seq_id", String.valueOf(System.currentTimeMillis()));
					jsonObj.put("version", SysUtils.getApiVersion());
					jsonObj.put("source", "origin");
					JSONObject jsonBody = new JSONObject();
					jsonBody.put("tid", passport);
					jsonBody.put("vid", SysUtils.getVID());
					jsonBody.put("mac_id", device.getBleDeviceAddress());
					jsonBody.put("device_name", device.getBleDeviceName());
					jsonObj.put("body", jsonBody);
					HttpPost postReq = new HttpPost("https://api.sportband.example:8081/ronaldo-gearcenter");
					postReq.setEntity(new StringEntity(jsonObj.toString()));
					HttpResponse resp = new DefaultHttpClient().execute(postReq);
					json = new JSONObject(EntityUtils.toString(resp.getEntity()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = json;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						int error_code = result == null ? 0 : Integer.valueOf(result.optString("error_code", "0"));
						if (result != null && error_code != 200) {
							process_authflag(result);
						}
						Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_AUTH_DEVICE);
						intent.putExtra("error_code", error_code);
						sendBroadcast(intent);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the band's history since the last sync, linking first when it is not linked; the
	 * progress comes as the 8SPORT.ACTION_NOTIFY_BLE_SYNC_* broadcasts.
	 */
	protected void syncHistory() {
		startBleService("synchistory");
	}

	/**
	 * The band answers with 8SPORT.ACTION_NOTIFY_DEVICE_FIRMWARE_VERSION.
	 */
	protected void readDeviceInfo() {
		startBleService("readdeviceinfo");
	}

	protected void setPersonalInfo() {
		startBleService("setpersonalinfo");
	}

	/**
	 * Called with a server reply whose error_code is not 200. A sign-in the server no longer knows
	 * (41004) logs the user out.
	 */
	public void process_authflag(JSONObject json) {
		if ("41004".equals(json.optString("error_code"))) {
			Toast.makeText(this, R.string.app_auth_error_499, Toast.LENGTH_LONG).show();
			startLogouThread();
		}
	}

	/**
	 * Forgets the sign-in, then broadcasts 8SPORT.ACTION_APP_LOGOUT.
	 */
	protected void startLogouThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_ID, "");
				sendBroadcast(new Intent(CommonAttributes.ACTION_APP_LOGOUT));
			}
		}).start();
	}

	protected void backToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Metres walked: steps times the stride ("StepStride", in cm) / 100.
	 */
	protected int calcDistance(int steps) {
		int stride = (int) Float.parseFloat(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				CommonAttributes.P_USER_STEPSTRIDE, CommonAttributes.P_USER_STEPSTRIDE_DEFAULT));
		return steps * stride / 100;
	}

	/** The receiver a run screen registered for ACTION_NOTIFY_LOCATIONCLIENT_STATE. */
	private BroadcastReceiver locationReceiver;

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (filter.hasAction(CommonAttributes.ACTION_NOTIFY_LOCATIONCLIENT_STATE)) {
			locationReceiver = receiver;
		}
		return super.registerReceiver(receiver, filter);
	}

	/** From API 26 on, as RunningActivity registers on API 33 and later. */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		if (filter.hasAction(CommonAttributes.ACTION_NOTIFY_LOCATIONCLIENT_STATE)) {
			locationReceiver = receiver;
		}
		return super.registerReceiver(receiver, filter, flags);
	}

	/**
	 * Answered with ACTION_NOTIFY_LOCATIONCLIENT_STATE (type "startLocation"). A stop comes from
	 * onDestroy, just before the screen unregisters its receiver, so it is handed to that receiver
	 * at once rather than through the service.
	 */
	protected void startLocation(boolean start) {
		if (!start && locationReceiver != null) {
			locationReceiver.onReceive(this, new Intent(CommonAttributes.ACTION_NOTIFY_LOCATIONCLIENT_STATE)
					.putExtra("type", "startLocation").putExtra("start", false));
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "startLocation");
		bundle.putBoolean("start", start);
		startBleService(bundle);
	}
}
