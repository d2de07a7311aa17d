/*
 * Registers a new account from an email and password typed on the screen, then returns to the
 * login screen. A tap on the register button checks the input, starts a background thread that
 * runs register() and shows a loading dialog. The thread posts the server's reply as the "result"
 * string in a Message to handler, which runs on the main thread. The handler reads error_code from
 * the reply; on success it saves the username to the local database. The handler's finally block
 * resets the shared registing, registerThread and operatingDialog state.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanratra.ibraceletplus.sport8.utils.LoadingDialog;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private String TAG = "Register activity";
	private LinearLayout llRegister = null;
	/**
	 * True from a valid tap until the handler's finally block runs; resetLoginState() uses it to
	 * choose between cancelling and leaving.
	 */
	private boolean registing = false;
	protected Thread registerThread = null;
	protected LoadingDialog operatingDialog;
	protected String username;
	protected String password;
	private IBraceletplusSQLiteHelper iBraceletplusHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		init();
	}

	private void init() {
		initDb();
		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backToLogin();
			}
		});

		llRegister = (LinearLayout) findViewById(R.id.llRegister);
		llRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditText etName = (EditText) findViewById(R.id.etName);
				// The input type is reset on every tap, not once at setup.
				etName.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				EditText etPassword = (EditText) findViewById(R.id.etPassword);
				username = etName.getText().toString();
				password = etPassword.getText().toString();
				// Checks run in order: empty name, email format, password length. The first
				// failure marks the field and returns, so no thread is started.
				if (username == null || username.trim().equals("")) {
					etName.setError(getResources().getString(
							R.string.app_login_username_missed));
					return;
				} else if (!username
						.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
					etName.setError(getResources().getString(
							R.string.app_login_username_format_invalid));
					return;
				} else if (password == null || password.trim().equals("")
						|| password.length() < 6 || password.length() > 16) {
					// Length is counted on the untrimmed text and must be 6 to 16. A
					// five-character "abc12" is rejected, and so are all-space passwords, by the
					// trim check.
					etPassword.setError(String.format(getResources().getString(
							R.string.app_login_password_len_invalid), 6, 16));
					return;
				}

				registing = true;
				// The thread starts before the dialog exists. The handler can still use
				// operatingDialog because it runs on the main thread, after this click handler
				// returns.
				registerThread = new Thread(runnable);
				registerThread.start();

				operatingDialog = new LoadingDialog(RegisterActivity.this);
				operatingDialog.setTips(getResources().getString(
						R.string.action_register_progress));
				operatingDialog.setCanceledOnTouchOutside(false);
				operatingDialog.show();
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resetLoginState();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void resetLoginState() {
		// During a request, back only cancels it and closes the dialog. Otherwise back leaves for
		// the login screen.
		if (registing) {
			registing = false;
			registerThread.interrupt();
			registerThread = null;
			operatingDialog.hide();
			operatingDialog.dismiss();
		} else {
			backToLogin();
		}
	}

	private void backToLogin() {
		Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}

	/**
	 * Built during construction on the main thread, so its messages are handled there and it can
	 * touch views and toasts.
	 */
	Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			Log.i(TAG, "result:" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// error_code must arrive as a JSON string. A number causes a ClassCastException,
				// which the generic catch swallows with no toast. An empty reply fails in the
				// JSONObject constructor and shows the timeout toast.
				int result_id = Integer.valueOf((String) jsonObject
						.get("error_code"));

				Log.w(TAG, "ble register result : " + result_id);

				if (result_id == 200) {

					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "username", username);
					Toast.makeText(RegisterActivity.this,
							R.string.app_register_success, Toast.LENGTH_LONG)
							.show();
					backToLogin();
				} else {
					// Every non-200 code, including 41001–41003, shows the same error toast.
					switch (result_id) {
					case 41001:
					case 41002:
					case 41003:
						int activate_flag = 0;
						if (jsonObject.getJSONObject("body").isNull(
								"activate_flag")) {
							activate_flag = 0;
						} else {
							activate_flag = (Integer) jsonObject.getJSONObject(
									"body").get("activate_flag");
						}
						Toast.makeText(RegisterActivity.this,
								R.string.app_register_error_499,
								Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(RegisterActivity.this,
								R.string.app_register_error_499,
								Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this,
						R.string.app_network_error_timeout, Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, so the next tap starts from a clear state.
				registing = false;
				registerThread = null;
				operatingDialog.hide();
				operatingDialog.dismiss();
			}

			return true;
		}
	});

	Runnable runnable = new Runnable() {
		public void run() {
			// register() returns "" on any exception, so the handler always gets a message.
			String str = register(username, password);

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", str);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	private void initDb() {
		// Database "ibraceletplus.db" at schema version 2; it must exist before register() reads
		// device info.
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(
				RegisterActivity.this, "ibraceletplus.db", null, 2);
	}

	private String register(String username, String password) {
		HttpPost httpRequest = new HttpPost("https://api.example:8081/ronaldo-member");
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("action_cmd", "register");
			// The current time in milliseconds, as a string, serves as the request sequence id.
			jsonObj.put("seq_id", String.valueOf(System.currentTimeMillis()));
			jsonObj.put("version", SysUtils.getApiVersion());
			jsonObj.put("source", "origin");

			JSONObject body = new JSONObject();
			username = URLEncoder.encode(username, "utf-8");
			body.put("username", username);
			body.put("pwd", password);
			body.put("vid", SysUtils.getVID());
			body.put("phone_id", SysUtils.getPhoneId(RegisterActivity.this));
			body.put("phone_name", SysUtils.getPhoneName());
			body.put("phone_os", SysUtils.getPhoneOS(RegisterActivity.this));

			body.put("app_version",
					SysUtils.getAppVersion(RegisterActivity.this));
			body.put("email", username);
			body.put("phone_type", android.os.Build.MODEL);

			// Holds the UI language code such as "en", sent as sys_lang. The SIM country ISO below
			// is upper-cased, so "us" becomes "US".
			String country = this.getResources().getConfiguration().locale
					.getLanguage();

			TelephonyManager manager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);

			String nation = manager.getSimCountryIso().toUpperCase();

			body.put("nation_code", SysUtils.get_nation_code(RegisterActivity.this));
			body.put("nation", nation);
			body.put("app_lang",
					URLEncoder.encode(
							getResources().getString(R.string.app_lang),
							"utf-8"));
			body.put("sys_lang", country);

			BleDeviceItem mbledeviceitem = null;
			mbledeviceitem = IBraceletplusSQLiteHelper
					.getBleDeviceInfo(iBraceletplusHelper);
			// Stays empty unless the stored device record has an address.
			String device_name = "";
			if (mbledeviceitem.getBleDeviceAddress() != null)
				device_name = mbledeviceitem.getBleDeviceName();

			body.put("device_name", Uri.encode(device_name, "utf-8"));

			jsonObj.put("body", body);

			StringEntity str = new StringEntity(jsonObj.toString());
			httpRequest.setEntity(str);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// The response body is returned as-is, whatever the HTTP status; only error_code
			// inside it decides success.
			return EntityUtils.toString(httpResponse.getEntity());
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

		// An empty string marks failure; the handler then fails to parse it and shows the timeout
		// toast.
		return "";
	}

}
