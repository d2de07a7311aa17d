/*
 * Runs as a started service that owns one GATT connection and puts all band traffic in order.
 * Requests wait in a queue and only one is written at a time. A reply, a timeout or a lost link
 * completes it through Req.done before the next one goes out. GATT callbacks are posted to
 * handler, so the link fields, the queue and the sync state are changed on one thread only.
 * Linking goes through connect, service discovery and enabling notifications to onLinkReady, which
 * sets the clock, reads the firmware and starts the hourly history sync. Call, SMS and app
 * notification broadcasts become notice packets, and calendar reminders come back through an
 * AlarmManager alarm as notifyReminder.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanratra.ibraceletplus.sport8.utils.AlarmInfoItem;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Keeps the link to the bound band. Screens send it commands as startService intents with a "cmd"
 * extra; it writes packets [cmd][len][payload][xor of payload] to the band, matches each reply to
 * its request by the command byte, and answers the screens with broadcasts.
 *
 * Packets it builds itself: 90 time [yy MM dd HH mm ss]; 91 profile [gender age height weightHi
 * weightLo stride unit goalHi goalLo] (goal: daily steps); 95 alarm [index enable hour minute
 * weekdays smart], index 0-3 clocks, 4-6 medicines, smart: the minutes before the alarm within which
 * the band may wake its wearer; 98 idle alarm [enable minutes beginHour endHour weekdays]; 96 firmware version,
 * answered with its 12 ASCII characters; 97 history of one hour [yy MM dd HH], answered with
 * [yy MM dd HH] and six 2-byte values, one per 10 minutes: steps, or 0x8000 | sleep state; 99
 * sports session [index], answered with [index mode yy MM dd HH mm countHi countLo] or with no
 * payload after the last. Other requests are answered with their own echo; 93 and 94 packets that
 * answer no request carry sensor readings [type value] and sport counts [mode countHi countLo].
 *
 * A notice (a call, an SMS, an app's notification, a calendar reminder) is a 9A [alarm ex pieces]
 * packet naming its kind by the BIT_OF_ALARM_* masks of CommonAttributes, alarm for the
 * plain ones (call 80, SMS 40, WeChat 01, Twitter 02, Facebook 04, reminder 10; AA: the call was
 * answered), ex for the EX_ ones (WhatsApp 08, Line 10, Skype 20, QQ 40); then its UTF-8 text in
 * that many 9C [index text] pieces of 16 bytes at most, 511 bytes in all.
 */
public class BluetoothLeService extends Service {
	private static final String TAG = "BluetoothLeService";
	public static final UUID UUID_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard Client Characteristic Configuration descriptor; writing
	 * ENABLE_NOTIFICATION_VALUE to it makes UUID_NOTIFY deliver the band's packets.
	 */
	public static final UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private IBraceletplusSQLiteHelper helper;
	/**
	 * Bound to the looper of the thread that constructs the service; every GATT callback, timeout
	 * and retry runs there.
	 */
	private final Handler handler = new Handler();
	private BluetoothGatt gatt;
	/**
	 * Set only after a successful service discovery and cleared whenever the link goes down, so it
	 * serves throughout as the test for a usable link.
	 */
	private BluetoothGattCharacteristic writeChar;
	private String mAddress;
	private int state = CommonAttributes.ble_disconnected;
	/**
	 * Set by a disconnect command, by onDestroy and by a band without the expected
	 * characteristics; it blocks both the timed reconnect and the connect on a null command.
	 */
	private boolean bUserDisconnect = false;

	/**
	 * Requests waiting to be written; pending is the one on the wire, and there is never more than
	 * one.
	 */
	private final LinkedList<Req> queue = new LinkedList<Req>();
	private Req pending;

	private Calendar syncTime;
	private long syncStart;
	/**
	 * syncStart and syncHours are only reported to screens for progress; syncTime is the hour that
	 * is read next.
	 */
	private long syncHours;
	private boolean bSyncing = false;
	private boolean bSyncCancel = false;

	/**
	 * Running-data key for the time the reminder alarm is set for, with 0 meaning no alarm.
	 */
	private static final String P_REMINDER_FIRE_TIME = "reminder_fire_time";

	/** One request to the band; done() gets the reply, or null when none came. */
	private class Req {
		byte[] data;
		String ok;
		String err;
		/**
		 * Callers may raise it before sendReq, as the history reads do.
		 */
		int timeout = CommonAttributes.detectBleCmdTimeout;

		Req(byte[] data, String ok, String err) {
			this.data = data;
			this.ok = ok;
			this.err = err;
		}

		/**
		 * The base version only broadcasts ok or err; subclasses override it to parse the reply or
		 * to queue the next request.
		 */
		void done(byte[] reply) {
			String action = reply != null ? ok : err;
			if (action != null) {
				sendBroadcast(new Intent(action));
			}
		}
	}

