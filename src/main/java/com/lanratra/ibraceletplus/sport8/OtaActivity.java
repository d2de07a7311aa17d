/*
 * Runs a firmware upgrade of the stored BLE bracelet: it asks a server whether a newer image
 * exists, downloads it to a fixed file, scans for and reconnects to the device, then drives a
 * command/response exchange over GATT until every block of the image has been written. Control
 * passes from broadcasts handled in mUpdateReceiver, through the BleService callbacks onConnected,
 * onServiceDiscovered and onDataAvailable, to the chain checkOTAdata, checkOTAstatus, checkOTAcmd
 * and a delayed startUpgrade. Each device reply in onDataAvailable sends the next request, so the
 * transfer state (filedata, head, currentBlock, updateCount, startHead, currentAddress, cmdChar,
 * dataChar) is shared across callbacks. checkFile must parse the image header before the data
 * phase starts, because the block tables it fills are read there.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollavel.Ble.BleActionsReceiver;
import com.sollavel.Ble.BleService;
import com.sollavel.Ble.BleServiceListener;
import com.sollavel.CCallBack;
import com.sollavel.CallBack;
import com.sollavel.Utils;
import com.sollavel.Uuid;
import com.sollavel.UuidManager;
import com.lanratra.ibraceletplus.sport8.utils.DownloadFile;
import com.lanratra.ibraceletplus.sport8.utils.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that binds BleService as its own ServiceConnection and receives the service's
 * BleServiceListener callbacks; clicks arrive through onClick. All protocol state lives in
 * instance fields, so one instance handles one upgrade session.
 */
public class  OtaActivity  extends BleFragmentActivity implements View.OnClickListener,BleServiceListener,ServiceConnection{
	private final static String TAG = OtaActivity.class.getSimpleName();
	private static final int FILE_CHOOSER = 0;
	/**
	 * Static and public, so the helper created in initDb can be reached from outside the activity;
	 * init reads the paired device's name and address through it.
	 */
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;
	
