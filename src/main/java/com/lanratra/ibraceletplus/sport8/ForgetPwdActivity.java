/*
 * Lets a user request password recovery for an email-style username, then returns to the login
 * screen on success. A click validates the text field, starts a background thread that posts a
 * JSON request to the member API, and shows a loading dialog. The thread hands the raw response
 * body to a Handler on the main thread. That Handler parses error_code, stores the username in the
 * running-data table when the code is 200, and in every case clears the operating state and the
 * dialog. The back key cancels a running request, or goes back to login when none is running.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ForgetPwdActivity extends Activity {
    private IBraceletplusSQLiteHelper iBraceletplusHelper;
    protected String username;
    private LinearLayout llForgetPwd;
    private String TAG = "Register activity";

    /**
     * True from the click that starts a request until the handler's finally block or a back-key
     * cancel; resetLoginState uses it to choose between cancelling and leaving.
     */
    private boolean operating = false;
    protected LoadingDialog operatingDialog;
    protected Thread operateThread = null;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and the dialog.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            Log.i(TAG, "result:" + result);
            try {
                // An empty result, which forgetPwd returns on any failure, makes this throw
                // JSONException and show the error toast.
                JSONObject jObject = new JSONObject(result);
                // error_code is read as a JSON string and parsed, so "200" becomes 200; any other
                // code counts as failure.
                int error_code = Integer.valueOf((String) jObject.get("error_code"));
                Log.w(TAG, "ble forget password result : " + error_code);
                if (error_code != 200) {
                    Toast.makeText(ForgetPwdActivity.this, R.string
                            .app_getback_pwd_error, Toast.LENGTH_LONG).show();
                } else {
                    // Store username
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                            "username", username);
                    Toast.makeText(ForgetPwdActivity.this, R.string
                            .app_getback_pwd_success, Toast.LENGTH_LONG).show();
                    backToLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ForgetPwdActivity.this, R.string
                        .app_getback_pwd_error, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every outcome, so a new request can start and the dialog is closed.
                operating = false;
                operateThread = null;
                operatingDialog.hide();
                operatingDialog.dismiss();
            }
            return true;
        }
    });

    Runnable operateRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs off the main thread because forgetPwd blocks on network I/O; the result goes
            // back through a Message bundle under the key "result".
            String result = forgetPwd(username);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", result);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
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

        llForgetPwd = (LinearLayout) findViewById(R.id.llForgetPwd);
        llForgetPwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText eTUsname = (EditText) ForgetPwdActivity.this.findViewById(R.id.etName);
                eTUsname.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                username = eTUsname.getText().toString();
                // Rejects empty or whitespace-only input before the format check.
                if (username == null || username.trim().equals("")) {
                    eTUsname.setError(getResources().getString(R.string.app_login_username_missed));
                    return;
                }

                Pattern p = Pattern.compile
                        ("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|" +
                                "(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                Matcher m = p.matcher(username);
                if(!m.matches()){
                    eTUsname.setError(getResources().getString(R.string
                            .app_login_username_format_invalid));
                    return;
                }

                operating = true;
                operateThread = new Thread(operateRunnable);
                operateThread.start();
                // The dialog is created after the thread starts but still exists before
                // handleMessage runs, because the posted message cannot be processed until this
                // click callback returns on the main thread.
                operatingDialog = new LoadingDialog(ForgetPwdActivity.this);
                operatingDialog.setTips(getResources().getString(R.string
                        .action_getback_pwd_progress));
                operatingDialog.setCanceledOnTouchOutside(false);
                operatingDialog.show();

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // super.onKeyDown is still called afterwards for the back key.
            resetLoginState();
        }
        return super.onKeyDown(keyCode, event);
    }

    //返回到登陆页面
    private void resetLoginState() {

        if (operating) {
            operating = false;
            // interrupt only sets the thread's interrupt flag; a message the thread has already
            // posted is still handled by the handler.
            operateThread.interrupt();
            operateThread = null;
            operatingDialog.hide();
            operatingDialog.dismiss();
        } else {
            backToLogin();
        }
    }

    private void backToLogin() {
        // Returns to LoginActivity, clearing activities above it, then finishes this screen.
        Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ForgetPwdActivity.this.startActivity(intent);
        ForgetPwdActivity.this.finish();
    }

    private void initDb() {
        // Opens the same database file and version that EnterSleepingActivity uses.
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this,
                "ibraceletplus.db", null, 2);
    }

    /**
     * Any exception leaves result as the empty string, which the handler treats as an error.
     */
    private String forgetPwd(String username) {
        String result = "";
        HttpPost httpPost = new HttpPost("https://api.bracelet.example:8081/member");
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("action_cmd", "getback_password");
            // seq_id is the current time in milliseconds, as text.
            jsObject.put("seq_id", String.valueOf(System.currentTimeMillis()));
            jsObject.put("version", SysUtils.getApiVersion());
            jsObject.put("source", "origin");

            JSONObject params = new JSONObject();
            // Username and language are URL-encoded as UTF-8 inside the JSON body, so non-ASCII
            // characters become %XX escapes.
            params.put("username", URLEncoder.encode(username, "utf-8"));
            params.put("vid", SysUtils.getVID());
            params.put("lang", URLEncoder.encode(getResources().getString(R.string
                    .app_lang), "utf-8"));
            jsObject.put("body", params);

            Log.w(TAG, "ble forget password request : " + jsObject.toString());
            StringEntity se;
            se = new StringEntity(jsObject.toString());
            httpPost.setEntity(se);
            HttpClient httpClient = new DefaultHttpClient();
            // Blocking call. The body is returned whatever the HTTP status, and the handler judges
            // success only from error_code.
            HttpResponse response = httpClient.execute(httpPost);
            String strResult = EntityUtils.toString(response.getEntity());
            result = strResult;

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
        return result;
    }

}
