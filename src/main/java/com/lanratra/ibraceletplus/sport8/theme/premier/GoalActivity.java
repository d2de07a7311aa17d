/*
 * Shows and edits four activity goals (steps, calories, sleep length and distance), reading each
 * from the running-data store with IBraceletplusSQLiteHelper.getRunningData and writing it back
 * with addRunningData under a string key. Steps and calories are picked from a WheelView list
 * built from the base, max and delta fields, and sleep from hour and minute NumberPickers, each
 * inside an AlertDialog whose OK button saves the value and refreshes its label. Distance is typed
 * into an EditText shown in km or miles according to the stored "DistanceUnit" setting, and is
 * saved in meters. onCreate wraps initDistance in bInit so the initial text does not trigger a
 * save. init then shows the current BLE state and registers a broadcast receiver, which onDestroy
 * unregisters.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.wangjie.wheelview.WheelView;

import java.math.BigDecimal;
import java.util.Arrays;

public class GoalActivity extends BleFragmentActivity {
    private String TAG = "GoalActivity";
    /**
     * True only while onCreate runs initDistance, so the TextWatcher skips updateDistance when the
     * stored distance is first written into the field.
     */
    private boolean bInit = false;
    private TextView tvConnectState;
    /**
     * Step wheel range: from 2000 to 50000 in steps of 100, which gives (50000 - 2000) / 100 + 1 =
     * 481 entries.
     */
    int baseGoalStep = 2000;
    int maxGoalStep = 50 * 1000;
    int goalStepDelta = 100;
    /**
     * Calorie wheel range: from 50 to 730 in steps of 10, which gives (730 - 50) / 10 + 1 = 69
     * entries.
     */
    int baseGoalCalories = 50;
    int maxGoalCalories = 730;
    int goalCaloriesDelta = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        bStopService = false;

        setContentView(R.layout.fragment_goal_setting_premier);

        LinearLayout llMenu = (LinearLayout) findViewById(R.id.llMenu);
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout llStep = (LinearLayout) findViewById(R.id.llStep);
        final TextView tvStep = (TextView)findViewById(R.id.tvStep);
        // If no step goal is stored yet, the label and later the wheel start at 4000.
        String step = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"goal_step",String.valueOf(4000));
        tvStep.setText(step);
        llStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The + 1 keeps both ends of the range, so with the default fields the list runs
                // from "2000" to "50000" with 481 items.
                int count = (maxGoalStep - baseGoalStep)/goalStepDelta + 1;
                String[] items = new String[count];


                for(int i=0; i<count; i++)
                {
                    items[i] = String.valueOf(baseGoalStep + i * goalStepDelta);

                }

                // The stored value is read again on each click, not taken from tvStep, so the
                // wheel opens on the last saved goal.
                String oldGoalStep = IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,"goal_step",String.valueOf(4000));
                int nOldGoalStep = Integer.valueOf(oldGoalStep);

                LayoutInflater inflater=(LayoutInflater)view.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View wheel = inflater.inflate(R.layout.wheel_view, null);

                final WheelView wheelView = (WheelView)wheel.findViewById(R.id.wheel_view_wv);
                wheelView.setItems(Arrays.asList(items));
                // Maps the saved value back to a wheel index as (value - base) / delta; for
                // example 4000 gives (4000 - 2000) / 100 = 20. Values off the 100 grid are
                // truncated down by the integer division.
                wheelView.setSeletion((nOldGoalStep-baseGoalStep)/goalStepDelta);
                wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }

                });

                new AlertDialog.Builder(GoalActivity.this)
                        .setView(wheel)
                        .setTitle(
                                getResources().getString(
                                        R.string.goal_step_title))
                        .setPositiveButton(
                                getResources().getString(
                                        R.string.action_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {

                                        // This is the inverse of the index mapping: index 20 gives
                                        // 20 * 100 + 2000 = 4000. Nothing is written when the
                                        // dialog is cancelled.
                                        int newGoalStep = (wheelView.getSeletedIndex() * goalStepDelta + baseGoalStep);
                                        tvStep.setText(String.valueOf(newGoalStep));

                                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "goal_step",String.valueOf(newGoalStep));

                                    }
                                })
                        .setNegativeButton(
                                getResources().getString(
                                        R.string.action_cancel),
                                null).show();
            }
        });

        // bInit must be true while initDistance sets the field text, otherwise the TextWatcher
        // would call updateDistance and save the displayed text as a new goal. It is cleared right
        // after so later edits are saved.
        bInit = true;
        initDistance();
        bInit = false;

        LinearLayout llCalorie = (LinearLayout) findViewById(R.id.llCalorie);
        final TextView tvCalorie = (TextView)findViewById(R.id.tvCalorie);
        // If no calorie goal is stored yet, the default is 300.
        String calroie = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"goal_calorie",String.valueOf(300));
        tvCalorie.setText(calroie);
        llCalorie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String oldGoalCalorie = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"goal_calorie",String.valueOf(300));
                int nOldGoalCalorie = Integer.valueOf(oldGoalCalorie);

                // With the default fields this gives 69 items, from "50" to "730".
                int count = (maxGoalCalories - baseGoalCalories)/goalCaloriesDelta + 1;
                String[] items = new String[count];

                for(int i=0; i<count; i++)
                {
                    items[i] = String.valueOf(baseGoalCalories + i * goalCaloriesDelta);
                }

                LayoutInflater inflater=(LayoutInflater)view.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View wheel = inflater.inflate(R.layout.wheel_view, null);

                final WheelView wheelView = (WheelView)wheel.findViewById(R.id.wheel_view_wv);
                wheelView.setItems(Arrays.asList(items));
                // For example a saved 300 selects index (300 - 50) / 10 = 25.
                wheelView.setSeletion((nOldGoalCalorie-baseGoalCalories)/goalCaloriesDelta);
                wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }

                });

                new AlertDialog.Builder(GoalActivity.this)
                        .setView(wheel)
                        .setTitle(R.string.goal_calorie_title)
                        .setPositiveButton(
                                R.string.action_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {

                                        // Index 25 gives 25 * 10 + 50 = 300, so a goal saved here
                                        // always lies on the 10-calorie grid.
                                        int newGoalCalorie = wheelView.getSeletedIndex() * goalCaloriesDelta + baseGoalCalories;
                                        tvCalorie.setText(String.valueOf(newGoalCalorie));

                                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "goal_calorie",String.valueOf(newGoalCalorie));

                                    }
                                })
                        .setNegativeButton(R.string.action_cancel, null)
                        .show();
            }
        });

        LinearLayout llSleep = (LinearLayout) findViewById(R.id.llSleep);
        final TextView tvSleep = (TextView)findViewById(R.id.tvSleep);
        // The sleep goal is stored as total minutes, with 480 as the default. Division and
        // remainder by 60 split it into hours and minutes, so 480 shows as 8 hours 0 minutes.
        String sleep = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"goal_sleep",String.valueOf(480));
        int nHour = Integer.valueOf(sleep) / 60;
        int nMin = Integer.valueOf(sleep) % 60;

        tvSleep.setText(nHour+getResources().getString(R.string.sleep_hour)+nMin+getResources().getString(R.string.sleep_min));
        llSleep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LayoutInflater inflater=(LayoutInflater)view.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View wheel = inflater.inflate(R.layout.set_time, null);

                final NumberPicker set_hour = (NumberPicker) wheel.findViewById(R.id.set_hour);
                final NumberPicker set_min = (NumberPicker) wheel.findViewById(R.id.set_min);
                String oldGoalSleep = IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,"goal_sleep",String.valueOf(480));
                int nHour = Integer.valueOf(oldGoalSleep) / 60;
                int nMin = Integer.valueOf(oldGoalSleep) % 60;

                // The hour picker allows 1 to 24, so a saved goal under one hour cannot be shown
                // as it is.
                set_hour.setMaxValue(24);
                set_hour.setMinValue(1);
                set_min.setMinValue(0);
                set_min.setMaxValue(59);

                set_hour.setValue(nHour);
                set_min.setValue(nMin);
                // At 24 hours the minute range is pinned to 0, which caps the goal at 24 * 60 =
                // 1440 minutes.
                if(nHour == 24)
                {
                    set_min.setMinValue(0);
                    set_min.setMaxValue(0);
                }

                // Blocking descendant focus keeps the pickers' inner text fields from taking
                // keyboard focus, so values change only by scrolling.
                set_hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                set_min.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                set_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker,
                                              int oldVal, int newVal) {
                        // This applies the same 24-hour rule while the user scrolls: moving to 24
                        // locks minutes at 0, and moving away restores 0 to 59.
                        if(newVal == 24){
                            set_min.setMinValue(0);
                            set_min.setMaxValue(0);
                        }else{
                            set_min.setMinValue(0);
                            set_min.setMaxValue(59);
                        }
                    }
                });

                new AlertDialog.Builder(GoalActivity.this)
                        .setView(wheel)
                        .setTitle(R.string.goal_sleep_title)
                        .setPositiveButton(R.string.action_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        int hour = set_hour.getValue();
                                        int min = set_min.getValue();
                                        // The picked time goes back into total minutes; for
                                        // example 7 h 30 min gives 7 * 60 + 30 = 450.
                                        String goalSleep = String.valueOf(hour * 60 + min);

                                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "goal_sleep",String.valueOf(goalSleep));
                                        tvSleep.setText(hour+getResources().getString(R.string.sleep_hour)+min+getResources().getString(R.string.sleep_min));
                                    }
                                }).setNegativeButton(R.string.action_cancel, null).show();
            }
        });
        // init runs after the layout is set, because it looks up tvConnectState and needs it
        // before onNotifyBleState writes to it.
        init();
    }

    private void init()
    {
        tvConnectState = (TextView)findViewById(R.id.tvConnectState);

        // Shows the last stored connection state right away; with nothing stored, "0" gives the
        // disconnected text.
        String strBleData = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"cur_ble_state",String.valueOf(0));
        int nBleState = Integer.valueOf(strBleData);
        onNotifyBleState(nBleState);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("8SPORT.BLESTATECHANGED_BROADCAST");
        // The receiver registered here is released in onDestroy, so the two calls stay paired over
        // the activity's life.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);

        super.onDestroy();
    }

    /* Updates the connection state text on BLE state broadcasts */
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the state-change action is handled, and it is the only action added to the
            // filter in init.
            if(intent.getAction().equals("8SPORT.BLESTATECHANGED_BROADCAST")){
                // A broadcast without a "state" extra falls back to 0, which shows as
                // disconnected.
                int nState = intent.getIntExtra("state", 0);
                onNotifyBleState(nState);
            }
        }
    };

    public void onNotifyBleState(int nState){
        String strState = "";
        Resources res = getResources();
        // The disconnected text is set before the switch, so any code outside 0 to 5 also shows
        // disconnected.
        strState = res.getString(R.string.state_disconnected);
        switch(nState)
        {
            case 0:	//GATT_CONNSTATE_DISCONNECTED:
                strState = res.getString(R.string.state_disconnected);
                break;
            case 1: //GATT_CONNSTATE_CONNECTING:
                strState = res.getString(R.string.state_connecting);
                break;
            case 2: //GATT_CONNSTATE_CONNECTED:
                strState = res.getString(R.string.state_connected);
                break;
            case 3: //GATT_CONNSTATE_CONNECTION_COMPLETED:
                strState = res.getString(R.string.state_connected_completed);
                break;
            case 4: //GATT_CONNSTATE_CONNECTION_FAILED:
                strState = res.getString(R.string.state_connected_failed);
                break;
            case 5: //GATT_SENDDATA_FAILED:
                strState = res.getString(R.string.state_send_data_failed);
                break;
        }
        tvConnectState.setText(strState);
    }

    private void initDistance(){
        final EditText tvDistance = (EditText)findViewById(R.id.tvDistance);
        tvDistance.clearFocus();

        // The distance goal is stored in meters, with 2000 as the default.
        String distance = IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,"goal_distance",String.valueOf(2000));
        // The unit setting is 0 for km and 1 for miles. For any other value neither case runs and
        // the field keeps its layout text.
        int nUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "DistanceUnit","0"));
        switch(nUnit)
        {
            case 0: //km
            {
                String strUnit = getResources().getString(R.string.distance_unit_km);
                // Meters are divided by 1000 and rounded half-up to two decimals through
                // BigDecimal. For example 2000 gives 2.0 and shows as "2.0" followed by the km
                // unit string.
                double dKm = Float.valueOf(distance)/1000.0f;
                BigDecimal bd = new BigDecimal(dKm);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                dKm = bd.doubleValue();
                tvDistance.setText(String.format("%1$s %2$s", String.valueOf(dKm), strUnit));
            }
            break;
            case 1:	//mile
            {
                String strUnit = getResources().getString(R.string.distance_unit_mile);
                // Meters go to km and then to miles through CommonAttributes.KM2MILE, and are
                // rounded to two decimals the same way as the km case.
                double dMile = Float.valueOf(distance) * CommonAttributes.KM2MILE / 1000.0f;
                BigDecimal bd = new BigDecimal(dMile);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                dMile = bd.doubleValue();
                tvDistance.setText(String.format("%1$s %2$s", String.valueOf(dMile), strUnit));
            }
            break;
        }

        // After init, every change to the text, whether typed or set in code, calls
        // updateDistance, which parses the field and stores it.
        tvDistance.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(bInit == false)
                    updateDistance();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        tvDistance.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the keyboard is requested and the unit suffix is removed, leaving only
                // the number to edit, with the cursor placed at its end.
                if(hasFocus == true)
                {
                    InputMethodManager imm = (InputMethodManager) GoalActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    String strUnit = "";
                    int nUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "DistanceUnit","0"));
                    switch(nUnit)
                    {
                        case 0: //km
                            strUnit = getResources().getString(R.string.distance_unit_km);
                            break;
                        case 1:	//mile
                            strUnit = getResources().getString(R.string.distance_unit_mile);
                            break;
                    }
                    // The display form is "value unit", so the first token split on a space is the
                    // numeric part.
                    String[] distance = tvDistance.getText().toString().split(" ");
                    tvDistance.setText(distance[0]);
                    tvDistance.setSelection(tvDistance.getText().length());
                }
                else
                {
                    // On focus loss the entry is saved and shown again with its unit. That setText
                    // triggers the TextWatcher, which saves the same value once more.
                    String newDistance = updateDistance();
                    tvDistance.setText(newDistance);
                }
            }

        });
    }

    /* Stores the entered distance in meters and returns the entered value with its unit */
    private String updateDistance(){
        EditText tvDistance = (EditText)findViewById(R.id.tvDistance);
        String strUnit = "";
        // strValue stays "0" only if the unit setting matches neither case, and then no goal is
        // written.
        String strValue = "0";

        // Only the first space-separated token is parsed, so text typed after a space is ignored.
        String[] distance = tvDistance.getText().toString().split(" ");
        int nUnit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "DistanceUnit","0"));
        switch(nUnit)
        {
            case 0: //km
            {
                strUnit = getResources().getString(R.string.distance_unit_km);
                String strMeter;
                try
                {
                    strValue = distance[0];
                    // A dot after the first character selects float parsing, so "2.5" gives 2500
                    // meters and "3" gives 3000. A leading dot such as ".5" goes to
                    // Integer.valueOf, fails, and lands in the catch.
                    if(strValue.indexOf(".") > 0)
                        strMeter = String.valueOf((int)(Float.valueOf(strValue)*1000.0f));
                    else
                        strMeter = String.valueOf(Integer.valueOf(strValue)*1000);
                }
                catch(Exception ex)
                {
                    // Input that does not parse, such as an empty field while typing, becomes 0
                    // and is then replaced by the default.
                    strMeter = "0";
                }
                // A zero result, whether typed or from a parse failure, is stored as the
                // 2000-meter default, so the saved goal is never 0.
                if(Integer.valueOf(strMeter) == 0)
                    strMeter = String.valueOf(2000);
                IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_distance",strMeter);

            }
            break;
            case 1:	//mile
            {
                strUnit = getResources().getString(R.string.distance_unit_mile);
                String strMeter;
                try
                {
                    strValue = distance[0];
                    float nValue = 0;
                    if(strValue.indexOf(".") > 0)
                        nValue = Float.valueOf(strValue);
                    else
                        nValue = Integer.valueOf(strValue);

                    // Miles are turned into km, rounded half-up to two decimals and then truncated
                    // to whole meters. This matches the two-decimal display, so showing the value
                    // and saving it again gives the same stored number.
                    float dKm = nValue / CommonAttributes.KM2MILE;
                    BigDecimal bd = new BigDecimal(dKm);
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                    double dRoundedKm = bd.doubleValue();
                    strMeter = String.valueOf((int)(dRoundedKm*1000.0));
                }
                catch(Exception ex)
                {
                    strMeter = "0";
                }
                // As in the km case, zero or unparseable input falls back to the 2000-meter
                // default.
                if(Integer.valueOf(strMeter) == 0)
                    strMeter = String.valueOf(2000);
                IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_distance",strMeter);
            }
            break;
        }
        // The returned text uses the token as the user typed it, not the stored meters. So "2.50"
        // returns "2.50 km" even though 2500 is saved, and "0" returns "0 km" while 2000 is saved.
        String newDistance = String.format("%1$s %2$s", strValue, strUnit);
        return newDistance;
    }
}