	/**
	 * Destination for copyFile, which writes the first asset under fw here; the image used for the
	 * upgrade is stored in a different directory, built in downloadServerFwFile and reopened in
	 * onServiceDiscovered.
	 */
	private static final String UPDATE_FILE_PATH = Environment.getExternalStorageDirectory()+"/updatehex.hex";
	/**
	 * The OTA service and its data, command and status characteristics; onServiceDiscovered and
	 * the check methods look them up by these UUIDs.
	 */
	private final static UUID UUID_OTA = UUID.fromString("0000feba-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_OTA_DATA = UUID.fromString("0000fa10-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_OTA_CMD = UUID.fromString("0000fa11-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_OTA_STATUS = UUID.fromString("0000fa12-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Characteristic User Description descriptor (0x2901); its value is read from the
	 * data and command characteristics and compared with OTA_DATA and OTA_CMD to confirm the
	 * device uses this OTA protocol.
	 */
	private static UUID CHARACTERISTIC_USER_DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
	/**
	 * Expected descriptor contents, compared byte for byte with Arrays.equals; HEAD_END instead
	 * marks the end of the image header table in checkFile.
	 */
	private final static byte[] OTA_DATA = new byte[]{0x4f,0x54,0x41,0x5f,0x44,0x41,0x54,0x41};
	private final static byte[] OTA_CMD = new byte[]{0x4f,0x54,0x41,0x5f,0x43,0x4d,0x44};
	private final static byte[] HEAD_END = new byte[]{0x48,0x45,0x41,0x44,0x5f,0x45,0x4e,0x44};
	private final static byte[] OTA_STATUS = new byte[]{0x4f,0x54,0x41,0x5f,0x53,0x54,0x41,0x54,0x55,0x53};
	/**
	 * Error codes read from byte 3 of a reply. Two of them share 0x03, so UNKNOWN_DATA_FORMAT is
	 * tested only for data-characteristic replies and TERMINATE_PROCEDURE_UNSUCCESSFULLY only for
	 * command replies; a single switch holding both labels would not compile.
	 */
	private final static byte NO_VERSION_VALUE_FOUND = 0x04;
	private final static byte UNDEFINED_OP_CODE = 0x02;
	private final static byte UNKNOWN_DATA_FORMAT = 0x03;
	private final static byte PROCEDURE_NOT_COMPLETE = 0x05;
	private final static byte TERMINATE_PROCEDURE_UNSUCCESSFULLY = 0x03;
	/**
	 * Two-byte device states as read from the status characteristic into OTAstatus; autoUpdate and
	 * startUpgrade branch on them.
	 */
	private final static byte[] STATUS_0 =  new byte[]{0x01,0x00};
	private final static byte[] STATUS_1 = new byte[]{0x02,0x00};
	private final static byte[] STATUS_2 = new byte[]{0x02,0x01};
	private static final String OS_HEAD = "os";
	private static final String AP_HEAD = "app";
	private static final String OTA_HEAD = "ota";
	private LinearLayout re_return;
	private TextView tv_fw,tv_msg,tv_hw;
	private Button but_sle_firmware;
	private Button but_upgrade_firmware;
	private TextView tv_usable_fw;
	private String filename;
	protected String firmwareFilename;
	private File file;
	private ProgressBar mProgressBar;
	private SharedPreferences share=null;
	/**
	 * Eight-digit binary renderings of the image's first byte, compared in checkFile to choose
	 * CodeType; for example 0x05 becomes "101", padded to "00000101", which matches
	 * AP_COMMAND_FORMAT_7BYTES.
	 */
	private static final String OS_COMMAND_FORMAT_3BYTES = "00000000";
	private static final String AP_COMMAND_FORMAT_3BYTES = "00000001";
	private static final String OS_COMMAND_FORMAT_7BYTES = "00000100";
	private static final String AP_COMMAND_FORMAT_7BYTES = "00000101";
	/**
	 * Set to 1 in onActivityResult when the bundled asset is newer than the stored version.
	 */
	private int otabut = 0;
	/**
	 * Sequence counters for 3-byte and 7-byte data packets; checkFile resets both to 1 and
	 * onDataAvailable increments them after each acknowledged packet.
	 */
	private int counter_7Bytes;
	private byte counter_3Bytes;
	/**
	 * Index into filedata of the next byte to send; each packet copies 16 bytes from here and
	 * advances it by 16.
	 */
	private int head;
	private int startcount;
	/**
	 * Index of the block being transferred; it indexes startHead, startAddress and updateCount,
	 * and its reaching blockSize ends the procedure.
	 */
	private int currentBlock;
	/**
	 * Per-block tables filled by checkFile from the image header: the 3-byte device start address,
	 * the number of 16-byte packets still to send, and the file offset of the block's first byte.
	 */
	private List<byte[]> startAddress;
	private int[] updateCount;
	private int[] startHead;
	/**
	 * Device address of the packet last sent on the OTA data characteristic; the acknowledgement
	 * must echo it (Data_Response_Success) before the next packet goes out.
	 */
	private byte[] currentAddress;
	/**
	 * Reused 16-byte payload buffer; 3-byte and 7-byte replies are matched against requests
	 * rebuilt from it, so it must not change until the reply for the packet in flight has arrived.
	 */
	private byte[] updateData;
	private byte[] filedata;
	private BleService bleService;
	/**
	 * One of the four *_COMMAND_FORMAT_* strings, chosen by checkFile from the file name prefix
	 * and first byte; stays null when neither matches.
	 */
	private String CodeType;
	private BluetoothGattCharacteristic writeCodeChar;
	private BluetoothGattCharacteristic dataChar;
	private BluetoothGattCharacteristic cmdChar;
	/**
	 * Number of blocks in the OTA image, read from header bytes 16 to 19; compared with
	 * currentBlock to decide between starting the next block and ending the procedure.
	 */
	private long blockSize;
	private String deviceAddress;
	private String deviceName;
	/**
	 * Created in onServiceConnected and cancelled in onConnected, which therefore relies on
	 * onServiceConnected having run first.
	 */
	private CountDownTimer connectionCountDown;
	public CountDownTimer discoverServiceCountDown;
	/**
	 * Set once the OTA descriptors or status characteristic are confirmed; selects which protocol
	 * onDataAvailable and checkFile follow.
	 */
	private boolean isOTA = false;
	/**
	 * Makes onServiceDiscovered do its work only once, and only after the firmware file has been
	 * found.
	 */
	private boolean isServiceDiscover = false;
	private boolean hasStatus = false;
	private boolean file1HasBeenSelected = false;
	private boolean file2HasBeenSelected = false;
	/**
	 * Set by autoUpdate when the status says a transfer is pending but no file is selected;
	 * startUpgrade then takes the reCheck path and clears it.
	 */
	private boolean flagForDisconnectATime = false;
	private boolean onDestroyed = false;
	private boolean firstConnect = true;
	private boolean dontActivelyReconnFromClient = false;
	private boolean serviceDiscoverCountDown = false;

	/**
	 * firstDisconnectOnFLOW1 becomes true after the device answers Response_Update_Start_FLOW1 and
	 * the link is dropped; sentDisconnectReqOnFLOW1 marks that the request was sent, so the
	 * UNDEFINED_OP_CODE it provokes is not shown as an error.
	 */
	private boolean firstDisconnectOnFLOW1 = false;
	private boolean sentDisconnectReqOnFLOW1 = false;
	private PowerManager.WakeLock wl;
	protected String fwVer;
	/**
	 * Static, so the dialog created in downloadServerFwFile is the one updated by the receiver and
	 * all BLE callbacks; every use is null-checked because it exists only after a download starts.
	 */
	private static ProgressDialog progressDialog;
	private LoadingDialog operatingDialog;
	/**
	 * Set when a device-info read is requested (button or onCreate) and cleared on the first
	 * firmware-version broadcast, so only a requested read leads to a server query.
	 */
	private boolean bCheckFw = false;
	protected int phoneBattery;
	protected String newFwVer;
	protected int deviceVerion = 0;
	private boolean startUpdate=false;
	private String startUpdateFwUrl;
	protected boolean bOtaSuccess = false;
	
	private BroadcastReceiver bleActionsReceiver = new BleActionsReceiver(this);
	
	/**
	 * Used as a Runnable: autoUpdate posts it to a Handler, so run executes on that handler's
	 * thread and the Thread itself is never started. It writes Request_Update_Start with a
	 * response-required write type to the OTA command characteristic.
	 */
	private Thread sendDisconnectReqOnFLOW1Thread = new Thread(new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "sendDisconnectReqOnFLOW1Thread");
			BluetoothGattService service = bleService.getBleManager().getSupportedGattService(UUID_OTA);
			if (!onDestroyed) {
				BluetoothGattCharacteristic cmdChar = service.getCharacteristic(UUID_OTA_CMD);
				cmdChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				cmdChar.setValue(com.sollavel.Utils.Request_Update_Start());
				bleService.getBleManager().writeCharacteristic(cmdChar);
			}
		}
	});
	/**
	 * Count of reconnection attempts made from onDisconnected; reset to 0 each time a download
	 * succeeds.
	 */
	protected int otaTryTimes = 0;
	/**
	 * 1 after checkOTAcmd finds the command characteristic, 2 after a successful status read;
	 * checkOTAstatus calls checkOTAcmd before assigning 2, so with a status characteristic the
	 * final value is 2.
	 */
	private int OTAmode = 1;
	private int UpdateDone = 0;
	private int OneBinUpdateDone = 0;
	/**
	 * Starts as STATUS_0 and is replaced only by the value read in checkOTAstatus, so devices
	 * without a status characteristic keep STATUS_0.
	 */
	private byte[] OTAstatus = STATUS_0;
	
	/**
	 * Gate for the scan-result branch: only while true does a matching address trigger a
	 * connection, and it is cleared on the first match.
	 */
	protected boolean bStartOtaScaning = false;
	
	
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	public static final String EXTRA_DATA = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_DATA";
	public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_DEVICE_ADDRESS";
	public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_DEVICE_NAME";
	public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_FILE_PATH";
	public static final String EXTRA_FILE_URI = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_FILE_URI";
	public static final String EXTRA_LOG_URI = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_LOG_URI";
	public void onResume() 
	{
		super.onResume();
	}
	protected void onPause() 
	{
		super.onPause();
	}
	/**
	 * Writes Request_Abort_Alert without waiting for a write response; it requires the OTA service
	 * to have been discovered, since getSupportedGattService is dereferenced directly.
	 */
	private void sendAbortAlertOnFLOW1Thread() {
		BluetoothGattCharacteristic cmdChar = bleService.getBleManager().getSupportedGattService(UUID_OTA).getCharacteristic(UUID_OTA_CMD);
		cmdChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		cmdChar.setValue(com.sollavel.Utils.Request_Abort_Alert());
		bleService.getBleManager().writeCharacteristic(cmdChar);
	}	

	/**
	 * Order matters: initDb must create the helper before init reads the stored device from it.
	 * With the startUpdate extra the caller already knows of an update, so the loading dialog is
	 * shown and the download of fwUrl starts at once; bCheckFw is set too, so a later
	 * firmware-version broadcast still queries the server.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		bStopService = false;
		setContentView(R.layout.ota);
		initDb();
		init();
		
		Intent intent = getIntent();
		startUpdate = intent.getBooleanExtra("startUpdate", false);
		newFwVer = intent.getStringExtra("newFwVer");
		startUpdateFwUrl = intent.getStringExtra("fwUrl");
		if (startUpdate) {
			operatingDialog = new LoadingDialog(this);
			operatingDialog.setTips(getResources().getString(R.string.action_upgrade_firmware_reading_device_info));
			operatingDialog.setCanceledOnTouchOutside(false);
			operatingDialog.show();
			bCheckFw = true;
			// runOnUiThread runs the action immediately when already on the main thread, as
			// onCreate is, so the download starts before onCreate returns.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadServerFwFile(startUpdateFwUrl);
				}
			});
		}
	}
	
	private void initDb(){
		// Opens the app database "ibraceletplus.db" at schema version 2.
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(OtaActivity.this, "ibraceletplus.db", null, 2);
	}
	
	/**
	 * Copies the first file listed under the fw asset folder to UPDATE_FILE_PATH, deleting any
	 * earlier copy first so no stale bytes remain past the new length; an IOException is swallowed
	 * and leaves whatever was written.
	 */
	private void copyFile() {  
        try {  
            String fileNames[] = getAssets().list("fw");// 获取assets目录下的所有文件及目录名  
  
            InputStream myInput = getAssets().open("fw/"+fileNames[0]);
            File f = new File(UPDATE_FILE_PATH);  
            if(f.exists()){
            	f.delete();
            }
            f.createNewFile();
           
            inputstreamtofile(myInput, f);  
            myInput.close();  
            System.out.println("升级文件大小 ： "+f.length());
            return;  
        } catch (IOException e) { 
        }  
  
    }  
  
    /**
     * Streams the input to the file in 8192-byte chunks until read returns -1, then closes both
     * streams, so the caller's later close of the same input is a second close.
     */
    private void inputstreamtofile(InputStream ins, File file) throws IOException {  
        OutputStream os = new FileOutputStream(file);  
        int bytesRead = 0;  
        byte[] buffer = new byte[8192];  
        while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {  
            os.write(buffer, 0, bytesRead);  
        }  
        os.close();  
        ins.close();  
    }  
	
	private void init() {
		// The paired device comes from the database, not the intent; its address is what scan
		// results are matched against and what connect targets.
		BleDeviceItem mdev = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
		deviceName = mdev.getBleDeviceName();
		deviceAddress = mdev.getBleDeviceAddress();
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Screen-dim wake lock held for the activity's whole life and released in onDestroy, so
		// the screen stays on during a long transfer.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				TAG);
		wl.acquire();
		registerReceiver(bleActionsReceiver, BleActionsReceiver.createIntentFilter());
		Intent gattServiceIntent = new Intent(this, BleService.class);
		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later, and
		// only then is bleService usable.
		bindService(gattServiceIntent, this, BIND_AUTO_CREATE);
		
		// Actions for mUpdateReceiver: BLE state, scan results and scan timeout, device and server
		// firmware versions, download and upgrade progress, and phone battery level.
		IntentFilter filter = new IntentFilter();
		filter.addAction("8SPORT.BLESTATECHANGED_BROADCAST");
		filter.addAction("walknote.service.ota.updateiii");
		filter.addAction("8SPORT.SCANDEVICEDATA_BROADCAST");
		filter.addAction("8SPORT.ACTION_NOTIFY_SCAN_DEVICE_TIMEOUT");
		filter.addAction("8SPORT.ACTION_NOTIFY_DEVICE_FIRMWARE_VERSION");
		
		filter.addAction("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_VERSION");
		filter.addAction("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS");
		filter.addAction("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_ERROR");

		filter.addAction("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_START");
		filter.addAction("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_PROCEEDING");
		filter.addAction("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_SUCCESS");
		filter.addAction("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_ERROR");
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		
		registerReceiver(mUpdateReceiver, filter);
		share = super.getSharedPreferences("walknote", 0);
		re_return = (LinearLayout) findViewById(R.id.return_back);
		re_return.setOnClickListener(this);
		tv_fw = (TextView) findViewById(R.id.tv_fw);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_hw = (TextView) findViewById(R.id.tv_hw);
		but_sle_firmware=(Button) findViewById(R.id.but_sle_firmware);
		but_sle_firmware.setOnClickListener(this);
		but_upgrade_firmware=(Button) findViewById(R.id.but_upgrade_firmware);
		but_upgrade_firmware.setOnClickListener(this);
		tv_usable_fw =(TextView) findViewById(R.id.tv_usable_fw);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_file);
		share.getString("fw", "");
		tv_fw.setText(this.getResources().getString(R.string.firmware_version)+"\n");
		tv_hw.setText(this.getResources().getString(R.string.hardware_version)+"\n");
	}

	@Override
	protected void onDestroy() {
		// Pending posts, such as the delayed startOtaService after a scan match, are removed first
		// so none run after teardown; the receivers and binding undone here mirror those set up in
		// init.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mUpdateReceiver);
		if (bleService != null) 
		{
			bleService.getBleManager().disconnect();
		}
		unregisterReceiver(bleActionsReceiver);
		unbindService(this);
		wl.release();
		super.onDestroy();
	}
	
	
	
	/**
	 * Return closes the activity; the select button reads the device firmware version, whose
	 * broadcast then drives the server check; the upgrade button starts the transfer directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_back:
			finish();
			break;
		case R.id.but_sle_firmware:
			Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "temp_battery_value", String.valueOf(0)));
			operatingDialog = new LoadingDialog(this);
			operatingDialog.setTips(getResources().getString(R.string.action_upgrade_firmware_reading_device_info));
			operatingDialog.setCanceledOnTouchOutside(false);
			operatingDialog.show();
			readDeviceInfo();
			// Setting the flag after readDeviceInfo is still in time, because the resulting
			// broadcast is delivered on the main thread only after this handler returns.
			bCheckFw = true;
			break;
		case R.id.but_upgrade_firmware:
			
			startUpgrade();
			
			break;

		default:
			break;
		}

	}
	
	/**
	 * Connects to the stored address; onConnected and onServiceDiscovered follow through the
	 * listener.
	 */
	public void startOtaService() {
		Log.w(TAG, "startOtaService");
		bleService.getBleManager().connect(getBaseContext(), deviceAddress);
	}	
	
	/**
	 * Acts only on result code 11. The first asset under fw is taken as the bundled image, and its
	 * name without extension is compared as text with the stored version; for example "V061.bin"
	 * against "V060" compares "V061" with "V060", which is greater, so the button offers the
	 * update.
	 */
	@Override
	public  void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==11){
		String oldfw = 	share.getString("fw", "");
		tv_fw.setText(this.getResources().getString(R.string.firmware_version)+"\n"+oldfw);
		String[] fileNames = null;
		try {
			fileNames = getResources().getAssets().list("fw");
		} catch (IOException e) {
			return;
		}

		if(fileNames!=null){
		filename  = fileNames[0];
		if(filename.substring(0, filename.lastIndexOf(".")).compareTo(oldfw)>0){
			//升级
			otabut =1;
			but_sle_firmware.setText(this.getResources().getString(R.string.butt_update));
		}else{
			//已经最新
			but_sle_firmware.setText(this.getResources().getString(R.string.no_update_firmware));
			but_sle_firmware.setEnabled(false);
			// When the device is already current, the button is disabled and a disconnection
			// broadcast is sent.
			sendBroadcast(new Intent("walknot.disconnection"));
		}
		tv_usable_fw.setText(this.getResources().getString(R.string.new_firmware_version)+"\n"+fileNames[0].substring(0, fileNames[0].indexOf(".")));
		}else{
			tv_usable_fw.setText(this.getResources().getString(R.string.no_update_firmware));
		}
		}
	}
	 /**
	 * 升级
	 */
	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		// Dispatches on the action string. Most branches only update dialogs; the scan-result,
		// download-success and version branches move the upgrade forward.
		@Override
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction();
			if(action.equals("8SPORT.SCANDEVICEDATA_BROADCAST")) {
				String devName = intent.getStringExtra("device_name");
				String macAddress = intent.getStringExtra("device_mac_address");
				int rssi = intent.getIntExtra("device_rssi", 0);	
				Log.i(TAG, String.format("scan device[%1$s] address[%2$s] rssi[%3$d]", devName, macAddress, rssi));
				if (devName != null && macAddress != null   ) {
					// Only the first result for the stored address counts: the gate is cleared and
					// scanning stopped before connecting, and the connect is delayed by
					// CommonAttributes.otaDelayPeriod through mHandler, so onDestroy can still
					// cancel it.
					if (bStartOtaScaning && macAddress.equalsIgnoreCase(deviceAddress)) {
						Log.w(TAG, String.format("fetch ota device[%1$s] address[%2$s] rssi[%3$d]", devName, macAddress, rssi));
						bStartOtaScaning = false;
						scanDevices(false);
						mHandler.postDelayed(new Runnable() {
					        @Override
					        public void run() {
								Log.e(TAG, "start ota service");
								startOtaService();
					        }
						}, CommonAttributes.otaDelayPeriod);
					}
				}
			}else if(action.equals("8SPORT.ACTION_NOTIFY_SCAN_DEVICE_TIMEOUT")) {
				AlertDialog ad = new AlertDialog.Builder(OtaActivity.this)
				.setMessage(R.string.device_conn_error)
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						scanDevices(false);
					}
				}).show();
			}
			// A separate if rather than part of the chain, so it is still tested after the scan
			// branches; each test compares a different action, so at most one acts.
			if (action.equals("walknote.service.ota.updateiii")) {
				System.err.println("update device...");
				startOtaService();
			 }
			if (action.equals("8SPORT.ACTION_NOTIFY_DEVICE_FIRMWARE_VERSION")) {
				if (operatingDialog != null) {
					operatingDialog.hide();
					operatingDialog.dismiss();
				}
				// The loading dialog is closed for any version report, but the report is processed
				// only once per request.
				if (!bCheckFw) return;
				bCheckFw = false;
				// The reported version arrives as a hex string and is converted to text;
				// characters from index 8 on are shown, and the full string is sent to the server.
				fwVer = intent.getStringExtra("fwVer").trim();
				fwVer = com.lanratra.ibraceletplus.sport8.utils.SysUtils.hexStr2Str(fwVer);
				String fwVerS = fwVer.substring(8);
				tv_fw.setText(getResources().getString(R.string.firmware_version) + "\n" + fwVerS);
				if (!com.lanratra.ibraceletplus.sport8.utils.SysUtils.isNetworkAvailable(OtaActivity.this)) {
					AlertDialog ad = new AlertDialog.Builder(OtaActivity.this)
							.setMessage(R.string.app_network_error_not_available)
							.setPositiveButton(R.string.action_ok, null).show();
					return;
				}
				// The server query runs on a worker thread; its answer comes back as the
				// server-firmware-version broadcast handled below.
				startGetFirmwareUpgradeInfoThread(fwVer);
			} else if (action.equals("8SPORT.BLESTATECHANGED_BROADCAST")) {
				int state = intent.getIntExtra("state", 0);
				onNotifyBleState(state);
			} else if (action.equals("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_VERSION")) {
				int errorCode = intent.getIntExtra("errorCode", 0);
				String firmwareVer = intent.getStringExtra("firmwareVer");
				String updateTips = intent.getStringExtra("updateTips");
				// Versions are compared as numbers made by concatenating the decimal character
				// codes of every character from index 8. For "V061", the characters give 86, 48,
				// 54 and 49, so the value is 86485449.
				char[] pBuffer = firmwareVer.toCharArray();
				String newpBuffer = "";
				for (int i=8; i<pBuffer.length; ++i)
				{
					newpBuffer += String.valueOf((int)(pBuffer[i]));
				}
				String url = intent.getStringExtra("url");
				char[] pLocalBuffer = fwVer.toCharArray();
				String versionFW = "";
				for (int i=8; i<pLocalBuffer.length; ++i)
				{
					versionFW += String.valueOf((int)(pLocalBuffer[i]));
				}
				// A version with no characters past index 8, or whose digit string exceeds int
				// range, throws NumberFormatException and leaves 0, which fails the comparison
				// below; five characters such as "V0601" already give 8648544849.
				int newVersionInt = 0, FwVerInt=0, baseVersionInt = 0;
				try {
					newVersionInt = Integer.valueOf(newpBuffer);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					FwVerInt = Integer.valueOf(versionFW);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The baseline "V060" encodes the same way to 86485448. The update is offered only
				// when the server reported no error, its version is higher than the device's, and
				// the device is at least at this baseline.
				char[] pBaseBuffer = "V060".toCharArray();
				String baseFW = "";
				for (int i=0; i<pBaseBuffer.length; ++i)
				{
					baseFW += String.valueOf((int)(pBaseBuffer[i]));
				}
				try {
					baseVersionInt = Integer.valueOf(baseFW);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if ((errorCode == 0) && (newVersionInt > FwVerInt) && (FwVerInt >= baseVersionInt)) {
					// newFwVer keeps only the text after index 8, for display.
					newFwVer = firmwareVer.substring(8);
					AlertDialog ad = new AlertDialog.Builder(OtaActivity.this)
					.setTitle(R.string.app_info)
					.setMessage(updateTips)
					.setPositiveButton(R.string.action_upgrade, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadServerFwFile(url);
						}
					}).setNegativeButton(R.string.action_cancel, null).show();
				} else {
					fwVer.substring(8);
					AlertDialog ad = new AlertDialog.Builder(OtaActivity.this)
					.setTitle(R.string.app_info)
					.setMessage(R.string.cur_firmware_version_is_newest)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			} else if (action.equals("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS")) {
				// After a download the device must be found again: the retry count and success
				// flag are reset, the gate opened, and scanning stopped and then started, which
				// restarts it.
				if (progressDialog != null) {
					progressDialog.setMessage(getResources()
							.getString(R.string.download_new_firmware_version_file_success));
				}
				otaTryTimes = 0;
				bOtaSuccess = false;
				bStartOtaScaning = true;
				scanDevices(false);
				scanDevices(true);
			} else if (action.equals("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_ERROR")) {
				if (progressDialog != null) {
					progressDialog.hide();
				}
				Toast.makeText(getApplicationContext(), R.string.download_new_firmware_version_file_error, Toast.LENGTH_SHORT).show();
			} else if (action.equals("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_START")) {
				String message = intent.getStringExtra("message");
			} else if (action.equals("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_PROCEEDING")) {
				// Percent values from the upgrade broadcasts go to the shared dialog; rate and
				// time are used only in the error message.
				int percent = intent.getIntExtra("percent", 0);
				int byteRate = intent.getIntExtra("byteRate", 0);
				int elapsedTime = intent.getIntExtra("elapsedTime", 0);
				if (progressDialog != null) {
					progressDialog.setProgress(percent);
					progressDialog.setMessage(getResources().getString(R.string.upgrade_new_firmware_version_file_proceeding));
				}
			} else if (action.equals("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_SUCCESS")) {
				int percent = intent.getIntExtra("percent", 0);
				int byteRate = intent.getIntExtra("byteRate", 0);
				int elapsedTime = intent.getIntExtra("elapsedTime", 0);
				if (progressDialog != null) {
					progressDialog.setProgress(percent);
					progressDialog.setMessage(getResources()
							.getString(R.string.upgrade_new_firmware_version_file_success));
					progressDialog.hide();
				}
			} else if (action.equals("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_START_UPGRADE_ERROR")) {
				int percent = intent.getIntExtra("percent", 0);
				int byteRate = intent.getIntExtra("byteRate", 0);
				int elapsedTime = intent.getIntExtra("elapsedTime", 0);
				String errStr = intent.getStringExtra("errStr");
				if (progressDialog != null) {
					progressDialog.setProgress(percent);
					progressDialog.setMessage(generateDisplayMsg(errStr, elapsedTime, byteRate));
					progressDialog.hide();
				}
			} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Integer percentage: level 45 on scale 50 gives 45*100/50 = 90.
				int level = intent.getExtras().getInt("level");
				int scale = intent.getExtras().getInt("scale");
				phoneBattery = (level*100/scale);
			}
		}
	};
	
	/**
	 * Drops the current link first, then downloads into the firmware directory under a fixed name,
	 * which onServiceDiscovered reopens after the reconnection. Nothing starts when the directory
	 * cannot be created, which createSDCardDir reports as an empty path.
	 */
	private void downloadServerFwFile(String url) {
		disconnect(true);
		String dir = com.lanratra.ibraceletplus.sport8.utils.SysUtils.createSDCardDir("/8sport/firmware");
		if (dir.length() == 0)
			return;
		String path = dir + "/OTA_XXX_XXX_VFFF.bin";
		DownloadFile downloadFile = new DownloadFile(OtaActivity.this, url, path);
		downloadFile.execute();
		progressDialog = new ProgressDialog(OtaActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.upgrade_new_firmware_version);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/**
	 * For ("Timeout", 12, 340) it returns "Timeout\n12 s\n340 Bps".
	 */
	private static String generateDisplayMsg(String state, int timeSec, int byteRate) {
		return new String(state + "\n" + timeSec + " s" +
                     "\n" + byteRate + " Bps");
	}
	
	/**
	 * Blocking HTTP POST, so it runs from firmwareUpgradeRunnable on its own thread. Only a
	 * 12-character version puts characters 4 to 7 into the URL, e.g. "abcd1234efgh" gives "1234";
	 * any other length inserts an empty code. Any exception is printed and an empty string
	 * returned.
	 */
	private String firmwareUpgrade(String fw) {
		String retured="";
		HttpPost post;
		try
		{
			String versionCode = "";
			if (fw.length() == 12) {
				versionCode = fw.substring(4, 8);
	        }
			String url = String.format(getString(R.string.fw_upgrade_xml), versionCode);
			post = new HttpPost(url);
			ArrayList<NameValuePair> parames = new ArrayList<NameValuePair>();   
			parames.add(new BasicNameValuePair("method","bracelet.firmwareupgrade"));
			post.setEntity(new UrlEncodedFormEntity(parames));  
			HttpResponse response = new DefaultHttpClient().execute(post);
			retured = EntityUtils.toString(response.getEntity(), "utf-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retured;
	}
	
	/**
	 * Carries the device version into the worker thread and hands the server reply, together with
	 * that version, to firmwareUpgradeHandler.
	 */
	class firmwareUpgradeRunnable implements Runnable
	{
		String fw;
		firmwareUpgradeRunnable(String fw)
		{
			this.fw = fw;
		}
		
		@Override
		public void run()
		{
			String result = firmwareUpgrade(fw);
			Message msg = new Message();
			Bundle bundle = new Bundle();  
			bundle.putString("result", result);
			bundle.putString("deviceFwVer", fw);
			msg.setData(bundle);
			firmwareUpgradeHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created in a field initializer on the main thread, so the reply is parsed there. Expected
	 * JSON: updateInfo with versionCode, fwUrl and updateTips, where updateTips holds a default
	 * text and optional texts keyed by the app_lang resource. A parse failure, including the empty
	 * reply of a failed request, is only printed and no broadcast is sent, so the user gets no
	 * answer.
	 */
	Handler firmwareUpgradeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
	        String result = bundle.getString("result"); 
	        String deviceFwVer = bundle.getString("deviceFwVer");
			Log.i(TAG, "upgrade result:" + result);
			try 
			{
				JSONObject resultObj = new JSONObject(result);
				JSONObject upgradeInfo = resultObj.getJSONObject("updateInfo");
				String versionCode = (String) upgradeInfo.get("versionCode");
				String fwUrl = (String) upgradeInfo.get("fwUrl");
				JSONObject updateTipsLang = upgradeInfo.getJSONObject("updateTips");
				String updateTipsDefault = (String) updateTipsLang.get("default");
            	String curLang = getResources().getString(R.string.app_lang);
            	String updateTips = updateTipsDefault;
				if (!updateTipsLang.isNull(curLang)) {
					updateTips = (String) updateTipsLang.get(curLang);
				}
				Log.w(TAG, "ble auth result : " + 0);
				// Re-broadcast so the comparison and dialog happen in mUpdateReceiver; errorCode
				// is always 0 from here.
				Intent updateFwIntent = new Intent("8SPORT.ACTION_NOTIFY_SERVER_FIRMWARE_VERSION");
				updateFwIntent.putExtra("errorCode", 0);
				updateFwIntent.putExtra("firmwareVer", versionCode);
				updateFwIntent.putExtra("updateTips", updateTips);
				updateFwIntent.putExtra("url", fwUrl);
				updateFwIntent.putExtra("deviceFwVer", deviceFwVer);
				sendBroadcast(updateFwIntent);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
	});
	
	public void startGetFirmwareUpgradeInfoThread(String fw)
	{
		new Thread(new firmwareUpgradeRunnable(fw)).start();
	}
	
	/**
	 * Formats the current time in GMT+8 as yyyy-MM-dd hh:mm:ss; hh is the 12-hour field and no
	 * AM/PM marker is included.
	 */
	public String createTimeStamp() {
		SimpleDateFormat sdfTime = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss"); 
		sdfTime.setTimeZone(TimeZone.getTimeZone("GMT+8")); 
		return sdfTime.format(new Date());
	}
	
	/**
	 * Receives the message checkOTAcmd sends 5 s after enabling indications on the command
	 * characteristic; the startOta value is only logged and the upgrade starts either way.
	 */
	Handler startOtaHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
	        boolean result = bundle.getBoolean("startOta"); 
			Log.i(TAG, "startOtaHandler result:" + result);
			startUpgrade();
			return true;
		}
		
	});
	
	/**
	 * Target for the delayed startOtaService post and for the what=1 and what=2 timeout messages;
	 * handleMessage only calls the base implementation.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};

	/**
	 * Stops the connection-retry timer and resets the bar drawable. On the first connection only,
	 * a 10 s timer checks getGattState when it ends and sends what=2 to mHandler if the state is
	 * not 0; serviceDiscoverCountDown, set in onTick and cleared in onFinish, keeps a second timer
	 * from starting while one runs.
	 */
	@Override
	public void onConnected() {
		Log.i(TAG, "bleDevice connected");
		Log.i(TAG, "bleDevice connected");
		connectionCountDown.cancel();
		if (progressDialog != null) {
			progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar1));
			progressDialog.setProgress(0);
		}
		if (firstConnect) {
			final Thread mthread = new Thread(new Runnable()
			{
				public void run()
				{
		            Message msg = new Message();  
		            msg.what = 2;
		            mHandler.sendMessage(msg);					
				}
			});
			if (!serviceDiscoverCountDown)
			{
				// With the interval equal to the duration, onTick runs once at start and onFinish
				// 10 s later.
				discoverServiceCountDown = new CountDownTimer(10000, 10000) {
					public void onTick(long millisUntilFinished) {
						serviceDiscoverCountDown = true;
					}
					public void onFinish() {
						if (bleService.getBleManager().getGattState() != 0) {
							if (!onDestroyed){
								mthread.start();
							}else {
								Log.i(TAG, "UpdatedFragment has destroyed.");
							}
						} else {
							Log.i(TAG, "Discover successfully.");
						}
						serviceDiscoverCountDown = false;
					}
				}.start();
			}
		}
		firstConnect = false;
	}

	/**
	 * Unless the upgrade finished, a link loss is handled: a rescan is started only while
	 * otaTryTimes is negative; otherwise an alert is shown whose OK finishes the activity.
	 */
	@Override
	public void onDisconnected() {
		Log.i(TAG, "bleDevice disconnected");
		if (!bOtaSuccess)
		{
			if (otaTryTimes < 0) {
				runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
						Log.e(TAG, "start ota service");
						otaTryTimes++;
						Log.i(TAG, String.format("retry [%1$d] startOtaService", otaTryTimes));
						bStartOtaScaning = true;
						scanDevices(false);
						scanDevices(true);
			        }
				});
			} else {
				AlertDialog ad = new AlertDialog.Builder(OtaActivity.this)
				.setMessage(R.string.device_conn_error)
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			}
		}
		// A bar stopped strictly between 0 and max means the transfer was cut off, so the message
		// also reports failure; for example progress 40 of 104.
		if (progressDialog != null) {
			progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar2));
			if (progressDialog.getProgress() > 0 && progressDialog.getProgress() < progressDialog.getMax()) {
				progressDialog.setMessage(getResources().getString(R.string.disconnected) + " " + getResources().getString(R.string.update_unsuccessfully));
			} else {
				progressDialog.setMessage(getResources().getString(R.string.disconnected));
			}
			progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar2));
		}
	}

	/**
	 * The downloaded image must exist at the fixed path; otherwise it returns before
	 * isServiceDiscover is set, so a later discovery tries again. The image is read whole into
	 * filedata, then the OTA service is searched for: if found, checkOTAdata is posted to the main
	 * looper, otherwise check3byteUUID handles the other protocol.
	 */
	@Override
	public void onServiceDiscovered() {
		Log.i(TAG, "onServiceDiscovered");
		if (!isServiceDiscover)
		{
			String updateFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/8sport/firmware/OTA_XXX_XXX_VFFF.bin";
			file = new File(updateFile);
			if(!file.exists())
				return;
			filedata = read(file);
			
			if (!isOTA)
			{
				boolean discoverSucceed = false;
				for (int i=0; i<bleService.getBleManager().getSupportedGattServices().size(); i++) {
					if (bleService.getBleManager().getSupportedGattServices().get(i).getUuid().equals(UUID_OTA)) {
						discoverSucceed = true;
						Handler handler=new Handler(this.getBaseContext().getMainLooper());
						final BluetoothGattService bleGattService = bleService.getBleManager().getSupportedGattServices().get(i); 
						
						handler.post(new Runnable(){
							public void run(){
								checkOTAdata(bleGattService);
							}
						});
						break;
					}
				}
				if (!discoverSucceed) {
					check3byteUUID();
				}
				
				CountDownTimer countDownTimerId=new CountDownTimer(30000,1000){

					@Override
					public void onTick(long millisUntilFinished) {
					}
					@Override
					public void onFinish() {
					}
				}.start();
			}
		}
		isServiceDiscover = true;
	}

	/**
	 * First identification step: the data characteristic's user description must equal OTA_DATA. A
	 * match leads to checkOTAstatus, a different value or a missing characteristic to
	 * check3byteUUID, and a failed read is retried by calling itself again, with no limit.
	 */
	private void checkOTAdata(final BluetoothGattService service) {
		final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_OTA_DATA);
		if (characteristic != null) {
			bleService.getBleManager().readDescriptor(characteristic.getDescriptor(CHARACTERISTIC_USER_DESCRIPTION), new CallBack() {

				@Override
				public void callBack(BluetoothGattDescriptor gattDescriptor, int status) {
					if (status ==BluetoothGatt.GATT_SUCCESS) {
						if (Arrays.equals(gattDescriptor.getValue(), OTA_DATA)) {
							checkOTAstatus(service);
						} else {
							check3byteUUID();
						}
					} else {
						checkOTAdata(service);
					}
				}
			});
		} else {
			check3byteUUID();
		}
	}
	
	/**
	 * Marks the device as OTA before any read. Without a status characteristic it goes straight to
	 * checkOTAcmd with OTAstatus left at STATUS_0; with one, it reads the status, retries on
	 * failure, and on success calls checkOTAcmd before storing mode 2 and the status, so the mode
	 * 1 set there is overwritten.
	 */
	private void checkOTAstatus(final BluetoothGattService service) {
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_OTA_STATUS);
		Log.i(TAG, "Status exist: " + String.valueOf(characteristic != null));
		isOTA = true;
		
		if (characteristic != null) { 
			hasStatus = true;
			bleService.getBleManager().readCharacteristic(service.getCharacteristic(UUID_OTA_STATUS), new CCallBack() {

				@Override
				public void callBack(BluetoothGattCharacteristic gattCharacteristic, int status) {
					if (status==BluetoothGatt.GATT_SUCCESS) {
						checkOTAcmd(service);
						OTAmode = 2;
						OTAstatus = gattCharacteristic.getValue();
						// Formatting OTAstatus[1] requires the status value to have at least two
						// bytes.
						Log.i(TAG, "Get Status from device: " + String.format("%02x", OTAstatus[0]) + " " + String.format("%02x", OTAstatus[1]));
						SecAction(gattCharacteristic.getValue());
					} else {
						checkOTAstatus(service);
					}
				}
				
			});
		} else {
			FirAction();
			checkOTAcmd(service);
		}
	}
	
	/**
	 * Last identification step: the command characteristic's user description must equal OTA_CMD.
	 * On a match, indications are enabled so command replies reach onDataAvailable, and
	 * startUpgrade is scheduled 5 s later through startOtaHandler; a failed read retries, a
	 * mismatch falls back to check3byteUUID.
	 */
	private void checkOTAcmd(final BluetoothGattService service) {
		final BluetoothGattCharacteristic cmdChar = service.getCharacteristic(UUID_OTA_CMD);
		
		if (cmdChar != null) {	
			OTAmode = 1;
			bleService.getBleManager().readDescriptor(cmdChar.getDescriptor(CHARACTERISTIC_USER_DESCRIPTION), new CallBack() {

				@Override
				public void callBack(BluetoothGattDescriptor gattDescriptor, int status) {
					if (status==BluetoothGatt.GATT_SUCCESS) {
						if (Arrays.equals(gattDescriptor.getValue(), OTA_CMD)) {
							isOTA = true;
							showOTAuUID();
							invalidateOptionsMenu();
							bleService.getBleManager().indicateCharacteristic(cmdChar);
							Log.e(TAG, "Device is OTA");
							
							Message msg = new Message();
			                Bundle bundle = new Bundle();
			                bundle.putBoolean("startOta",true);
			                msg.setData(bundle);
			                startOtaHandler.sendMessageDelayed(msg, 5000);
						} else {
							check3byteUUID();
						}
					} else {
						checkOTAcmd(service);
					}
				}
				
			});
		} else {
			check3byteUUID();
		}
	}

	/**
	 * For a device reporting STATUS_1 or STATUS_2: with both files selected, the header is parsed
	 * and Request_Customer_Version written to begin the checks; with neither selected,
	 * flagForDisconnectATime routes the next startUpgrade through reCheck. In mode 1, before the
	 * first FLOW1 disconnect, it also sends Request_Update_Start after 2 s and marks that request
	 * as sent.
	 */
	public void autoUpdate ()
	{
		if (((Arrays.equals(OTAstatus, STATUS_1))||(Arrays.equals(OTAstatus, STATUS_2))) && file1HasBeenSelected && file2HasBeenSelected)
		{
			Log.w(TAG, "autoUpdate");
			checkFile(file, filedata);
			cmdChar = bleService.getBleManager().getSupportedGattService(UUID_OTA).getCharacteristic(UUID_OTA_CMD);
			cmdChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			cmdChar.setValue(com.sollavel.Utils.Request_Customer_Version());
			
			if (bleService.getBleManager().writeCharacteristic(cmdChar))
				Log.i(TAG, "Write first command: successful");
			else
				Log.i(TAG, "Write first command: failed");
			if (progressDialog != null) {
				progressDialog.setProgress(progressDialog.getProgress() + 1);
			}
			currentAddress = new byte[3];
		}
		else if (((Arrays.equals(OTAstatus, STATUS_1)) || (Arrays.equals(OTAstatus, STATUS_2))) && ((!file1HasBeenSelected) && (!file2HasBeenSelected)))
		{
			Log.i(TAG, "Program will resend 0x0900 first");
			flagForDisconnectATime = true;
		}
		
		if (OTAmode==1 && (!firstDisconnectOnFLOW1))
		{
			sentDisconnectReqOnFLOW1 = true;
			new CountDownTimer(2000, 1000) {
				public void onTick(long millisUntilFinished) {
					
				}
				public void onFinish() {
					new Handler().post(sendDisconnectReqOnFLOW1Thread);
				}
				}.start();
		}		
	}
	
	/**
	 * checkFile runs before isOTA is assigned here, so the header is parsed in whichever mode the
	 * identification chain left. For the OTA protocol the first command, Request_Customer_Version,
	 * is then written to the command characteristic, and each reply in onDataAvailable sends the
	 * next request.
	 */
	private void startUpgrade() {
		Log.w(TAG, "startUpgrade");

		checkFile(file, filedata);

		isOTA = true;

		// Nothing is sent until onServiceDiscovered has loaded the image.
		if ((file!=null) && (filedata!=null))
		{
			if (!isOTA)
			{
				Log.i(TAG, "Device is 3bytes or 7bytes");
				Uuid uuidMange = new UuidManager(this).get();

				BluetoothGattService bleGattService = bleService.getBleManager().getSupportedGattService(uuidMange.getUUID_UPDATE_CODE_SERVICE());
				
				writeCodeChar = bleGattService.getCharacteristic(uuidMange.getUUID_WRITE_CODE_REQUEST_CHARACTERISTIC());
				// 3-byte devices use a fixed start command; 7-byte devices get file byte 0, bytes
				// 1-2 and byte 3 embedded in it.
				if (CodeType.equals(OS_COMMAND_FORMAT_3BYTES)||CodeType.equals(AP_COMMAND_FORMAT_3BYTES))
				{
					writeCodeChar.setValue(Utils.Update_Code_Start_Request_Command_3Bytes());
				}
				else if (CodeType.equals(OS_COMMAND_FORMAT_7BYTES)||CodeType.equals(AP_COMMAND_FORMAT_7BYTES))
				{
					byte[] hwVersionBuffer = new byte[2];
					hwVersionBuffer[0] = filedata[1];
					hwVersionBuffer[1] = filedata[2];
					writeCodeChar.setValue(com.sollavel.Utils.Update_Code_Start_Request_Command_7Bytes(filedata[0], hwVersionBuffer, filedata[3]));
				}
				writeCodeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				BluetoothGattCharacteristic characteristic = bleGattService.getCharacteristic(uuidMange.getUUID_RESP_INDICATION_CHARACTERISTIC());
				// The start request is written only in this callback, after notifications on the
				// response characteristic are enabled, so the reply arrives through
				// onDataAvailable.
				bleService.getBleManager().notifyCharacteristic(characteristic, true, new CallBack()
				{
					public void callBack(BluetoothGattDescriptor gattDescriptor, int status) 
					{
						bleService.getBleManager().writeCharacteristic(writeCodeChar);
					}
				});
			}
			else
			{
				Log.i(TAG, "Device is OTA");
				cmdChar = bleService.getBleManager().getSupportedGattService(UUID_OTA).getCharacteristic(UUID_OTA_CMD);
				cmdChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				cmdChar.setValue(com.sollavel.Utils.Request_Customer_Version());
				// Hex dump for the log: bytes 0x01 and 0xA0 become "01 A0 ".
				StringBuilder stringBuilder = new StringBuilder(cmdChar.getValue().length);
				if(cmdChar != null) {
					byte[] data = cmdChar.getValue();
					for(byte byteChar : data)
						stringBuilder.append(String.format("%02X ", byteChar));
				}
				
				Log.i(TAG, "cmdChar: " + stringBuilder.toString());
				// Mode 2 with STATUS_0, or a pending flagForDisconnectATime, goes through reCheck
				// and clears the flag; otherwise, in mode 1 or with STATUS_0, the command is
				// written and progress advanced. The write that follows the branches runs in every
				// case.
				if (((OTAmode==2)&&(Arrays.equals(OTAstatus, STATUS_0))) || flagForDisconnectATime)
				{
					reCheck();
					flagForDisconnectATime = false;
				}
				else if ((OTAmode!=2)||(Arrays.equals(OTAstatus, STATUS_0)))
				{
					boolean succeed = bleService.getBleManager().writeCharacteristic(cmdChar);
					Log.e(TAG, "write characteristic : " + succeed);
					if (progressDialog != null) {
						progressDialog.setProgress(progressDialog.getProgress() + 1);
					}
					// A zeroed address; the data phase sets the real one from startAddress.
					currentAddress = new byte[3];
				}
				Log.i(TAG, "Device is OTA");
				boolean succeed = bleService.getBleManager().writeCharacteristic(cmdChar);
				Log.e(TAG, "write characteristic : " + succeed);
				if (progressDialog != null) {
					progressDialog.setProgress(progressDialog.getProgress() + 1);
				}
				currentAddress = new byte[3];
			}
		}
	}
	
	private void reCheck ()
	{
	}

	private void showOTAuUID() {
		if (this != null) {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/**
	 * Each device reply drives the next step. Without isOTA it runs the 3-byte or 7-byte flow on
	 * writeCodeChar; with isOTA it separates replies from the command characteristic (version
	 * checks and procedure control) from those of the data characteristic (acknowledgements of
	 * 16-byte packets).
	 */
	@Override
	public void onDataAvailable(String address, String characteristicsUuid,String descriptorUUID, byte[] data) {
		Log.i(TAG, "onDataAvailable "+characteristicsUuid+descriptorUUID);
		if (!isOTA) 
		{
			if (Arrays.equals(data, com.sollavel.Utils.Update_Code_Start_Response_Command_3Bytes()))
			{
				Log.i(TAG, "Start successfully 3Bytes " + head);
		 		// The first packet takes file bytes 4 to 19, since checkFile set head to 4; each
		 		// acknowledgement must echo the counter and payload of the request just sent.
		 		for (int i=0; i<16; i++){
					updateData[i] = filedata[head];
					head++;
				}
				writeCodeChar.setValue(com.sollavel.Utils.Send_Update_Code_Data_Request_3Bytes(counter_3Bytes, updateData));
				bleService.getBleManager().writeCharacteristic(writeCodeChar);
			}
			if (Arrays.equals(data, com.sollavel.Utils.Send_Update_Code_Data_Response_3Bytes(counter_3Bytes, updateData)))
			{
				Log.i(TAG, "Send successfully 3Bytes " + head);
				// The end command goes out only when head lands exactly on the file length, which
				// needs the length minus 4 to be a multiple of 16; a 324-byte file sends 20
				// packets.
				if (head==filedata.length)
				{
					writeCodeChar.setValue(com.sollavel.Utils.Update_Code_End_Request_Command_3Bytes());
					bleService.getBleManager().writeCharacteristic(writeCodeChar);
				}
				else
				{
					counter_3Bytes++;
					for (int i=0; i<16; i++){
						updateData[i] = filedata[head];
						head++;
					}
					writeCodeChar.setValue(com.sollavel.Utils.Send_Update_Code_Data_Request_3Bytes(counter_3Bytes, updateData));
					bleService.getBleManager().writeCharacteristic(writeCodeChar);	
				}
			}
			if (Arrays.equals(data, com.sollavel.Utils.Update_Code_End_Response_Command_Success_3Bytes()))
			{
				if (progressDialog != null) {
					progressDialog.setMessage(getResources().getString(R.string.update_successfully));
				}
				Log.i(TAG, "Update successfully");
			}
			else if (Arrays.equals(data, com.sollavel.Utils.Update_Code_End_Response_Command_Fail_3Bytes()))
			{
				if (progressDialog != null) {
					progressDialog.setMessage(getResources().getString(R.string.update_unsuccessfully));
					progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar2));
					Log.i(TAG, "Update unsuccessfully");
				}
			}

			byte[] hwVersionBuffer = new byte[2];
			hwVersionBuffer[0] = filedata[1];
			hwVersionBuffer[1] = filedata[2];
			// Big-endian 4-byte counter, so 1 becomes 00 00 00 01; it is rebuilt on every reply so
			// the response check uses the counter of the packet in flight.
			byte[] counter7BytesBuffer = ByteBuffer.allocate(4).putInt(counter_7Bytes).array();
			if (Arrays.equals(data, com.sollavel.Utils.Update_Code_Start_Response_Command_7Bytes(filedata[0], hwVersionBuffer, filedata[3])))
			{
				Log.i(TAG, "Start successfully 7Bytes " + head);
		 		for (int i=0; i<16; i++){
					updateData[i] = filedata[head];
					head++;
				}
				writeCodeChar.setValue(com.sollavel.Utils.Send_Update_Code_Data_Request_7Bytes(counter7BytesBuffer, updateData));
				bleService.getBleManager().writeCharacteristic(writeCodeChar);
			}
			if (Arrays.equals(data, com.sollavel.Utils.Send_Update_Code_Data_Response_7Bytes(counter7BytesBuffer, updateData)))
			{
				Log.i(TAG, "counter " + counter_7Bytes);
				Log.i(TAG, "Send successfully 7Bytes " + head);
				if (head == filedata.length)
				{
					writeCodeChar.setValue(com.sollavel.Utils.Update_Code_End_Request_Command_7Bytes(filedata[0], hwVersionBuffer, filedata[3]));
					bleService.getBleManager().writeCharacteristic(writeCodeChar);
				}
				else
				{
					counter_7Bytes++;
					byte[] counter = ByteBuffer.allocate(4).putInt(counter_7Bytes).array();
					for (int i=0; i<16; i++){
						updateData[i] = filedata[head];
						head++;
					}
					writeCodeChar.setValue(com.sollavel.Utils.Send_Update_Code_Data_Request_7Bytes(counter, updateData));
					bleService.getBleManager().writeCharacteristic(writeCodeChar);	
				}
			}
			if (Arrays.equals(data, com.sollavel.Utils.Update_Code_End_Reponse_Command_Success_7Bytes(filedata[0], hwVersionBuffer, filedata[3])))
			{
				if (progressDialog != null) {
					progressDialog.setMessage(getResources().getString(R.string.update_successfully));
					Log.i(TAG, "Update successfully");
				}
			}
			else if (Arrays.equals(data, com.sollavel.Utils.Update_Code_End_Reponse_Command_Fail_7Bytes(filedata[0], hwVersionBuffer, filedata[3])))
			{
				if (progressDialog != null) {
					progressDialog.setMessage(getResources().getString(R.string.update_unsuccessfully));
					progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar2));
					Log.i(TAG, "Update unsuccessfully");
				}
			}	
			// Progress is the byte offset against a maximum of the file length; head 162 of 324
			// shows 50%.
			if (progressDialog != null) {
				progressDialog.setProgress(head);
				progressDialog.setMessage(String.valueOf((int)((double)progressDialog.getProgress() / (double)progressDialog.getMax() * 100)) + "%");
			}
		}
		else 
		{
			if (characteristicsUuid.equals(UUID_OTA_CMD.toString()))
			{
				// Byte 1 is the payload length: a valid reply is exactly length + 2 bytes and not
				// empty, e.g. 6 bytes with data[1] = 4.
				int length = data[1] & 0xff;
				if (data.length-2!=length || length==0)
				{
					if (progressDialog != null) {
						progressDialog.setMessage(getResources().getString(R.string.error_incorrect_data_length));
					}
					return;
				}
				
				// Error opcodes in byte 3 stop processing. An UNDEFINED_OP_CODE right after the
				// FLOW1 disconnect request is the expected reply to it, so it only clears the
				// flag.
				switch (data[3])
				{
					case UNDEFINED_OP_CODE:
						if (!sentDisconnectReqOnFLOW1) {
							if (progressDialog != null) {
								progressDialog.setMessage(getResources().getString(R.string.error_undefined_opcode));
							}
						} else {
							sentDisconnectReqOnFLOW1 = false;
						}
						return;
					case NO_VERSION_VALUE_FOUND:
						if (progressDialog != null) {
							progressDialog.setMessage(getResources().getString(R.string.error_no_version_found));
						}
						return;
					case PROCEDURE_NOT_COMPLETE:
						if (progressDialog != null) {
							progressDialog.setMessage(getResources().getString(R.string.error_procedure_not_complete));
						}
						return;
					case TERMINATE_PROCEDURE_UNSUCCESSFULLY:
						if (progressDialog != null) {
							progressDialog.setMessage(getResources().getString(R.string.error_terminate_unsuccessfully));
						}
						return;
				}
				
				// The first four bytes identify the reply; each if below matches one stage, and
				// each matching stage writes the next request to cmdChar.
				byte[] responseUpdateStart = new byte[]{data[0], data[1], data[2], data[3]};
				if (Arrays.equals(responseUpdateStart, com.sollavel.Utils.Response_Update_Start()))
				{
					// After Response_Update_Start the link is dropped 600 ms later; after
					// Response_Update_Start_FLOW1 it is dropped at once and firstDisconnectOnFLOW1
					// set, which keeps autoUpdate from sending the request again.
					new CountDownTimer(600, 600) {
						public void onTick(long millisUntilFinished) {}
						public void onFinish() {
							bleService.getBleManager().disconnect();
						}
					}.start();
				}
				if (Arrays.equals(responseUpdateStart, com.sollavel.Utils.Response_Update_Start_FLOW1()))
				{
					bleService.getBleManager().disconnect();
					firstDisconnectOnFLOW1 = true;
				}
				
				if (Arrays.equals(responseUpdateStart, com.sollavel.Utils.Response_Customer_Version()))
				{
					// The customer version in reply bytes 4-7 must equal file bytes 0-3; at the
					// next stage the product version must equal file bytes 4-7.
					byte[] customerVer = new byte[]{data[4], data[5], data[6], data[7]};
					if (Arrays.equals(customerVer, new byte[]{filedata[0], filedata[1], filedata[2], filedata[3]})) {
						Log.i(TAG, "Customer version matched.");
						if (cmdChar.setValue(com.sollavel.Utils.Request_Product_Version())) {
							Log.i(TAG, "Set next request: successful.");
						} else {
							Log.i(TAG, "Next request setting has failed.");
						}
						if (bleService.getBleManager().writeCharacteristic(cmdChar)) {
							Log.i(TAG, "Write descriptor successfully.");
						} else {
							Log.i(TAG, "Descriptor-writing has failed.");
						}	
						if (progressDialog != null) {
							progressDialog.setProgress(progressDialog.getProgress() + 1);
							progressDialog.setMessage(String.valueOf((int)((double)progressDialog.getProgress() / (double)progressDialog.getMax() * 100)) + "%");
						}
					} else {
						if (progressDialog != null) {
							progressDialog.setMessage(getResources().getString(R.string.error_match_customer));
						}
					}	
				}
				
				if (Arrays.equals(responseUpdateStart, com.sollavel.Utils.Response_Product_Version()))
				{
					byte[] productVer = new byte[]{data[4], data[5], data[6], data[7]};
					if (Arrays.equals(productVer, new byte[]{filedata[4], filedata[5], filedata[6], filedata[7]})) {
						Log.i(TAG, "Product version matched.");
						if (cmdChar.setValue(com.sollavel.Utils.Request_Firmware_Version())) {
							Log.i(TAG, "Set next request successfully.");
						} else {
							Log.i(TAG, "Next request setting has failed.");
						}
						if (bleService.getBleManager().writeCharacteristic(cmdChar)) {
							Log.i(TAG, "Write descriptor successfully.");
						} else {
							Log.i(TAG, "Descriptor-writing has failed.");
						}		
						if (progressDialog != null) {
							progressDialog.setProgress(progressDialog.getProgress() + 1);
							progressDialog.setMessage(String.valueOf((int)((double)progressDialog.getProgress() / (double)progressDialog.getMax() * 100)) + "%");
						}
					} else {
						if (progressDialog != null) {
							progressDialog.setMessage(getResources().getString(R.string.error_match_product));
						}
					}
				}
				
				if (Arrays.equals(responseUpdateStart, com.sollavel.Utils.Response_Firmware_Version()))
				{
					// File bytes 8-11 and reply bytes 4-7 are each read as a big-endian unsigned
					// number via hex text, so 00 00 01 02 gives 258, and the device value must be
					// at least the file's. A first byte of 0x80 or more gives eight hex digits
					// beyond int range, and parseInt throws NumberFormatException.
					int caculatedFirmwareVer = Integer.parseInt(String.format("%02x", filedata[8]) + String.format("%02x", filedata[9]) +
																String.format("%02x", filedata[10]) + String.format("%02x", filedata[11]), 16);
					int newFirmwareVer = Integer.parseInt(String.format("%02x", data[4]) + String.format("%02x", data[5]) +
														  String.format("%02x", data[6]) + String.format("%02x", data[7]), 16);
					if (newFirmwareVer >= caculatedFirmwareVer) {
						Log.i(TAG, "Firmware version matched.");
						if (cmdChar.setValue(com.sollavel.Utils.Update_Procedure_Start())) {
							Log.i(TAG, "Set next request successfully.");
						} else {
							Log.i(TAG, "Next request setting has failed.");
						}
						if (bleService.getBleManager().writeCharacteristic(cmdChar)) {
							Log.i(TAG, "Write descriptor successfully.");
						} else {
							Log.i(TAG, "Descriptor-writing has failed.");
						}	
						if (progressDialog != null) {
							progressDialog.setProgress(progressDialog.getProgress() + 1);
							progressDialog.setMessage(String.valueOf((int)((double)progressDialog.getProgress() / (double)progressDialog.getMax() * 100)) + "%");
						}
					} else {
						if (progressDialog != null) {
							progressDialog.setMessage(getResources().getString(R.string.error_match_firmware));
						}
					}
				}
				
				if (Arrays.equals(responseUpdateStart, com.sollavel.Utils.Update_Procedure_Start_Success()))
				{
					// Starts a block: after the manager's completion flag is reset, notifications
					// on the data characteristic are enabled, the first packet of currentBlock is
					// built from startHead and startAddress, and the write waits in a loop until
					// the flag shows the enable finished. updateCount then counts the packet just
					// sent.
					bleService.getBleManager().resetNotifyEnableCompleteFlag();
					Log.i(TAG, "Reset flag :" + bleService.getBleManager().isFlagReset());
					dataChar = bleService.getBleManager().getSupportedGattService(UUID_OTA).getCharacteristic(UUID_OTA_DATA);
					if (dataChar != null) {
						Log.i(TAG, "Get characteristic again: success");
					}
					bleService.getBleManager().notifyCharacteristic(dataChar, true, new CallBack() {
						@Override
						public void callBack(BluetoothGattDescriptor gattDescriptor, int status) {
						}
					});
					// Without a parsed header table (checkFile did not find HEAD_END) the data
					// phase cannot start.
					if(startHead==null)
						return;
					head = startHead[currentBlock];
					Log.i(TAG, "head" +head);
					for (int i=0; i<16; i++){
						updateData[i] = filedata[head];
						head++;
					}
					currentAddress = startAddress.get(currentBlock);
					Log.i(TAG, "startAddress " + com.sollavel.Utils.byteArray2String(currentAddress));
					// Data_Request carries the 3-byte address, a length byte of 0x10 and the
					// 16-byte payload.
					if (dataChar.setValue(com.sollavel.Utils.Data_Request(currentAddress, new byte[]{0x10}, updateData))) {
						Log.i(TAG, "Set next request successfully.");
					} else {
						Log.i(TAG, "Next request setting has failed.");
					}
					boolean bFlag = bleService.getBleManager().getNotifyEnableCompleteFlag();
					Log.i(TAG, "Enable: " + String.valueOf(bFlag));
					long begin = System.nanoTime();
					while (bleService.getBleManager().getNotifyEnableCompleteFlag() == false) {
					}
					long end = System.nanoTime();
					long difference = end - begin;
					Log.i(TAG, "Waiting for notify enable : " + String.valueOf(difference) + " nano seconds");
					if (bleService.getBleManager().writeCharacteristic(dataChar)) {
						Log.i(TAG, "Write descriptor successfully.");
					} else {
						Log.i(TAG, "Descriptor-writing has failed.");
					}
					if (progressDialog != null) {
						progressDialog.setProgress(progressDialog.getProgress() + 1);
						progressDialog.setMessage(String.valueOf((int)((double)progressDialog.getProgress() / (double)progressDialog.getMax() * 100)) + "%");
					}
					updateCount[currentBlock]--;
					Log.i(TAG, "Update_Procedure_Start complete, start data transfer ==============================================================================================================================");
				}
				
				// A block finished: currentBlock advances; when it equals blockSize the procedure
				// end is requested, otherwise Update_Procedure_Start is sent again and its success
				// reply re-enters the block start above for the next block. Under STATUS_2 the
				// done flag is also set and the file selections cleared.
				if (Arrays.equals(responseUpdateStart, com.sollavel.Utils.Update_Procedure_Finish_Success()))
				{
					if (Arrays.equals(OTAstatus, STATUS_2))
					{
						UpdateDone = 1;
						file1HasBeenSelected = false;
						file2HasBeenSelected = false;
					}
					OneBinUpdateDone = 1;
					currentBlock++;
					if (blockSize==currentBlock)
					{
						if (cmdChar.setValue(com.sollavel.Utils.Update_Procedure_End())) {
							Log.i(TAG, "Set next request successfully.");
						} else {
							Log.i(TAG, "Next request setting has failed.");						
						}
						if (bleService.getBleManager().writeCharacteristic(cmdChar)) {
							Log.i(TAG, "Write descriptor successfully.");
						} else {
							Log.i(TAG, "Descriptor-writing has failed.");
						}	
						if (progressDialog != null) {
							progressDialog.setProgress(progressDialog.getProgress() + 1);
							progressDialog.setMessage(String.valueOf((int)((double)progressDialog.getProgress() / (double)progressDialog.getMax() * 100)) + "%");
						}
					}
					else
					{
						if (cmdChar.setValue(com.sollavel.Utils.Update_Procedure_Start())) {
							Log.i(TAG, "Set next request successfully.");
						} else {
							Log.i(TAG, "Next request setting has failed.");
						}
						if (bleService.getBleManager().writeCharacteristic(cmdChar)) {
							Log.i(TAG, "Write descriptor successfully.");
						} else {
							Log.i(TAG, "Descriptor-writing has failed.");
						}	
						if (progressDialog != null) {
							progressDialog.setProgress(progressDialog.getProgress() + 1);
							progressDialog.setMessage(String.valueOf((int)((double)progressDialog.getProgress() / (double)progressDialog.getMax() * 100)) + "%");
						}
					}
				}
				
				// Final stage: bOtaSuccess is set before the device drops the link, so
				// onDisconnected shows no connection error; OK on the dialog closes the activity.
				if (Arrays.equals(responseUpdateStart, com.sollavel.Utils.Update_Procedure_End_Success()))
				{
					if (progressDialog != null) {
						progressDialog.setMessage(getResources().getString(R.string.update_successfully));
						Log.i(TAG, "Ota update successfully");
						progressDialog.dismiss();
					}
					bOtaSuccess = true;
					AlertDialog ad = new AlertDialog.Builder(this)
					.setTitle(R.string.app_info)
					.setMessage(R.string.action_upgrade_firmware_success_fmt)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
				}
			}
			else if (characteristicsUuid.equals(UUID_OTA_DATA.toString()))
			{
				// Data-side error codes; byte 3 is inspected only when the reply has more than
				// three bytes.
				if (data.length > 3)
				{
					switch (data[3])
					{
						case UNDEFINED_OP_CODE:
							if (progressDialog != null) {
								progressDialog.setMessage(getResources().getString(R.string.error_undefined_opcode));
							}
							return;
						case UNKNOWN_DATA_FORMAT:
							if (progressDialog != null) {
								progressDialog.setMessage(getResources().getString(R.string.error_unknown_data_format));
							}
							return;
					}
				}
				
				byte[] responseSuccess = new byte[]{data[0], data[1], data[2], data[3]};
				// An acknowledgement must echo currentAddress. While packets remain in the block,
				// the address advances by 0x10 and the next 16 bytes follow from head; when the
				// count reaches 0, Update_Procedure_Finish is sent on the command characteristic
				// instead.
				if (Arrays.equals(responseSuccess, com.sollavel.Utils.Data_Response_Success(currentAddress))&&data.length>3)
				{
					if (updateCount[currentBlock] > 0)	
					{	
						// The three address bytes are read as one number, 16 is added and the hex
						// text left-padded to six digits: 00 FF F0 is 0x00FFF0 + 0x10 = "10000",
						// padded to "010000", giving 01 00 00.
						String newAddressString = Integer.toHexString(Integer.parseInt(String.format("%02x", currentAddress[0]) +
																					   String.format("%02x", currentAddress[1]) +
																					   String.format("%02x", currentAddress[2]), 16) + 0x10);
						if (newAddressString.length() < 6)
						{
							int pendingZeros = 6 - newAddressString.length();
							for (int i=0; i<pendingZeros; i++)
							{
								newAddressString = "0" + newAddressString;
							}
						}
						currentAddress = com.sollavel.Utils.hexStringToByteArray(newAddressString);
						Log.i(TAG, "currentAddress " + com.sollavel.Utils.byteArray2String(currentAddress));
						for (int i=0; i<16; i++)
						{
							updateData[i] = filedata[head];
							head++;
						}
						dataChar.setValue(com.sollavel.Utils.Data_Request(currentAddress, new byte[]{0x10}, updateData));
						bleService.getBleManager().writeCharacteristic(dataChar);
						if (progressDialog != null) {
							progressDialog.setProgress(progressDialog.getProgress() + 1);
							progressDialog.setMessage(String.valueOf((int)((double)progressDialog.getProgress() / (double)progressDialog.getMax() * 100)) + "%");
						}
						updateCount[currentBlock]--;				
					}
					else
					{
						cmdChar.setValue(com.sollavel.Utils.Update_Procedure_Finish());
						cmdChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
						bleService.getBleManager().writeCharacteristic(cmdChar);
						if (progressDialog != null) {
							progressDialog.setProgress(progressDialog.getProgress() + 1);
							progressDialog.setMessage(String.valueOf((int)((double)progressDialog.getProgress() / (double)progressDialog.getMax() * 100)) + "%");	
						}
					}
				}
				else
				{
					Log.e(TAG, "onDataAvailable receive incorrect data");
				}			
			}
			else
			{
				Log.e(TAG, "onDataAvailable incorrect UUID");
			}
		}
	}

	/**
	 * Locates the update-code service and its indication and write characteristics through
	 * UuidManager, returning at the first one missing. The property checks use exact equality, so
	 * the indication characteristic must have only PROPERTY_NOTIFY and the write characteristic
	 * exactly WRITE plus WRITE_NO_RESPONSE; any extra property bit makes it return.
	 */
	private void check3byteUUID ()
	{
		Log.w(TAG, "check3byteUUID");
		
		Uuid uuidMange = new UuidManager(this).get();
		BluetoothGattService bleGattService = null;
		
		for (int i=0; i<bleService.getBleManager().getSupportedGattServices().size(); i++)
		{
			if (bleService.getBleManager().getSupportedGattServices().get(i).getUuid().equals(uuidMange.getUUID_UPDATE_CODE_SERVICE()))
			{
				bleGattService = bleService.getBleManager().getSupportedGattServices().get(i);
				break;
			}
		}
		if (bleGattService == null) return;
		
		BluetoothGattCharacteristic characteristic = null;
		for (int i=0; i<bleGattService.getCharacteristics().size(); i++)
		{
			if (bleGattService.getCharacteristics().get(i).getUuid().equals(uuidMange.getUUID_RESP_INDICATION_CHARACTERISTIC()))
			{
				characteristic = bleGattService.getCharacteristics().get(i);
				break;
			}
		}
		if (characteristic == null) return;
		
		if (characteristic.getProperties() != BluetoothGattCharacteristic.PROPERTY_NOTIFY) return;
		
		BluetoothGattCharacteristic wCharacteristic = null;
		for (int i=0; i<bleGattService.getCharacteristics().size(); i++)
		{
			if (bleGattService.getCharacteristics().get(i).getUuid().equals(uuidMange.getUUID_WRITE_CODE_REQUEST_CHARACTERISTIC()))
			{
				wCharacteristic = bleGattService.getCharacteristics().get(i);
				break;
			}
		}
		if (wCharacteristic == null) return;
		
		if (wCharacteristic.getProperties() != (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) return;
		
	}

	// Parses the update file header: code type for 3/7-byte devices, block table for OTA devices
	private void checkFile(File file, final byte[] filedata) {
		// Does nothing for a null or empty image. The protocol comes from isOTA, and the
		// lower-cased first "_"-separated part of the file name must agree: "ota" for OTA images
		// (the downloaded OTA_XXX_XXX_VFFF.bin gives "ota"), "os" or "app" for the others.
		Log.w(TAG, "checkFile");
		if (filedata==null || filedata.length<=0)
		{
			return;
		}
		if (progressDialog != null) {
			progressDialog.setProgress(0);
		}
		
		String[] line = file.getName().toLowerCase().split("_");
		if (!isOTA)
		{
			if (line[0].toLowerCase().equals(OS_HEAD) || line[0].toLowerCase().equals(AP_HEAD))
			{
				Integer.parseInt(String.format("%02x", filedata[1]) + String.format("%02x", filedata[2]), 16);
				// File byte 0 as an 8-digit binary string: 0x01 gives "1", padded to "00000001".
				String formatString = Integer.toBinaryString(Integer.parseInt(String.format("%02x", filedata[0]), 16));
				int pendingZerosInt = 8 - formatString.length();
				if (pendingZerosInt>0)
				{
					for (int i=0; i<pendingZerosInt; i++)
					{
						formatString = "0" + formatString;
					}
				}
				// line[0] is already lower case, so "os" needs an OS format and "app" an AP
				// format; a first byte matching neither leaves CodeType unchanged.
				if (line[0].equals(OS_HEAD))
				{
					if (formatString.equals(OS_COMMAND_FORMAT_3BYTES))
						CodeType = OS_COMMAND_FORMAT_3BYTES;
					else if (formatString.equals(OS_COMMAND_FORMAT_7BYTES))
						CodeType = OS_COMMAND_FORMAT_7BYTES;
				}
				else if (line[0].equals(AP_HEAD))
				{
					if (formatString.equals(AP_COMMAND_FORMAT_3BYTES))
						CodeType = AP_COMMAND_FORMAT_3BYTES;
					else if (formatString.equals(AP_COMMAND_FORMAT_7BYTES))
						CodeType = AP_COMMAND_FORMAT_7BYTES;				
				}
				Log.i(TAG, "code type: " + CodeType);
				long length = file.length();
				// Both counters start at 1 and head at 4, so file bytes 0-3 are never sent as data
				// and only feed the 7-byte start and end commands.
				counter_3Bytes = 1;
				counter_7Bytes = 1;
				head = 4;
				updateData = new byte[16];
				if (progressDialog != null) {
					progressDialog.setProgress(0);
					progressDialog.setMax(filedata.length);
					Log.e(TAG, "progress dialog set max: " + filedata.length);
				}
			}
		}
		else
		{
			if (line[0].toLowerCase().equals(OTA_HEAD))
			{
				// Header layout used here: block count in bytes 16-19; 8-byte entries from offset
				// 22, each a 3-byte start address followed by a 3-byte end address; HEAD_END at 20
				// + 8 x blockSize; image data from 28 + 8 x blockSize. With 2 blocks the marker
				// sits at 36 and data starts at 44.
				blockSize = Long.parseLong(String.format("%02x", filedata[16]) + String.format("%02x", filedata[17]) + String.format("%02x", filedata[18]) + String.format("%02x", filedata[19]), 16);
				Log.i(TAG, "blockSize " + blockSize);
				int headOffset = 0;
				int startAddressOffset = 0;
				int headEnd = 0;
				headEnd = (int)blockSize*8+20;
				startAddressOffset = 22;
				headOffset = 28 + (int)blockSize*8;
				// The tables are built only if the marker offset lies inside the file and the
				// marker matches; otherwise startHead keeps its earlier value, and while it is
				// null the data phase returns early.
				if (headEnd > 0 && headEnd < filedata.length)
				{
					byte[] endBuffer = new byte[]{filedata[headEnd], filedata[headEnd+1], filedata[headEnd+2], filedata[headEnd+3], filedata[headEnd+4], filedata[headEnd+5], filedata[headEnd+6], filedata[headEnd+7]};
					if (Arrays.equals(endBuffer, HEAD_END))
					{
						startAddress = new ArrayList<byte[]>();
						startHead = new int[(int) blockSize];
						updateCount = new int[(int) blockSize];
						for (int x=0; x<blockSize; x++)
						{
							startAddress.add(new byte[]{filedata[startAddressOffset], filedata[startAddressOffset+1], filedata[startAddressOffset+2]});
							// Packets per block are (end - start + 1) / 16: start 001000 and end
							// 0013FF give 0x400 / 16 = 64. The block's first file byte is its
							// start address plus the data offset.
							updateCount[x] = ((Integer.parseInt(String.format("%02x", filedata[startAddressOffset+3]) + String.format("%02x", filedata[startAddressOffset+4]) +
										String.format("%02x", filedata[startAddressOffset+5]), 16) - Integer.parseInt(String.format("%02x", filedata[startAddressOffset+0]) +
										String.format("%02x", filedata[startAddressOffset+1]) + String.format("%02x", filedata[startAddressOffset+2]), 16) + 1) / 16);
							startHead[x] = Integer.parseInt(String.format("%02x", filedata[startAddressOffset+0]) + 
									 String.format("%02x", filedata[startAddressOffset+1]) + 
									 String.format("%02x", filedata[startAddressOffset+2]), 16) + headOffset;
							Log.i(TAG, "startAddress " + com.sollavel.Utils.byteArray2String(new byte[]{filedata[startAddressOffset], filedata[startAddressOffset+1], filedata[startAddressOffset+2]}) + " startHead " + startHead[x] + " updateCount " + updateCount[x]);
							startAddressOffset += 8;
						}
						int totalUpdateCount = 0;
						for (int x : updateCount) 
						{
							totalUpdateCount += x;
						}	
						currentBlock = 0;
						updateData = new byte[16];
						if (progressDialog != null) {
							progressDialog.setProgress(0);
							// Bar maximum is all packets plus two steps per block plus four;
							// blocks of 64 and 32 packets give 96 + 4 + 4 = 104.
							progressDialog.setMax(totalUpdateCount + (int)(blockSize*2) + 4);
							Log.e(TAG, "progress dialog set max: " + totalUpdateCount + (int)(blockSize*2) + "4");							
						}
					}
				}
			}
		}
	}

	 /**
	  * Runs after bindService: stores the service, registers this activity as listener and
	  * initializes Bluetooth, stopping if that fails. A 10 s timer then issues the connect from
	  * onTick, which runs once at start because the interval equals the duration, and on finish
	  * sends what=1 to mHandler if still not connected; onConnected cancels it.
	  */
	 @Override
		public void onServiceConnected(ComponentName paramComponentName, IBinder iBinder) {
		 	bleService = ((BleService.LocalBinder) iBinder).getService();
	    	bleService.setServiceListener(this);
	    	if (!bleService.getBleManager().initialize(getBaseContext())) {
	    		Log.i(TAG, "Unable to initialize Bluetooth");
	    		return;
	    	}
			final Thread mthread = new Thread(new Runnable()
			{
				public void run()
				{
		            Message msg = new Message();  
		            msg.what = 1;
		            mHandler.sendMessage(msg);
				}
			});
			connectionCountDown = new CountDownTimer(10000, 10000) {
				public void onTick(long millisUntilFinished) {
					Handler mHandler = new Handler(getBaseContext().getMainLooper());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							bleService.getBleManager().connect(getBaseContext(), deviceAddress);
						}
					});
				}
				
				public void onFinish() {
					if (bleService.getBleManager().getState() != BluetoothProfile.STATE_CONNECTED) {
						if (!onDestroyed){
							mthread.start();
						}else {
							Log.i(TAG, "UpdatedFragment has destroyed.");
						}
					}else {
						Log.i(TAG, "Connect successfully.");
					}
				}
					
			}.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName paramComponentName) {
			// Cleared when the service connection is lost; onDestroy checks for null before
			// disconnecting.
			bleService = null;
		}
	
	/**
	 * Reads the whole file into an array sized from file.length(), accumulating partial reads
	 * until it is full. On an exception the partly filled array is still returned with unread
	 * bytes left at zero, and the stream is closed in finally.
	 */
	private byte[] read(File file) {
		Log.i(TAG, "File size: " + file.length());
		byte[] filedata = new byte[(int) file.length()];
		InputStream in = null;
		
		try {
			int totalBytesRead = 0;
			in = new BufferedInputStream(new FileInputStream(file));
			
			while (totalBytesRead < filedata.length) {
				int bytesRemaining = filedata.length - totalBytesRead;

				int bytesRead = in.read(filedata, totalBytesRead,
						bytesRemaining);

				if (bytesRead > 0) {
					totalBytesRead = totalBytesRead + bytesRead;
				}
			}

			Log.i(TAG, "Num bytes read: " + totalBytesRead);
		}

		catch (FileNotFoundException e) {
			Log.i(TAG, "File not found.");
		}

		catch (IOException e) {
			Log.i(TAG, e.toString());
		}

		finally {
			try {
				Log.i(TAG, "Closing input stream.");
				if (in != null) {
					in.close();
				}
			}

			catch (FileNotFoundException e) {
				Log.i(TAG, "File not found.");
			}

			catch (IOException e) {
				Log.i(TAG, e.toString());
			}
		}
		
		return filedata;
	}
	
	/**
	 * Logs and delegates to scanLeDevice; callers pass false and then true to restart a scan.
	 */
	private void scanDevices(final boolean enable) {
		Log.w(TAG, String.format("scan device %1$s", String.valueOf(enable)));
		scanLeDevice(enable);
	}
	
	private void FirAction ()
	{
		
	}
	
	private void SecAction (byte[] status)
	{
	
	}
	
	public void onNotifyBleState(int state) {
		switch (state) {
		default:
			break;
		}
	}
	
 }
