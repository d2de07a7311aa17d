/*
 * Handles sign-in: it checks an email-style username and a non-empty password from the form, sends
 * a JSON login request on a worker thread and handles the reply on the main thread. The llLogin
 * click listener starts loginThread with runnable, which calls login() and hands the raw response
 * string to handler in a Bundle under "result". On error_code 200, handler stores the username and
 * the body's tid as passport through IBraceletplusSQLiteHelper, then opens the main screen. The
 * fields logining, loginThread and operatingDialog are shared by the click path, the handler's
 * finally block and resetLoginState, which the back key calls to cancel a running login or else
 * close the screen.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanratra.ibraceletplus.sport8.theme.premier.PremierMainActivity;
import com.lanratra.ibraceletplus.sport8.utils.LoadingDialog;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Preferences file that holds the isFirstGuide flag, which initGuide reads and then clears.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    private String TAG = "Login activity";
    /**
     * Created in initDb; login, handler and isSupportGuide all read or write running data through
     * it.
     */
    private IBraceletplusSQLiteHelper iBraceletplusHelper;
    protected String username;
    protected String password;

    private LinearLayout llLogin;
    /**
     * True from the moment the worker thread starts until the handler's finally block or
     * resetLoginState clears it; the back key uses it to choose between cancelling and finishing.
     */
    private boolean logining = false;

    protected LoadingDialog operatingDialog;
    /**
     * Non-null only while a login request is in flight.
     */
    protected Thread loginThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // init must run before initGuide, because isSupportGuide writes through
        // iBraceletplusHelper, which init creates via initDb.
        init();
        initGuide();
    }

    private void init() {
        initDb();

        // Reads the last stored username, with "" passed as the fallback.
        username = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "username", "");
        username.length();

        LinearLayout llRegister = (LinearLayout) findViewById(R.id.llRegister);
        llRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // setFlags replaces the flags added just above, so only FLAG_ACTIVITY_CLEAR_TOP is
                // in effect when the intent is sent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing takes the login screen off the back stack, so back from the next
                // screen does not return here.
                finish();
            }
        });

        LinearLayout llTry = (LinearLayout) findViewById(R.id.llTry);
        llTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen without logging in, so no passport is stored.
                forwardToMain();
            }
        });

        LinearLayout llForgetPwd = (LinearLayout) findViewById(R.id.llForgetPassword);
        llForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToForgetPwd();
            }
        });

        llLogin = (LinearLayout) findViewById(R.id.llLogin);

        llLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so each press validates the current text.
                EditText etName = (EditText) findViewById(R.id.etName);
                etName.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                EditText etPassword = (EditText) findViewById(R.id.etPassword);

                //从EditText控件中获取用户名和密码
                username = etName.getText().toString();
                password = etPassword.getText().toString();
                // Whitespace-only input counts as empty, for example "   " trims to "".
                if(username==null||username.trim().equals("")){//当输入的用户名为空时提示错误
                    etName.setError(getResources().getString(R.string.app_login_username_missed));
                    return;
                }else{
                    // 用户名必须是邮箱格式
                    Pattern pt = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                    Matcher mc = pt.matcher(username);
                    if (!mc.matches()) {// mc.matches()是查询输入的用户名与模式是否匹配
                        etName.setError(getResources().getString(R.string.app_login_username_format_invalid));
                        return;
                    }
                }
                if(password==null||password.trim().equals("")){//当输入的密码为空时提示错误
                    // The message is filled with 6 and 16 as length bounds, while this check
                    // rejects only empty or whitespace-only passwords.
                    etPassword.setError(String.format(getResources().getString(R.string.app_login_password_len_invalid),6,16));
                    return;
                }
                // Set before the thread starts, so a back press during the request takes the
                // cancel path in resetLoginState.
                logining = true;
                loginThread = new Thread(runnable);
                loginThread.start();

                // The handler's finally block later hides and dismisses this dialog.
                operatingDialog = new LoadingDialog(LoginActivity.this);
                operatingDialog.setTips(getResources().getString(R.string.action_login_progress));
                operatingDialog.setCanceledOnTouchOutside(false);  //设置点击屏幕Dialog不消失
                operatingDialog.show();
            }
        });
    }

    private void initGuide() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = getSharedPreferences(SHAREDPREFERENCES_NAME, 0);
        boolean isFirstRun = sp.getBoolean("isFirstGuide", true);
        if (isFirstRun) {
            if (isSupportGuide()) {
                Intent intent = new Intent(this, PermissionGuideActivity.class);
                startActivity(intent);
            }
        }
        // The flag is cleared on every launch, whether or not the guide was shown, so the guide
        // can open only on the first start.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirstGuide", false);
        editor.commit();
    }

    private boolean isSupportGuide() {
        // Lower-casing and equalsIgnoreCase both make the match case-insensitive, so any
        // capitalisation of a listed maker matches.
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        if (manufacturer.equalsIgnoreCase("huawei") || //华为
                manufacturer.equalsIgnoreCase("samsung") || //三星
                manufacturer.equalsIgnoreCase("xiaomi") || //小米
                manufacturer.equalsIgnoreCase("oppo") || //OPPO
                manufacturer.equalsIgnoreCase("vivo") || //vivo
                manufacturer.equalsIgnoreCase("meizu")) { //魅族
            return true;
        } else {
            // For makers not in the list, no guide is shown and these four guide flags are stored
            // as the string "true".
            IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_BOOTCOMPLETED_ENABLE", String.valueOf(true));
            IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_TRUST_ENABLE", String.valueOf(true));
            IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_PROTECETED_ENABLE", String.valueOf(true));
            IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "GUIDE_TYPE_BACKGROUNDPROCESS_ENABLE", String.valueOf(true));
            return false;
        }
    }

    private void forwardToMain() {
        Intent intent = new Intent(this, PremierMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void forwardToForgetPwd() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void initDb() {
        // Opens "ibraceletplus.db" at schema version 2; a null factory uses the default cursor
        // factory.
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, "ibraceletplus.db", null, 2);
    }

    /**
     * Runs on loginThread and blocks on network I/O. It returns the raw response body, or "" when
     * any exception is caught.
     */
    private String login(String username, String password) {

        HttpPost httpPost = new HttpPost("https://api.example:8081/ronaldo-member");

        JSONObject req = new JSONObject();
        try {
            req.put("action_cmd", "login");
            // seq_id is the current epoch time in milliseconds, as a string.
            req.put("seq_id", String.valueOf(System.currentTimeMillis()));
            req.put("version", SysUtils.getApiVersion());
            req.put("source", "origin");
            JSONObject body = new JSONObject();
            body.put("username", URLEncoder.encode(username, "utf-8"));
            // The value from SysUtils.calcPasswordMd5 is sent in place of the typed password.
            body.put("pwd", SysUtils.calcPasswordMd5(password));
            body.put("vid", SysUtils.getVID());
            body.put("phone_id", SysUtils.getPhoneId(LoginActivity.this));
            body.put("phone_name", SysUtils.getPhoneName());
            body.put("phone_os", SysUtils.getPhoneOS(LoginActivity.this));
            body.put("app_version", SysUtils.getAppVersion(LoginActivity.this));
            body.put("phone_type", Build.MODEL);
            Locale locale = LoginActivity.this.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM country ISO code is upper-cased, for example "de" becomes "DE".
            String country = telephonyManager.getSimCountryIso();
            country = country.toUpperCase();
            body.put("nation_code", SysUtils.get_nation_code(LoginActivity.this));
            body.put("nation", country);
            body.put("app_lang", URLEncoder.encode(getResources().getString(R.string.app_lang), "utf-8"));
            body.put("sys_lang", language);
            BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
            String deviceName = "";
            // A device name is sent only when a device address is stored; otherwise an empty name
            // is encoded.
            if (bleDeviceItem.getBleDeviceAddress() != null) {
                deviceName = bleDeviceItem.getBleDeviceName();
            }
            body.put("device_name", Uri.encode(deviceName, "utf-8"));
            req.put("body", body);
            StringEntity entity = new StringEntity(req.toString());

            httpPost.setEntity(entity);


            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // The whole response entity is read into a string, and this string is what the handler
            // parses.
            String result = EntityUtils.toString(httpResponse.getEntity());
            return result;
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

        // Reached after any caught exception. The handler then gets "", new JSONObject("") throws
        // JSONException, and the timeout toast is shown.
        return "";
    }

    /**
     * Built during instance initialisation on the main thread, so handleMessage runs on the main
     * looper, where toasts, dialogs and navigation are allowed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            String result = data.getString("result");
            // the response carries the session token, so its content is not logged
            Log.i(TAG, "result received");
            try {
                JSONObject resultObj = new JSONObject(result);
                // error_code is expected as a JSON string, for example "200" becomes 200. A
                // numeric value throws ClassCastException, which the generic catch handles with no
                // toast.
                int errorCode = Integer.valueOf((String) resultObj.get("error_code"));
                Log.w(TAG, "ble login result : " + errorCode);
                switch (errorCode) {
                    case 200:
                        // The body's tid is stored as the passport next to the username used for
                        // this request.
                        String passport = (String) resultObj.getJSONObject("body").get("tid");
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "username", username);
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "passport", passport);

                        Toast.makeText(LoginActivity.this, R.string.app_login_success, Toast.LENGTH_LONG).show();
                        forwardToMain();
                        break;
                    // These codes show the same message as the default case.
                    case 41001:
                    case 41002:
                    case 41003:
                        if (!resultObj.getJSONObject("body").isNull("activate_flag")) {
                            int activateFlag = (Integer) resultObj.getJSONObject("body").get("activate_flag");
                        }
                        Toast.makeText(LoginActivity.this, R.string.app_login_error_499, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(LoginActivity.this, R.string.app_login_error_499, Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, R.string.app_network_error_timeout, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs for every outcome, so the state is reset and the dialog
                // closed even when parsing fails.
                logining = false;
                loginThread = null;
                operatingDialog.hide();
                operatingDialog.dismiss();
            }

            return true;
        }
    });

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String result = login(username, password);

            // The response travels in a Bundle under "result", the key handleMessage reads.
            // Sending it through handler moves the work back to the main thread.
            Message msg = new Message();
            Bundle data = new Bundle();

            data.putString("result", result);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Login state is reset before super.onKeyDown, so the default key handling still runs
        // afterwards.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            resetLoginState();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void resetLoginState() {
        // While a login is running, back interrupts the worker and closes the dialog; otherwise it
        // finishes the activity.
        if (logining) {
            logining = false;
            loginThread.interrupt();
            loginThread = null;
            operatingDialog.hide();
            operatingDialog.dismiss();
        } else {
            finish();
        }
    }
}