	/**
	 * The checksum byte starts at 0 and is XORed with each payload byte; the command and length
	 * bytes are not part of it. packet(0x95, 1, 2) gives [95 02 01 02 03], and no payload gives
	 * [cmd 00 00].
	 */
	public static byte[] packet(int cmd, byte... payload) {
		byte[] data = new byte[payload.length + 3];
		data[0] = (byte) cmd;
		data[1] = (byte) payload.length;
		for (int i = 0; i < payload.length; i++) {
			data[i + 2] = payload[i];
			data[data.length - 1] ^= payload[i];
		}
		return data;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		helper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
		// Written at creation so the stored state starts as disconnected.
		IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_CUR_BLE_STATE, String.valueOf(state));
		IntentFilter filter = new IntentFilter(CommonAttributes.ACTION_NEW_CALL);
		filter.addAction(CommonAttributes.ACTION_NEW_SMS);
		filter.addAction(CommonAttributes.ACTION_NOTIFY_NLS);
		registerReceiver(noticeReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(noticeReceiver);
		// The flag is set and the handler emptied before closing, so no queued reconnect, timeout
		// or posted callback can open a link afterwards.
		bUserDisconnect = true;
		handler.removeCallbacksAndMessages(null);
		closeGatt();
		IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_CUR_BLE_STATE,
				String.valueOf(CommonAttributes.ble_disconnected));
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from the system restarting the sticky service; like "connect_test",
		// it links the stored band only when there is no link and the user has not disconnected.
		String cmd = intent == null ? null : intent.getStringExtra("cmd");
		Log.d(TAG, "cmd " + cmd);
		if (cmd == null || cmd.equals("connect_test")) {
			if (gatt == null && !bUserDisconnect) {
				connect(null);
			}
		} else if (cmd.equals("connect")) {
			// An explicit connect clears the user's disconnect, which turns automatic reconnects
			// back on.
			bUserDisconnect = false;
			connect(intent.getStringExtra("address"));
		} else if (cmd.equals("disconnect")) {
			bUserDisconnect = true;
			if (gatt != null) {
				gatt.disconnect();
			}
			// Called directly, without waiting for the disconnect callback, so queued requests
			// fail and the state goes out at once; because bUserDisconnect is set, no retry is
			// scheduled.
			onLinkLost();
		} else if (cmd.equals("send")) {
			send(intent.getByteArrayExtra("params"));
		} else if (cmd.equals("setpersonalinfo")) {
			setPersonalInfo();
		} else if (cmd.equals("syncSportsHistory")) {
			if (writeChar == null) {
				sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_ERROR));
			} else {
				syncSportsHistory(0);
			}
		} else if (cmd.equals("synchistory")) {
			if (writeChar != null) {
				startSync();
			} else {
				connect(null); // the screens see the link state; once linked, onLinkReady syncs
			}
		} else if (cmd.equals("cancelsynchistory")) {
			// Cancelling only sets a flag: the current hour's reply is awaited, so CANCELING is
			// sent now and FINISH_BY_CANCEL comes later from syncNextHour.
			if (bSyncing) {
				bSyncCancel = true;
				sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_CANCELING));
			} else {
				sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL));
			}
		} else if (cmd.equals("readdeviceinfo")) {
			readFirmwareVersion();
		} else if (cmd.equals("scan")) {
			scan(intent.getBooleanExtra("enable", true));
		} else if (cmd.equals("notifyReminder")) {
			notifyReminder();
		} else if (cmd.equals("checkReminder")) {
			checkReminder();
		} else if (cmd.equals("startLocation") || cmd.equals("requestLocationUpdate")) {
			Intent reply = new Intent(CommonAttributes.ACTION_NOTIFY_LOCATIONCLIENT_STATE);
			reply.putExtra("type", cmd);
			reply.putExtra("start", intent.getBooleanExtra("start", false));
			sendBroadcast(reply);
		}
		// START_STICKY has the system recreate the service after it is killed, and the restart
		// arrives with the null intent handled above.
		return START_STICKY;
	}

	private void setState(int newState) {
		state = newState;
		IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_CUR_BLE_STATE, String.valueOf(state));
		Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);
		intent.putExtra("state", state);
		sendBroadcast(intent);
	}

	private String getMacId() {
		// Colons are stripped, so the address in storage keys and history rows is the bare hex
		// digits; with no address the result is empty.
		return mAddress == null ? "" : mAddress.replaceAll(":", "");
	}

	private String getUid() {
		return IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_USER_ID, CommonAttributes.P_USER_ID_DEFAULT);
	}

	private int getIntData(String key, String defaultValue) {
		try {
			// Parsed as a float so stored text such as "65.5" is accepted; the fraction is
			// dropped, giving 65.
			return (int) Float.parseFloat(IBraceletplusSQLiteHelper.getRunningData(helper, key, defaultValue));
		} catch (NumberFormatException e) {
			// Stored text that does not parse falls back to the default, which must itself be
			// numeric.
			return (int) Float.parseFloat(defaultValue);
		}
	}

	private boolean getBoolData(String key, String defaultValue) {
		// Boolean.valueOf is true only for "true" in any case; any other text, null included,
		// gives false.
		return Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(helper, key, defaultValue));
	}

	// ---- link ----

	private void connect(String address) {
		if (address == null) {
			address = IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress();
		}
		// Already linked or linking to the same band: the current state is broadcast again and the
		// link is left as it is.
		if (gatt != null && address != null && address.equalsIgnoreCase(mAddress)) {
			setState(state);
			return;
		}
		// Any earlier connection is closed first, so its late callbacks fail the g != gatt checks.
		closeGatt();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// No address, no adapter or Bluetooth switched off gives ble_connected_failed, and no
		// retry is scheduled on this path.
		if (address == null || address.length() == 0 || adapter == null || !adapter.isEnabled()) {
			setState(CommonAttributes.ble_connected_failed);
			sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR));
			return;
		}
		mAddress = address;
		setState(CommonAttributes.ble_connecting);
		gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		if (gatt == null) {
			sendBroadcast(new Intent("com.lanratra.ibraceletplus.sport8.bluetooth.le.ACTION_GATT_STACK_ERROR"));
			onLinkLost();
			return;
		}
		// Removed on STATE_CONNECTED or in onLinkLost; if it fires, the attempt counts as failed
		// and onLinkLost schedules a retry.
		handler.postDelayed(connectTimeout, CommonAttributes.connectBleDeviceTimeout);
	}

	private final Runnable connectTimeout = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR));
			onLinkLost();
		}
	};

	private final Runnable reconnect = new Runnable() {
		@Override
		public void run() {
			// Checked again when it runs, since a link may have been made or the user may have
			// disconnected during the delay.
			if (gatt == null && !bUserDisconnect) {
				connect(null);
			}
		}
	};

	private void closeGatt() {
		if (gatt != null) {
			gatt.close();
		}
		gatt = null;
		// Clearing writeChar is what makes sendReq and next treat the link as down.
		writeChar = null;
	}

	/** The link is down: fail what waits for the band, tell the screens, retry unless the user asked. */
	private void onLinkLost() {
		handler.removeCallbacks(connectTimeout);
		handler.removeCallbacks(cmdTimeout);
		// Nothing open and already disconnected: repeated calls, such as a disconnect command
		// followed by its callback, do nothing more.
		if (gatt == null && state == CommonAttributes.ble_disconnected) {
			return;
		}
		// Read before the state changes: a loss while still linking reports ble_connected_failed,
		// any other loss ble_disconnected.
		boolean bConnecting = state == CommonAttributes.ble_connecting;
		closeGatt();
		// The pending request fails first and then the waiting ones in order, each given a null
		// reply so that its error broadcast or handler runs.
		LinkedList<Req> failed = new LinkedList<Req>(queue);
		if (pending != null) {
			failed.addFirst(pending);
		}
		pending = null;
		queue.clear();
		for (Req req : failed) {
			req.done(null);
		}
		setState(bConnecting ? CommonAttributes.ble_connected_failed : CommonAttributes.ble_disconnected);
		if (!bUserDisconnect) {
			handler.postDelayed(reconnect, CommonAttributes.reconnectBleDevicePeriod);
		}
	}

	/** Notifications are on: the link is usable (2), set up (3). Set the band's clock, read it, then its history. */
	private void onLinkReady() {
		// ble_connected and ble_connected_completed go out one after the other; at that point the
		// clock and firmware requests are only queued.
		setState(CommonAttributes.ble_connected);
		Calendar now = Calendar.getInstance();
		// The year is sent as its offset from 2000 and the 0-based Calendar month plus one, so
		// that each fits a byte.
		sendReq(new Req(packet(0x90, (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
				(byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
				(byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)), null, null));
		readFirmwareVersion();
		setState(CommonAttributes.ble_connected_completed);
		// startSync returns at once when a sync is already running.
		startSync();
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Drops callbacks from a connection that has since been closed or replaced.
					if (g != gatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						handler.removeCallbacks(connectTimeout);
						// Connected is not yet usable: writeChar is set only after discovery and
						// enabling notifications.
						g.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						onLinkLost();
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					BluetoothGattService service = g.getService(UUID_SERVICE);
					BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UUID_NOTIFY);
					writeChar = service == null ? null : service.getCharacteristic(UUID_WRITE);
					// A missing service or characteristic, or a refused notification, marks the
					// link as a user disconnect, so no reconnect loop follows.
					if (notify == null || writeChar == null || !g.setCharacteristicNotification(notify, true)) {
						sendBroadcast(new Intent("com.lanratra.ibraceletplus.sport8.bluetooth.le.ACTION_GATT_STACK_ERROR"));
						bUserDisconnect = true;
						onLinkLost();
						return;
					}
					BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID_CCC);
					// Without the descriptor there is nothing to write, so the link is ready now;
					// otherwise onDescriptorWrite calls onLinkReady.
					if (descriptor == null) {
						onLinkReady();
					} else {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						g.writeDescriptor(descriptor);
					}
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g == gatt) {
						onLinkReady();
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			// Copied before posting because the characteristic object holds the value of whatever
			// notification came last.
			final byte[] value = characteristic.getValue().clone();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g == gatt) {
						onReceive(value);
					}
				}
			});
		}
	};

	// ---- requests ----

	private void sendReq(Req req) {
		// With no link, the request completes at once with a null reply after a connect error
		// broadcast.
		if (writeChar == null) {
			sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR));
			req.done(null);
			return;
		}
		queue.add(req);
		next();
	}

	private void next() {
		// One request in flight: the next goes out only after the pending one is answered, times
		// out or fails.
		if (pending != null || queue.isEmpty() || writeChar == null) {
			return;
		}
		pending = queue.poll();
		writeChar.setValue(pending.data);
		// A refused write fails this request and moves straight on to the next, without waiting
		// for a timeout.
		if (!gatt.writeCharacteristic(writeChar)) {
			Req req = pending;
			pending = null;
			setState(CommonAttributes.ble_send_data_failed);
			req.done(null);
			next();
			return;
		}
		handler.postDelayed(cmdTimeout, pending.timeout);
	}

	private final Runnable cmdTimeout = new Runnable() {
		@Override
		public void run() {
			// No packet with the same command byte arrived within the request's timeout, so the
			// request fails and the queue goes on.
			Req req = pending;
			pending = null;
			if (req != null) {
				sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT));
				req.done(null);
			}
			next();
		}
	};

	private void onReceive(byte[] value) {
		// Shorter than command, length and checksum: ignored.
		if (value.length < 3) {
			return;
		}
		// Matched only by command byte, so a 93 reading that arrives while a 93 switch is pending
		// counts as that request's reply.
		if (pending != null && pending.data[0] == value[0]) {
			handler.removeCallbacks(cmdTimeout);
			Req req = pending;
			pending = null;
			req.done(value);
			next();
		} else if (value[0] == (byte) 0x93 && value.length > 4) {
			Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_SENSOR_DATA);
			intent.putExtra("sensorType", value[2] & 0xff);
			intent.putExtra("sensorData", value[3] & 0xff);
			sendBroadcast(intent);
		} else if (value[0] == (byte) 0x94 && value.length > 5) {
			Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_SPORT_DATA);
			intent.putExtra("sportMode", value[2] & 0xff);
			intent.putExtra("sportCount", ((value[3] & 0xff) << 8) | (value[4] & 0xff));
			sendBroadcast(intent);
		}
	}

	/** A packet built by a screen; the reply broadcast follows its command byte. */
	private void send(byte[] params) {
		if (params == null || params.length == 0) {
			return;
		}
		// The unsigned command byte chooses the success and error broadcasts; other commands are
		// sent with neither.
		switch (params[0] & 0xff) {
		case 0x92:
			sendReq(new Req(params, CommonAttributes.HeartSetActivity_SUCCESS, CommonAttributes.HeartSetActivity_ERROR));
			break;
		case 0x93:
			sendReq(new Req(params, CommonAttributes.ACTION_NOTIFY_SWITCH_SENSOR_TYPE_SUCCESS,
					CommonAttributes.ACTION_NOTIFY_SWITCH_SENSOR_TYPE_ERROR));
			break;
		case 0x94:
			sendReq(new Req(params, CommonAttributes.ACTION_NOTIFY_SWITCH_SPORT_MODE_SUCCESS,
					CommonAttributes.ACTION_NOTIFY_SWITCH_SPORT_MODE_ERROR));
			break;
		case 0x9B:
			sendReq(new Req(params, CommonAttributes.ACTION_NOTIFY_SAVE_UPDATE_PARAMS_SUCCESS,
					CommonAttributes.ACTION_NOTIFY_SAVE_UPDATE_PARAMS_ERROR));
			break;
		case 0x9D:
			sendReq(new Req(params, CommonAttributes.ACTION_NOTIFY_SAVE_SLEEP_PREFERENCE_SUCCESS,
					CommonAttributes.ACTION_NOTIFY_SAVE_SLEEP_PREFERENCE_ERROR));
			break;
		case 0xF4:
			// F4's reply is forwarded whole as "bin_data"; a timeout broadcasts nothing.
			sendReq(new Req(params, null, null) {
				@Override
				void done(byte[] reply) {
					if (reply != null) {
						Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE);
						intent.putExtra("bin_data", reply);
						sendBroadcast(intent);
					}
				}
			});
			break;
		default:
			sendReq(new Req(params, null, null));
			break;
		}
	}

	private void readFirmwareVersion() {
		sendReq(new Req(packet(0x96), null, null) {
			@Override
			void done(byte[] reply) {
				if (reply == null) {
					return;
				}
				StringBuilder fwVer = new StringBuilder();
				// Skips the command, length and checksum bytes; each byte becomes two hex digits,
				// so 12 bytes give 24 characters.
				for (int i = 2; i < reply.length - 1; i++) {
					fwVer.append(String.format("%02X", reply[i]));
				}
				IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_DEVICE_FW_VALUE + getMacId(), fwVer.toString());
				Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_DEVICE_FIRMWARE_VERSION);
				intent.putExtra("fwVer", fwVer.toString());
				sendBroadcast(intent);
			}
		});
	}

	// ---- personal info and settings ----

	private void setPersonalInfo() {
		// With no link nothing is queued, and both the connect error and the settings error are
		// broadcast.
		if (writeChar == null) {
			sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR));
			sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR));
			return;
		}
		LinkedList<byte[]> packets = new LinkedList<byte[]>();
		Calendar now = Calendar.getInstance();
		String birthday = IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_USER_BIRTHDAY,
				CommonAttributes.P_USER_BIRTHDAY_DEFAULT);
		// Age comes from the birth year alone, taken as the first four characters of the stored
		// birthday.
		int age = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
		int weight = getIntData(CommonAttributes.P_USER_WEIGHT, CommonAttributes.P_USER_WEIGHT_DEFAULT);
		int goal = getIntData(CommonAttributes.P_GOAL_STEP, String.valueOf(CommonAttributes.goal_step_default));
		// Weight and goal are sent as two bytes, high byte first: a goal of 10000 (0x2710) goes as
		// 27 10.
		packets.add(packet(0x91, (byte) getIntData(CommonAttributes.P_USER_GENDER, CommonAttributes.P_USER_GENDER_DEFAULT),
				(byte) age, (byte) getIntData(CommonAttributes.P_USER_HEIGHT, CommonAttributes.P_USER_HEIGHT_DEFAULT),
				(byte) (weight >> 8), (byte) weight,
				(byte) getIntData(CommonAttributes.P_USER_STEPSTRIDE, CommonAttributes.P_USER_STEPSTRIDE_DEFAULT),
				(byte) getIntData(CommonAttributes.P_USER_DISTANCEUNIT, CommonAttributes.P_USER_DISTANCEUNIT_DEFAULT),
				(byte) (goal >> 8), (byte) goal));
		// Clocks use band indexes 0-3; medicine alarms use 4-6 and share one day set and one smart
		// setting.
		for (int i = 1; i <= 4; i++) {
			String key = "Enable_Alarm_" + i + "_Clock";
			packets.add(alarmPacket(i - 1, key, key + "_Hour_1", key + "_Minute_1", key + "_Period_", key + "_Smart_Alarm_1"));
		}
		for (int i = 1; i <= 3; i++) {
			String key = "Enable_Alarm_Medicine_" + i;
			packets.add(alarmPacket(i + 3, key, key + "_Hour_1", key + "_Minute_1", "Enable_Alarm_Medicine_Period_",
					"Enable_Alarm_Medicine_Smart_Alarm_1"));
		}
		packets.add(packet(0x98, (byte) (getBoolData(CommonAttributes.P_ENABLE_ALARM_IDLE, CommonAttributes.P_ENABLE_ALARM_IDLE_DEFAULT) ? 1 : 0),
				(byte) getIntData(CommonAttributes.P_ENABLE_ALARM_IDLE_MINUTES, CommonAttributes.P_ENABLE_ALARM_IDLE_MINUTES_DEFAULT),
				(byte) getIntData(CommonAttributes.P_ENABLE_ALARM_IDLE_BEGIN_HOUR, CommonAttributes.P_ENABLE_ALARM_IDLE_BEGIN_HOUR_DEFAULT),
				(byte) getIntData(CommonAttributes.P_ENABLE_ALARM_IDLE_END_HOUR, CommonAttributes.P_ENABLE_ALARM_IDLE_END_HOUR_DEFAULT),
				weekdays("Enable_Alarm_Idle_Period_", true)));
		// Nine packets in order: the profile, seven alarms, then the idle alarm.
		sendSettings(packets);
	}

	/** Unset days are off, but for clocks and the idle alarm, whose days 1 to 5 CommonAttributes gives as on. */
	private byte weekdays(String periodKey, boolean workdays) {
		int days = 0;
		for (int d = 1; d <= 7; d++) {
			if (getBoolData(periodKey + d, String.valueOf(workdays && d <= 5))) {
				// Day d sets bit d-1, so days 1 to 5 switched on give 0x1F.
				days |= 1 << (d - 1);
			}
		}
		return (byte) days;
	}

	private byte[] alarmPacket(int index, String enableKey, String hourKey, String minuteKey, String periodKey, String smartKey) {
		// An unset alarm is sent as off at 07:00 with a smart window of 0; indexes below 4 default
		// to workdays.
		return packet(0x95, (byte) index, (byte) (getBoolData(enableKey, String.valueOf(false)) ? 1 : 0),
				(byte) getIntData(hourKey, "7"), (byte) getIntData(minuteKey, "0"), weekdays(periodKey, index < 4),
				(byte) getIntData(smartKey, "0"));
	}

	/** One after another; the first that gets no reply ends the run with the error broadcast. */
	private void sendSettings(final LinkedList<byte[]> packets) {
		// Each packet is queued only after the previous one is answered, and the shared list loses
		// one packet per step.
		sendReq(new Req(packets.poll(), null, null) {
			@Override
			void done(byte[] reply) {
				if (reply == null) {
					sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR));
				} else if (packets.isEmpty()) {
					sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS));
				} else {
					sendSettings(packets);
				}
			}
		});
	}

	// ---- history ----

	private String getLastSyncKey() {
		// Keyed by user and band, so each pair keeps its own last sync time.
		return String.format(CommonAttributes.P_LAST_READ_BAND_DATA_TIME, getUid(), getMacId());
	}

	/** Reads the band hour by hour from the last sync (at most a week back) up to now. */
	private void startSync() {
		if (bSyncing) {
			return;
		}
		bSyncing = true;
		bSyncCancel = false;
		long lastTicks = Long.valueOf(IBraceletplusSQLiteHelper.getRunningData(helper, getLastSyncKey(), "0"));
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		// A last sync more than a week ago, or none (0), starts at midnight six days back, or one
		// day back for a first sync; otherwise the sync starts at the hour of the last one.
		if (now - lastTicks > 24 * 7 * 3600 * 1000L) {
			cal.add(Calendar.DAY_OF_MONTH, lastTicks == 0L ? -1 : -6);
			cal.set(Calendar.HOUR_OF_DAY, 0);
		} else {
			cal.setTimeInMillis(lastTicks);
		}
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		syncStart = cal.getTimeInMillis();
		// Counts the current hour too: from 08:00 to a now of 10:30 is 2 whole hours, plus one
		// gives 3 (08, 09 and 10).
		syncHours = (now - syncStart) / (3600 * 1000L) + 1;
		syncTime = cal;
		syncNextHour();
	}

	private void syncNextHour() {
		if (!bSyncing) {
			return;
		}
		if (bSyncCancel) {
			bSyncing = false;
			sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL));
			return;
		}
		// Ends once the next hour starts after now; the finish time is stored as the next start,
		// so the current hour is read again next time.
		if (syncTime.getTimeInMillis() > System.currentTimeMillis()) {
			bSyncing = false;
			IBraceletplusSQLiteHelper.addRunningData(helper, getLastSyncKey(), String.valueOf(System.currentTimeMillis()));
			sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH));
			return;
		}
		Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATETIME);
		intent.putExtra("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(syncTime.getTime()));
		intent.putExtra("startdatetime", syncStart);
		intent.putExtra("expiredhour", syncHours);
		sendBroadcast(intent);
		Req req = new Req(packet(0x97, (byte) (syncTime.get(Calendar.YEAR) - 2000), (byte) (syncTime.get(Calendar.MONTH) + 1),
				(byte) syncTime.get(Calendar.DAY_OF_MONTH), (byte) syncTime.get(Calendar.HOUR_OF_DAY)), null, null) {
			@Override
			void done(byte[] reply) {
				// A timeout or a lost link ends the sync with an error and leaves the stored time
				// as it was, so the next sync starts from the same point.
				if (reply == null) {
					if (bSyncing) {
						bSyncing = false;
						sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR));
					}
					return;
				}
				saveHistory(reply);
				// Calendar.add carries the hour into the next day, month or year.
				syncTime.add(Calendar.HOUR_OF_DAY, 1);
				syncNextHour();
			}
		};
		req.timeout = CommonAttributes.detectBleSyncHistoryCmdTimeout;
		sendReq(req);
	}

	private void saveHistory(byte[] reply) {
		// 19 bytes are command, length, four date bytes, twelve value bytes and the checksum; a
		// shorter reply stores nothing, yet the sync still moves on.
		if (reply.length < 19) {
			return;
		}
		String uid = getUid();
		String macid = getMacId();
		int stride = getIntData(CommonAttributes.P_USER_STEPSTRIDE, CommonAttributes.P_USER_STEPSTRIDE_DEFAULT);
		int weight = getIntData(CommonAttributes.P_USER_WEIGHT, CommonAttributes.P_USER_WEIGHT_DEFAULT);
		// The rows are dated by the reply's own bytes, not by syncTime.
		int hour = reply[5];
		for (int i = 0; i < 6; i++) {
			int value = ((reply[6 + 2 * i] & 0xff) << 8) | (reply[7 + 2 * i] & 0xff);
			String atime = String.format("20%02d-%02d-%02d %02d:%02d:00", reply[2], reply[3], reply[4], hour, i * CommonAttributes.SYNC_MINUTES_IN_PIECE);
			// 0x8003 stores sleep state 3 for that 10 minutes, while 0x0064 stores 100 steps; the
			// sleep row starts at minute hour * 60 + i * SYNC_MINUTES_IN_PIECE of the day.
			if ((value & 0x8000) != 0) {
				IBraceletplusSQLiteHelper.addSleeptHistoryData(helper, uid, macid, hour * 60 + i * CommonAttributes.SYNC_MINUTES_IN_PIECE,
						CommonAttributes.SYNC_MINUTES_IN_PIECE, value & 0x0f, atime);
			} else if (value != 0) {
				// 100 steps at a 70 cm stride give 70 m; calories are weight times kilometres
				// times CALORIEQUOTE, cut to an int.
				int distance = value * stride / 100;
				IBraceletplusSQLiteHelper.addSportHistoryData(helper, uid, macid, value, distance,
						(int) (weight * distance / 1000f * CommonAttributes.CALORIEQUOTE),
						CommonAttributes.history_date_daily, atime);
			}
		}
	}

	/** The sessions the band recorded in its sport modes, stored like the ones SportActivity saves. */
	private void syncSportsHistory(final int index) {
		Req req = new Req(packet(0x99, (byte) index), null, null) {
			@Override
			void done(byte[] reply) {
				if (reply == null) {
					sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_TIMEOUT));
				} else if (reply.length < 12) {
					sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_SPORTS_HISTORY_FINISH));
				} else {
					Calendar start = Calendar.getInstance();
					// Cleared so seconds and milliseconds are zero, which makes the stored key the
					// same each time a session is read.
					start.clear();
					start.set(2000 + reply[4], reply[5] - 1, reply[6], reply[7], reply[8]);
					IBraceletplusSQLiteHelper.insertRunningHistoryKeyinfo(helper, String.valueOf(start.getTimeInMillis()),
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start.getTime()), reply[3] & 0xff, 0, 0,
							((reply[9] & 0xff) << 8) | (reply[10] & 0xff), 0, 0, 1, mAddress, getUid());
					syncSportsHistory(index + 1);
				}
			}
		};
		req.timeout = CommonAttributes.detectBleSyncHistoryCmdTimeout;
		sendReq(req);
	}

	// ---- notices ----

	private final BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CommonAttributes.ACTION_NEW_CALL)) {
				int callState = intent.getIntExtra("state", TelephonyManager.CALL_STATE_IDLE);
				if (callState == TelephonyManager.CALL_STATE_RINGING) {
					// A ringing call carries the caller's display name; an answered one sends the
					// answered mask with empty text.
					sendNotice(CommonAttributes.P_ENABLE_NEW_CALL, CommonAttributes.ENABLE_CALL_NOTIFY_DEFAULT,
							CommonAttributes.BIT_OF_ALARM_CALL, 0, intent.getStringExtra("dispname"));
				} else if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
					sendNotice(CommonAttributes.P_ENABLE_NEW_CALL, CommonAttributes.ENABLE_CALL_NOTIFY_DEFAULT,
							CommonAttributes.BIT_OF_ALARM_OFFHOOK_CALL, 0, "");
				}
			} else if (action.equals(CommonAttributes.ACTION_NEW_SMS)) {
				sendNotice(CommonAttributes.P_ENABLE_NEW_SMS, CommonAttributes.ENABLE_SMS_NOTIFY_DEFAULT,
						CommonAttributes.BIT_OF_ALARM_SMS, 0,
						intent.getStringExtra("dispname") + ":" + intent.getStringExtra("content"));
			} else {
				// Anything other than a call or an SMS is the notification-listener action, sorted
				// by its package.
				sendAppNotice(intent.getStringExtra("notification_package"),
						intent.getStringExtra("notification_user") + ":" + intent.getStringExtra("notification_text"));
			}
		}
	};

	/** Apps without a switch and a type mask in CommonAttributes (Kakao has no mask) are not sent. */
	private void sendAppNotice(String pkg, String text) {
		if (pkg.equals(CommonAttributes.NOTIFICATION_PACKAGE_WECHAT)) {
			sendNotice(CommonAttributes.P_ENABLE_NEW_WECHAT, CommonAttributes.ENABLE_WECHAT_NOTIFY_DEFAULT,
					CommonAttributes.BIT_OF_ALARM_WEIXIN, 0, text);
		} else if (pkg.equals(CommonAttributes.NOTIFICATION_PACKAGE_TWITTER)) {
			sendNotice(CommonAttributes.P_ENABLE_NEW_TWITTER, CommonAttributes.ENABLE_TWITTER_NOTIFY_DEFAULT,
					CommonAttributes.BIT_OF_ALARM_TWITTER, 0, text);
		} else if (pkg.equals(CommonAttributes.NOTIFICATION_PACKAGE_FACEBOOK)) {
			sendNotice(CommonAttributes.P_ENABLE_NEW_FACEBOOK, CommonAttributes.ENABLE_FACEBOOK_NOTIFY_DEFAULT,
					CommonAttributes.BIT_OF_ALARM_FACEBOOK, 0, text);
		} else if (pkg.equals(CommonAttributes.NOTIFICATION_PACKAGE_WHATSAPP)) {
			sendNotice(CommonAttributes.P_ENABLE_NEW_WHATSAPP, CommonAttributes.ENABLE_WHATSAPP_NOTIFY_DEFAULT,
					0, CommonAttributes.BIT_OF_ALARM_EX_WHATSAPP, text);
		} else if (pkg.equals(CommonAttributes.NOTIFICATION_PACKAGE_LINE)) {
			sendNotice(CommonAttributes.P_ENABLE_NEW_LINE, CommonAttributes.ENABLE_LINE_NOTIFY_DEFAULT,
					0, CommonAttributes.BIT_OF_ALARM_EX_LINE, text);
		} else if (pkg.equals(CommonAttributes.NOTIFICATION_PACKAGE_SKYPE) || pkg.equals(CommonAttributes.NOTIFICATION_PACKAGE_SKYPE2)) {
			sendNotice(CommonAttributes.P_ENABLE_NEW_SKYPE, CommonAttributes.ENABLE_SKYPE_NOTIFY_DEFAULT,
					0, CommonAttributes.BIT_OF_ALARM_EX_SKYPE, text);
		} else if (pkg.equals(CommonAttributes.NOTIFICATION_PACKAGE_MOBILEQQ)) {
			sendNotice(CommonAttributes.P_ENABLE_NEW_MOBILEQQ, CommonAttributes.ENABLE_MOBILEQQ_NOTIFY_DEFAULT,
					0, CommonAttributes.BIT_OF_ALARM_EX_MOBILEQQ, text);
		}
	}

	/** Sent while the link is up and the switch (none for reminders) is on; otherwise dropped. */
	private void sendNotice(String enableKey, boolean enableDefault, int alarm, int ex, String text) {
		// A null enableKey skips the switch check, as reminders have no switch.
		if (writeChar == null || (enableKey != null && !getBoolData(enableKey, String.valueOf(enableDefault)))) {
			return;
		}
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		int len = Math.min(bytes.length, CommonAttributes.MAX_NS_BYTES_TOTAL);
		// If the cut falls inside a multi-byte character, bytes[len] is a continuation byte
		// (10xxxxxx) and len backs up to that character's first byte, so the character is dropped
		// whole.
		while (len < bytes.length && (bytes[len] & 0xc0) == 0x80) {
			len--; // not in the middle of a character
		}
		// Rounds up: 40 bytes at 16 per piece give 3 pieces of 16, 16 and 8; empty text gives 0
		// pieces and only the 9A header.
		int pieces = (len + CommonAttributes.MAX_NS_BYTES_PER_REQ - 1) / CommonAttributes.MAX_NS_BYTES_PER_REQ;
		// The header and its pieces are queued back to back, so they reach the band in order, each
		// after the previous echo.
		sendReq(new Req(packet(0x9A, (byte) alarm, (byte) ex, (byte) pieces), null, null));
		for (int i = 0; i < pieces; i++) {
			int from = i * CommonAttributes.MAX_NS_BYTES_PER_REQ;
			byte[] piece = new byte[Math.min(CommonAttributes.MAX_NS_BYTES_PER_REQ, len - from) + 1];
			piece[0] = (byte) i;
			System.arraycopy(bytes, from, piece, 1, piece.length - 1);
			sendReq(new Req(packet(0x9C, piece), null, null));
		}
	}

	// ---- calendar reminders ----

	/** The calendar reminders of the bound band from the given day on. */
	private Collection<AlarmInfoItem> reminders(long fromDay) {
		// Uses the stored band, not mAddress, so reminders are found even with no link.
		String address = IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress();
		return IBraceletplusSQLiteHelper.getActivedAlarmInfo(helper, CommonAttributes.alarm_type_reminder,
				address == null ? "" : address.replaceAll(":", ""), getUid(),
				new SimpleDateFormat("yyyy-MM-dd").format(fromDay)).getAllItem().values();
	}

	/** Its day at its hour and minute; 0 when off. */
	private long fireTime(AlarmInfoItem item) {
		try {
			Calendar fire = Calendar.getInstance();
			// The date parses to midnight, so the result falls exactly on the set hour and minute.
			fire.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(item.fireday));
			fire.set(Calendar.HOUR_OF_DAY, item.hour);
			fire.set(Calendar.MINUTE, item.minute);
			return item.enable == CommonAttributes.reminder_type_enable ? fire.getTimeInMillis() : 0;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The alarm went off: the reminders due at the time it was set for (and since) go to the band. */
	private void notifyReminder() {
		long due = Long.valueOf(IBraceletplusSQLiteHelper.getRunningData(helper, P_REMINDER_FIRE_TIME, "0"));
		if (due == 0) {
			return;
		}
		// The window runs from the time the alarm was set for through now, so reminders missed
		// while the alarm came late are sent too; max keeps it from being empty.
		long now = Math.max(System.currentTimeMillis(), due);
		for (AlarmInfoItem item : reminders(due)) {
			long time = fireTime(item);
			if (time >= due && time <= now) {
				sendNotice(null, false, CommonAttributes.BIT_OF_ALARM_SCHEDULE, 0, item.name);
			}
		}
	}

	/** Sets the 8SPORT.ACTION_REMINDER_CMD alarm (ReceiverHelper gets it) for the next reminder, or clears it. */
	private void checkReminder() {
		long now = System.currentTimeMillis();
		long next = 0;
		for (AlarmInfoItem item : reminders(now)) {
			long time = fireTime(item);
			// Keeps the earliest reminder strictly after now.
			if (time > now && (next == 0 || time < next)) {
				next = time;
			}
		}
		// Stored so that notifyReminder knows which time the alarm stood for.
		IBraceletplusSQLiteHelper.addRunningData(helper, P_REMINDER_FIRE_TIME, String.valueOf(next));
		AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The same request code and intent every time, so there is only ever one alarm, and each
		// call replaces or cancels it.
		PendingIntent operation = PendingIntent.getBroadcast(this, 0,
				new Intent(CommonAttributes.ACTION_REMINDER_CMD).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
		if (next == 0) {
			manager.cancel(operation);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From KitKat on, the system may deliver a set alarm late, so setExact is used.
			manager.setExact(AlarmManager.RTC_WAKEUP, next, operation);
		} else {
			manager.set(AlarmManager.RTC_WAKEUP, next, operation);
		}
	}

	// ---- scan ----

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_SCAN_DEVICE_DATA);
			intent.putExtra("device_name", device.getName());
			intent.putExtra("device_mac_address", device.getAddress());
			intent.putExtra("device_rssi", result.getRssi());
			sendBroadcast(intent);
		}
	};

	private final Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			// A scan that ran its full time is stopped and the screens are told it ended.
			scan(false);
			sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_SCAN_DEVICE_TIMEOUT));
		}
	};

	private void scan(boolean enable) {
		// Every call stops any running scan and its timeout first, so enabling twice does not
		// stack scans and scan(false) is a plain stop.
		handler.removeCallbacks(scanTimeout);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if (scanner != null) {
			scanner.stopScan(scanCallback);
		}
		if (enable) {
			if (scanner != null) {
				scanner.startScan(scanCallback);
			}
			// Armed even without a scanner, so screens still receive the timeout broadcast.
			handler.postDelayed(scanTimeout, CommonAttributes.searchingBandTimeOutPeriod);
		}
	}
}
