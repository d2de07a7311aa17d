/*
 * Builds a settings screen of on/off rows for a paired band and keeps a connection-state label up
 * to date. Each switch row reads a string flag from IBraceletplusSQLiteHelper running data, using
 * its own default, and writes the new value back on every toggle, so the stored flag is the
 * lasting state, not the view. Which extra rows appear depends on the device name returned by
 * SysUtils.isNewmineBackNewDeviceName. FunctionSettingClickListener maps row positions to detail
 * screens, so row order and click indices must change together. The state label is set once from
 * stored running data in init, then updated by a broadcast receiver that onDestroy unregisters.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import java.util.HashMap;

import me.imid.view.SwitchButton;

/**
 * iBraceletplusHelper and bStopService, used below, come from BleFragmentActivity, not from this
 * class.
 */
public class MoreSettingActivity extends BleFragmentActivity {
    /**
     * Log tag used by init and by the notification-listener check.
     */
    private String TAG = "MoreSettingActivity";

    /**
     * Static, so every instance shares it and each init refills it with the same entries. Keys are
     * names as returned by SysUtils.getDeviceKeyName; values are flags, and getProjectCodeTypeOta
     * reads a name missing from the map as 0.
     */
    public static HashMap<String, Integer> projectCodeTypeOtaMap 
        = new HashMap<String,Integer>();

    /**
     * Read by the auto-sleep row click at position 8. "power watch" is the only listed name mapped
     * to 0, so a lookup for it returns 0 and the not-supported dialog is shown there.
     */
    public static HashMap<String, Integer> projectCodeTypeSleepPreferenceMap 
        = new HashMap<String,Integer>();        //type = 0 no sleep preference function, type = 1  has sleep preference function

    /**
     * Every listed name maps to 1, so the calendar click's reminder check only turns away names
     * that are missing from this map.
     */
    public static HashMap<String, Integer> projectCodeTypeReminderMap        //type = 1 reminder supported, type = 0 reminder not supported
        = new HashMap<String,Integer>();

    /**
     * Shows the text chosen by onNotifyBleState.
     */
    private TextView tvConnectState;
    /**
     * Reassigned for each no-icon row that createList builds after the alarm row, and each of
     * those is cleared to an empty string, so after a build it holds the tvData view of the last
     * such row.
     */
    private TextView tvData;

    /**
     * Kept as fields so the cancel path of showConfirmDialog can uncheck them; they stay null
     * unless createList built the social rows.
     */
    private View cbMobileQQNotify;
    private View cbWeChatNotify;

    /**
     * Set only when createList builds the social rows.
     */
    private View cbFbNotify;
    private View cbTwitterNotify;
    private View cbSkypeNotify;
    private View cbLineNotify;
    private View cbWhatsappNotify;

    /**
     * Table that createList clears and refills; its click listener receives the tapped row's
     * position.
     */
    private UITableView functionSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since Android only accepts window features requested
        // before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        bStopService = false;
        setContentView(R.layout.activity_moresetting);

        // The menu area works as a back button: tapping it only finishes this activity.
        LinearLayout llMenu = (LinearLayout) findViewById(R.id.llMenu);
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // init finds views, fills the static maps, builds the rows and registers the receiver, so
        // all of this happens once per creation.
        init();
    }


    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in init; init runs once per onCreate, so the
        // receiver is removed here once before the base class tears down.
        unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    private void init()
    {
        Log.i(TAG, "init");

        // Must be found before onNotifyBleState runs at the end of init, because that method
        // writes into it.
        tvConnectState = (TextView) findViewById(R.id.tvConnectState);

        // Filling the maps here, before any row can be tapped, lets the calendar and auto-sleep
        // click branches look names up. Repeated puts on the static maps just overwrite the same
        // keys.
        initProjectCodeTypeOtaMap();
        initProjectCodeTypeSleepPreferenceMap();
        initProjectCodeTypeReminderMap();

         // function setting
        functionSetting = (UITableView) findViewById(R.id.function_setting);

        // Needs functionSetting assigned first, because createList clears and fills it.
        createList();

        // Seeds the label from the last stored state, so it is correct before any broadcast
        // arrives. "0" (disconnected) is passed as the default, and stored text that is not a
        // number makes Integer.valueOf throw NumberFormatException.
        int preState = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(PremierMainActivity.iBraceletplusHelper,"cur_ble_state",String.valueOf(0)));
        onNotifyBleState(preState);

        IntentFilter intentFilter = new IntentFilter();
        // Registering only after the label is seeded means a later broadcast overwrites the stored
        // state, and the stored state cannot overwrite a newer broadcast.
        intentFilter.addAction("8SPORT.BLESTATECHANGED_BROADCAST");
        registerReceiver(this.receiver, intentFilter);
    }

    /**
     * Forwards each state-change broadcast to onNotifyBleState on the activity.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("8SPORT.BLESTATECHANGED_BROADCAST")) {
                // A broadcast with no "state" extra reads as 0, so the label shows disconnected.
                int newstate = intent.getIntExtra("state", 0);
                onNotifyBleState(newstate);
            }
        }
    };

    /**
     * Maps a numeric state to a label string. Values 0 to 5 each pick their own string; any other
     * value keeps the disconnected text set before the switch. For example, 3 shows
     * state_connected_completed and 9 shows state_disconnected.
     */
    public void onNotifyBleState(int newstate)
    {
        Resources res = getResources();
        String state = res.getString(R.string.state_disconnected);

        switch(newstate)
        {
            case 0:
                state = res.getString(R.string.state_disconnected);
                break;
            case 1:
                state = res.getString(R.string.state_connecting);
                break;
            case 2:
                state = res.getString(R.string.state_connected);
                break;
            case 3:
                state = res.getString(R.string.state_connected_completed);
                break;
            case 4:
                state = res.getString(R.string.state_connected_failed);
                break;
            case 5:
                state = res.getString(R.string.state_send_data_failed);
                break;
        }
        tvConnectState.setText(state);

    }

    /**
     * The keys are fixed, so repeated calls leave the same six entries with the same values.
     */
    private void initProjectCodeTypeOtaMap()
    {
        projectCodeTypeOtaMap.put("power watch", 0);
        projectCodeTypeOtaMap.put("power watch+", 1);
        projectCodeTypeOtaMap.put("power watch2", 1);
        projectCodeTypeOtaMap.put("PL-3330", 1);
        projectCodeTypeOtaMap.put("Smart Watch", 1);
        projectCodeTypeOtaMap.put("TOUCHGO2.5", 1);
    }

    /**
     * Normalises the raw name through SysUtils.getDeviceKeyName before the lookup. Checking
     * containsKey first means a missing name returns 0 instead of unboxing a null Integer, which
     * would throw. For example, a key name of "power watch+" returns 1 and an unlisted name
     * returns 0.
     */
    protected int getProjectCodeTypeOta(String deviceversion)
    {
        String realresultname = SysUtils.getDeviceKeyName(deviceversion);

        int result = 0;
        if(projectCodeTypeOtaMap.containsKey(realresultname))
        {
            result = projectCodeTypeOtaMap.get(realresultname);
        }

        return result;
    }

    /**
     * "power watch" is the only entry here with 0; the other five names get 1.
     */
    private void initProjectCodeTypeSleepPreferenceMap()
    {
        projectCodeTypeSleepPreferenceMap.put("power watch", 0);
        projectCodeTypeSleepPreferenceMap.put("power watch+", 1);
        projectCodeTypeSleepPreferenceMap.put("power watch2", 1);
        projectCodeTypeSleepPreferenceMap.put("PL-3330", 1);
        projectCodeTypeSleepPreferenceMap.put("Smart Watch", 1);
        projectCodeTypeSleepPreferenceMap.put("TOUCHGO2.5", 1);
    }

    /**
     * Same lookup pattern as getProjectCodeTypeOta, but against the sleep map; in the auto-sleep
     * click branch only a result of 1 opens the detail screen.
     */
    protected int getProjectCodeTypeSleepPreference(String deviceversion)
    {
        String realresultname = SysUtils.getDeviceKeyName(deviceversion);

        int result = 0;
        if(projectCodeTypeSleepPreferenceMap.containsKey(realresultname))
        {
            result = projectCodeTypeSleepPreferenceMap.get(realresultname);
        }

        return result;
    }

    /**
     * All six names get 1 here.
     */
    private void initProjectCodeTypeReminderMap()
    {
        projectCodeTypeReminderMap.put("power watch", 1);
        projectCodeTypeReminderMap.put("power watch+", 1);
        projectCodeTypeReminderMap.put("power watch2", 1);
        projectCodeTypeReminderMap.put("PL-3330", 1);
        projectCodeTypeReminderMap.put("Smart Watch", 1);
        projectCodeTypeReminderMap.put("TOUCHGO2.5", 1);
    }

    /**
     * Called from the calendar row click; an unknown name returns 0, which leads to the
     * not-supported dialog.
     */
    protected int getProjectCodeTypeReminder(String deviceversion)
    {
        String realresultname = SysUtils.getDeviceKeyName(deviceversion);

        int result = 0;
        if(projectCodeTypeReminderMap.containsKey(realresultname))
        {
            result = projectCodeTypeReminderMap.get(realresultname);
        }

        return result;
    }


    /**
     * Has no body, so an authorisation value passed here has no effect on this screen.
     */
    protected void onNotifyAuthDevice(int device_auth)
    {

    }

    /**
     * Rebuilds the table from an empty state: clear first, then add rows in a fixed order, then
     * commit. The five base rows are always added. The alarm row depends on a
     * SysUtils.isDeviceName match, the sit, calendar, auto-sleep and seven social rows depend on
     * an exact name, and the screen-time row depends on a narrower exact set. Row positions
     * therefore vary by device, and FunctionSettingClickListener relies on them.
     */
    private void createList() {
        functionSetting.clear();
        int preState = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,"cur_ble_state",String.valueOf(0)));
        // Stored device record; its name is combined with the device version later, where
        // deviceversion is resolved.
        BleDeviceItem localBleDevice = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
        String btDeviceName = localBleDevice.getBleDeviceName();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One listener serves every row and tells rows apart only by position.
        FunctionSettingClickListener vListener = new FunctionSettingClickListener();
        functionSetting.setClickListener(vListener);

        // Inflated with a null parent because the row goes to UITableView through a ViewItem
        // rather than being attached here.
        RelativeLayout popupSwitchView = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
        TextView tvFunction = (TextView) popupSwitchView.findViewById(R.id.setting_function_title);
        tvFunction.setText(getString(R.string.setting_notify_base_function_anti_lost));
        View viewSwitch = popupSwitchView.findViewById(R.id.switch_id);
        // The row is still added if no checkable switch is found; only the binding to the stored
        // flag is skipped.
        if (viewSwitch != null && viewSwitch instanceof Checkable) {
            // Anti-lost defaults to off. Boolean.valueOf reads any text other than "true"
            // (ignoring case) as false.
            boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Anti_Lost", String.valueOf(false)));
            ((SwitchButton) viewSwitch).setChecked(enable);
            ((SwitchButton) viewSwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Anti_Lost", String.valueOf(isChecked));
                }
            });
        }
        // Anti-lost is position 0.
        ViewItem viewItem = new ViewItem(popupSwitchView);
        functionSetting.addViewItem(viewItem);

        // The music, camera, call and SMS rows follow the same pattern, default to on, and take
        // positions 1 to 4.
        RelativeLayout popupSwitchViewMusic = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
        TextView tvFunctionMusic = (TextView) popupSwitchViewMusic.findViewById(R.id.setting_function_title);
        tvFunctionMusic.setText(getString(R.string.setting_notify_base_function_remote_control_music));
        View viewSwitchMusic = popupSwitchViewMusic.findViewById(R.id.switch_id);
        if (viewSwitchMusic != null && viewSwitchMusic instanceof Checkable) {
            boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Remote_Control_Music", String.valueOf(true)));
            ((SwitchButton) viewSwitchMusic).setChecked(enable);
            ((SwitchButton) viewSwitchMusic).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Remote_Control_Music", String.valueOf(isChecked));
                }
            });
        }
        ViewItem viewItemMusic = new ViewItem(popupSwitchViewMusic);
        functionSetting.addViewItem(viewItemMusic);

        RelativeLayout popupSwitchViewCamera = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
        TextView tvFunctionCamera = (TextView) popupSwitchViewCamera.findViewById(R.id.setting_function_title);
        tvFunctionCamera.setText(getString(R.string.setting_notify_base_function_remote_control_camera));
        View viewSwitchCamera = popupSwitchViewCamera.findViewById(R.id.switch_id);
        if (viewSwitchCamera != null && viewSwitchCamera instanceof Checkable) {
            boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Remote_Control_Camera", String.valueOf(true)));
            ((SwitchButton) viewSwitchCamera).setChecked(enable);
            ((SwitchButton) viewSwitchCamera).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Remote_Control_Camera", String.valueOf(isChecked));
                }
            });
        }
        ViewItem viewItemCamera = new ViewItem(popupSwitchViewCamera);
        functionSetting.addViewItem(viewItemCamera);

        RelativeLayout popupSwitchViewCall = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
        TextView tvFunctionCall = (TextView) popupSwitchViewCall.findViewById(R.id.setting_function_title);
        tvFunctionCall.setText(getString(R.string.setting_notify_base_function_new_call));
        View viewSwitchCall = popupSwitchViewCall.findViewById(R.id.switch_id);
        if (viewSwitchCall != null && viewSwitchCall instanceof Checkable) {
            // A stored "false" overrides the "true" default, so a call alert turned off stays off
            // on the next build.
            boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_Call", String.valueOf(true)));
            ((SwitchButton) viewSwitchCall).setChecked(enable);
            ((SwitchButton) viewSwitchCall).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Call", String.valueOf(isChecked));
                }
            });
        }
        ViewItem viewItemCall = new ViewItem(popupSwitchViewCall);
        functionSetting.addViewItem(viewItemCall);

        RelativeLayout popupSwitchViewsms = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
        TextView tvFunctionsms = (TextView) popupSwitchViewsms.findViewById(R.id.setting_function_title);
        tvFunctionsms.setText(getString(R.string.setting_notify_base_function_new_sms));
        View viewSwitchsms = popupSwitchViewsms.findViewById(R.id.switch_id);
        if (viewSwitchsms != null && viewSwitchsms instanceof Checkable) {
            boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_Sms", String.valueOf(true)));
            ((SwitchButton) viewSwitchsms).setChecked(enable);
            ((SwitchButton) viewSwitchsms).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Sms", String.valueOf(isChecked));
                }
            });
        }
        ViewItem viewItemsms = new ViewItem(popupSwitchViewsms);
        functionSetting.addViewItem(viewItemsms);

        // Resolves the name used for every later row choice from the stored Bluetooth name and
        // PremierMainActivity.getdeviceVersion(). A null result skips all optional rows and leaves
        // only the five base rows.
        String deviceversion = SysUtils.isNewmineBackNewDeviceName(btDeviceName, PremierMainActivity.getdeviceVersion());
        // This block tests names with SysUtils.isDeviceName, while the next block uses equals. A
        // name accepted here but not equal to one of the later strings gets the alarm row and
        // nothing after it. "power watch" appears only in this list, so it also stops after the
        // alarm row.
        if (deviceversion != null && (SysUtils.isDeviceName(deviceversion, "power watch")
                || SysUtils.isDeviceName(deviceversion, "power watch+")
                || SysUtils.isDeviceName(deviceversion, "power watch2")
                || SysUtils.isDeviceName(deviceversion, "PL-3330")
                || SysUtils.isDeviceName(deviceversion, "Smart Watch")
                || SysUtils.isDeviceName(deviceversion, "TOUCHGO2.5")
                )) {
            // No-icon layout with a tvData text, cleared to empty here; when present, the alarm
            // row is position 5.
            RelativeLayout popupSwitchViewAlarm = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_noicon, null);
            TextView tvFunctionAlarm = (TextView) popupSwitchViewAlarm.findViewById(R.id.setting_function_title);
            tvFunctionAlarm.setText(getString(R.string.setting_notify_alarm_notify));
            TextView tvDataAlarmclock = (TextView) popupSwitchViewAlarm.findViewById(R.id.tvData);
            tvDataAlarmclock.setText("");

            View viewSwitchAlarm = popupSwitchViewAlarm.findViewById(R.id.switch_id);
            if (viewSwitchAlarm != null && viewSwitchAlarm instanceof Checkable) {
                // Alarm reminders default to on.
                boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Notify", String.valueOf(true)));
                ((SwitchButton) viewSwitchAlarm).setChecked(enable);
                ((SwitchButton) viewSwitchAlarm).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Alarm_Notify", String.valueOf(isChecked));
                    }
                });
            }

            ViewItem viewItemAlarm = new ViewItem(popupSwitchViewAlarm);
            functionSetting.addViewItem(viewItemAlarm);
        }

        // Exact-name check for five models. For these, the rows continue as sit-long at 6,
        // calendar at 7, auto-sleep at 8 and the seven social rows at 9 to 15, with screen time
        // possibly at 16.
        if (deviceversion != null && (deviceversion.equals("power watch+")
                || deviceversion.equals("power watch2")
                || deviceversion.equals("PL-3330")
                || deviceversion.equals("Smart Watch")
                || deviceversion.equals("TOUCHGO2.5")
        )) {
            RelativeLayout popupSwitchViewSitalarm = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_noicon, null);
            TextView tvFunctionSitalarm = (TextView) popupSwitchViewSitalarm.findViewById(R.id.setting_function_title);
            tvFunctionSitalarm.setText(getString(R.string.setting_notify_alarm_sit_long));
            // Assigns the shared tvData field, whereas the alarm row uses a local variable.
            tvData = (TextView) popupSwitchViewSitalarm.findViewById(R.id.tvData);
            tvData.setText("");

            View viewSwitchSitalarm = popupSwitchViewSitalarm.findViewById(R.id.switch_id);
            if (viewSwitchSitalarm != null && viewSwitchSitalarm instanceof Checkable) {
                // Sit-long reminders default to off.
                boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Sit_Long", String.valueOf(false)));
                ((SwitchButton) viewSwitchSitalarm).setChecked(enable);
                ((SwitchButton) viewSwitchSitalarm).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Alarm_Sit_Long", String.valueOf(isChecked));
                    }
                });
            }

            ViewItem viewItemSitalarm = new ViewItem(popupSwitchViewSitalarm);
            functionSetting.addViewItem(viewItemSitalarm);

            RelativeLayout popupSwitchViewCalendar = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_noicon, null);
            TextView tvFunctionCalendar = (TextView) popupSwitchViewCalendar.findViewById(R.id.setting_function_title);
            tvFunctionCalendar.setText(getString(R.string.home_calendar));
            tvData = (TextView) popupSwitchViewCalendar.findViewById(R.id.tvData);
            tvData.setText("");

            View viewSwitchCalendar = popupSwitchViewCalendar.findViewById(R.id.switch_id);
            if (viewSwitchCalendar != null && viewSwitchCalendar instanceof Checkable) {

            }

            // Position 7; the calendar branch of the click listener handles it.
            ViewItem viewItemCalendar = new ViewItem(popupSwitchViewCalendar);
            functionSetting.addViewItem(viewItemCalendar);

            RelativeLayout popupSwitchViewAutosleep = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_noicon, null);
            TextView tvFunctionAutosleep = (TextView) popupSwitchViewAutosleep.findViewById(R.id.setting_function_title);
            tvFunctionAutosleep.setText(getString(R.string.setting_auto_sleep));
            tvData = (TextView) popupSwitchViewAutosleep.findViewById(R.id.tvData);
            tvData.setText("");

            View viewSwitchAutosleep = popupSwitchViewAutosleep.findViewById(R.id.switch_id);
            if (viewSwitchAutosleep != null && viewSwitchAutosleep instanceof Checkable) {

            }

            // Position 8; the auto-sleep branch of the click listener handles it.
            ViewItem viewItemAutosleep = new ViewItem(popupSwitchViewAutosleep);
            functionSetting.addViewItem(viewItemAutosleep);

            // The social rows come next. Each writes its flag first and then, if turned on while
            // notification access is missing, asks the user to grant it.
            RelativeLayout popupSwitchViewMobileQQ = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
            TextView tvFunctionMobileQQ = (TextView) popupSwitchViewMobileQQ.findViewById(R.id.setting_function_title);
            tvFunctionMobileQQ.setText(getString(R.string.setting_notify_base_function_new_mobileqq));
            // Kept in a field so showConfirmDialog can uncheck it on cancel.
            cbMobileQQNotify = popupSwitchViewMobileQQ.findViewById(R.id.switch_id);
            if (cbMobileQQNotify != null && cbMobileQQNotify instanceof Checkable) {
                // Social alerts default to off.
                boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_MobileQQ", String.valueOf(false)));
                ((SwitchButton) cbMobileQQNotify).setChecked(enable);
                ((SwitchButton) cbMobileQQNotify).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writing before the dialog means the flag is already stored as true if
                        // the user cancels; the cancel handler is what sets it back to false.
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_MobileQQ", String.valueOf(isChecked));
                        // Only turning a switch on runs the access check; turning one off goes no
                        // further than the write.
                        if (isChecked == true && isEnabledNotificationListener() == false) {
                            showConfirmDialog();
                        }
                    }
                });
            }

            ViewItem viewItemMobileQQ = new ViewItem(popupSwitchViewMobileQQ);
            functionSetting.addViewItem(viewItemMobileQQ);

            RelativeLayout popupSwitchViewWeChat = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
            TextView tvFunctionWeChat = (TextView) popupSwitchViewWeChat.findViewById(R.id.setting_function_title);
            tvFunctionWeChat.setText(getString(R.string.setting_notify_base_function_new_wechat));
            cbWeChatNotify = popupSwitchViewWeChat.findViewById(R.id.switch_id);
            if (cbWeChatNotify != null && cbWeChatNotify instanceof Checkable) {
                boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_WeChat", String.valueOf(false)));
                ((SwitchButton) cbWeChatNotify).setChecked(enable);
                ((SwitchButton) cbWeChatNotify).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_WeChat", String.valueOf(isChecked));
                        if (isChecked == true && isEnabledNotificationListener() == false) {
                            showConfirmDialog();
                        }
                    }
                });
            }

            ViewItem viewItemWeChat = new ViewItem(popupSwitchViewWeChat);
            functionSetting.addViewItem(viewItemWeChat);

            RelativeLayout popupSwitchViewFb = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
            TextView tvFunctionFb = (TextView) popupSwitchViewFb.findViewById(R.id.setting_function_title);
            tvFunctionFb.setText(getString(R.string.setting_notify_base_function_new_facebook));
            cbFbNotify = popupSwitchViewFb.findViewById(R.id.switch_id);
            if (cbFbNotify != null && cbFbNotify instanceof Checkable) {
                boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_Facebook", String.valueOf(false)));
                ((SwitchButton) cbFbNotify).setChecked(enable);
                ((SwitchButton) cbFbNotify).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Facebook", String.valueOf(isChecked));
                        if (isChecked == true && isEnabledNotificationListener() == false) {
                            showConfirmDialog();
                        }
                    }
                });
            }

            ViewItem viewItemFb = new ViewItem(popupSwitchViewFb);
            functionSetting.addViewItem(viewItemFb);

            RelativeLayout popupSwitchViewTwitter = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
            TextView tvFunctionTwitter = (TextView) popupSwitchViewTwitter.findViewById(R.id.setting_function_title);
            tvFunctionTwitter.setText(getString(R.string.setting_notify_base_function_new_twitter));
            cbTwitterNotify = popupSwitchViewTwitter.findViewById(R.id.switch_id);
            if (cbTwitterNotify != null && cbTwitterNotify instanceof Checkable) {
                boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_Twitter", String.valueOf(false)));
                ((SwitchButton) cbTwitterNotify).setChecked(enable);
                ((SwitchButton) cbTwitterNotify).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Twitter", String.valueOf(isChecked));
                        if (isChecked == true && isEnabledNotificationListener() == false) {
                            showConfirmDialog();
                        }
                    }
                });
            }

            ViewItem viewItemTwitter = new ViewItem(popupSwitchViewTwitter);
            functionSetting.addViewItem(viewItemTwitter);

            RelativeLayout popupSwitchViewSkype = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
            TextView tvFunctionSkype = (TextView) popupSwitchViewSkype.findViewById(R.id.setting_function_title);
            tvFunctionSkype.setText(getString(R.string.setting_notify_base_function_new_skype));
            cbSkypeNotify = popupSwitchViewSkype.findViewById(R.id.switch_id);
            if (cbSkypeNotify != null && cbSkypeNotify instanceof Checkable) {
                boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_Skype", String.valueOf(false)));
                ((SwitchButton) cbSkypeNotify).setChecked(enable);
                ((SwitchButton) cbSkypeNotify).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Skype", String.valueOf(isChecked));
                        if (isChecked == true && isEnabledNotificationListener() == false) {
                            showConfirmDialog();
                        }
                    }
                });
            }

            ViewItem viewItemySkype = new ViewItem(popupSwitchViewSkype);
            functionSetting.addViewItem(viewItemySkype);

            RelativeLayout popupSwitchViewLine = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
            TextView tvFunctionLine = (TextView) popupSwitchViewLine.findViewById(R.id.setting_function_title);
            tvFunctionLine.setText(getString(R.string.setting_notify_base_function_new_line));
            cbLineNotify = popupSwitchViewLine.findViewById(R.id.switch_id);
            if (cbLineNotify != null && cbLineNotify instanceof Checkable) {
                boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_Line", String.valueOf(false)));
                ((SwitchButton) cbLineNotify).setChecked(enable);
                ((SwitchButton) cbLineNotify).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Line", String.valueOf(isChecked));
                        if (isChecked == true && isEnabledNotificationListener() == false) {
                            showConfirmDialog();
                        }
                    }
                });
            }

            ViewItem viewItemLine = new ViewItem(popupSwitchViewLine);
            functionSetting.addViewItem(viewItemLine);

            RelativeLayout popupSwitchViewWhatsapp = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
            TextView tvFunctionWhatsapp = (TextView) popupSwitchViewWhatsapp.findViewById(R.id.setting_function_title);
            tvFunctionWhatsapp.setText(getString(R.string.setting_notify_base_function_new_whatsapp));
            cbWhatsappNotify = popupSwitchViewWhatsapp.findViewById(R.id.switch_id);
            if (cbWhatsappNotify != null && cbWhatsappNotify instanceof Checkable) {
                boolean enable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_Whatsapp", String.valueOf(false)));
                ((SwitchButton) cbWhatsappNotify).setChecked(enable);
                ((SwitchButton) cbWhatsappNotify).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Whatsapp", String.valueOf(isChecked));
                        if (isChecked == true && isEnabledNotificationListener() == false) {
                            showConfirmDialog();
                        }
                    }
                });
            }

            ViewItem viewItemWhatsapp = new ViewItem(popupSwitchViewWhatsapp);
            functionSetting.addViewItem(viewItemWhatsapp);

            // Nested inside the exact-name block, so these four names also get every row above,
            // and only they get the screen-time row at position 16.
            if (deviceversion.equals("power watch2")
            || deviceversion.equals("PL-3330")
            || deviceversion.equals("Smart Watch")
            || deviceversion.equals("TOUCHGO2.5")
            ) {
                RelativeLayout popupSwitchViewScreenshowtime = (RelativeLayout) inflater.inflate(R.layout.setting_function_popup_view_noicon, null);
                TextView tvFunctionScreenshowtime = (TextView) popupSwitchViewScreenshowtime.findViewById(R.id.setting_function_title);
                tvFunctionScreenshowtime.setText(getString(R.string.setting_screen_showtime));
                // For these four models, tvData ends up pointing at this row's text.
                tvData = (TextView) popupSwitchViewScreenshowtime.findViewById(R.id.tvData);
                tvData.setText("");

                View viewSwitchScreenshowtime = popupSwitchViewScreenshowtime.findViewById(R.id.switch_id);
                if (viewSwitchScreenshowtime != null && viewSwitchScreenshowtime instanceof Checkable) {

                }

                ViewItem viewItemScreenshowtime = new ViewItem(popupSwitchViewScreenshowtime);
                functionSetting.addViewItem(viewItemScreenshowtime);

            }
        }

        // Runs on every path, including when no optional row was added.
        functionSetting.commit();
    }

    /**
     * Handles taps by row position. Positions 0 to 4 do nothing on tap, since those rows change
     * only through their switches. Positions 9 to 15 have no branch. Positions 5 to 8 and 16 open
     * detail screens with request code 1.
     */
    private class FunctionSettingClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            Log.d("FunctionSetting", "item clicked: " + index);
            if (index == 0) {
            }

            else if (index == 1) {
            }
            else if (index == 2) {
            }
            else if (index == 3) {
            }
            else if (index == 4) {
            }
            else if (index == 5) {
                // Position 5, the alarm row, opens the alarm list screen.
                Intent intent = new Intent();
                intent.setClass(MoreSettingActivity.this, DupSettingAlarmsInfoActivity.class);
                startActivityForResult(intent, 1);
            }
            else if (index == 6) {
                // Position 6, the sit-long row, opens the idle alarm screen.
                Intent intent = new Intent();
                intent.setClass(MoreSettingActivity.this, DupSettingAlarmIdleInfoActivity.class);
                startActivityForResult(intent, 1);
            }
            else if (index == 7) {
                int preState = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "cur_ble_state", String.valueOf(0)));

                BleDeviceItem localBleDevice = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
                // Unlike the auto-sleep branch, this branch checks only that a device address is
                // stored, not the connection state.
                if (localBleDevice.getBleDeviceAddress() == null) {
                    new AlertDialog.Builder(MoreSettingActivity.this)
                            .setTitle(R.string.app_info)
                            .setMessage(getResources().getString(R.string.app_device_error_not_available))
                            .setPositiveButton(R.string.action_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                } else {
                    // Resolved again from the stored record at tap time rather than reusing the
                    // value from createList, so it follows the current record.
                    String deviceversion = SysUtils.isNewmineBackNewDeviceName(localBleDevice.getBleDeviceName(), PremierMainActivity.getdeviceVersion());
                    if (deviceversion != null) {
                        // Opens the calendar only when the reminder map gives 1; a null name and
                        // an unlisted name both get the not-supported message.
                        if (getProjectCodeTypeReminder(deviceversion) == 1) {
                            Intent intent = new Intent();
                            intent.setClass(MoreSettingActivity.this, CalendarActivity.class);
                            startActivityForResult(intent, 1);
                        } else {
                            new AlertDialog.Builder(MoreSettingActivity.this)
                                    .setTitle(R.string.app_info)
                                    .setMessage(getResources().getString(R.string.action_not_support_reminder))
                                    .setPositiveButton(R.string.action_ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                        }
                    } else {
                        new AlertDialog.Builder(MoreSettingActivity.this)
                                .setTitle(R.string.app_info)
                                .setMessage(getResources().getString(R.string.action_not_support_reminder))
                                .setPositiveButton(R.string.action_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                    }
                }


            }
            else if (index == 8) {
                // Read so this branch can refuse while the link is disconnected or still
                // connecting.
                int preState = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "cur_ble_state", String.valueOf(0)));

                BleDeviceItem localBleDevice = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);

                // not available while disconnected (0) or connecting (1)
                if (localBleDevice.getBleDeviceAddress() == null || preState == 0 || preState == 1) {
                    // Shows the same unavailable message as a missing address; the OK handler is
                    // empty, so the dialog just closes.
                    new AlertDialog.Builder(MoreSettingActivity.this)
                            .setTitle(R.string.app_info)
                            .setMessage(getResources().getString(R.string.app_device_error_not_available))
                            .setPositiveButton(R.string.action_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                } else {
                    String deviceversion = SysUtils.isNewmineBackNewDeviceName(localBleDevice.getBleDeviceName(), PremierMainActivity.getdeviceVersion());
                    if (deviceversion != null) {
                        // Only a sleep-map value of 1 opens the auto-sleep screen; a value of 0 or
                        // an unlisted name shows the not-supported message.
                        if (getProjectCodeTypeSleepPreference(deviceversion) == 1) {
                            Intent intent = new Intent();

                            intent.setClass(MoreSettingActivity.this, DupSettingAutoSleepInfoActivity.class);
                            startActivityForResult(intent, 1);
                        } else {
                            new AlertDialog.Builder(MoreSettingActivity.this)
                                    .setTitle(R.string.app_info)
                                    .setMessage(getResources().getString(R.string.action_not_support_sleep_preference))
                                    .setPositiveButton(R.string.action_ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                        }
                    } else {
                        new AlertDialog.Builder(MoreSettingActivity.this)
                                .setTitle(R.string.app_info)
                                .setMessage(getResources().getString(R.string.action_not_support_sleep_preference))
                                .setPositiveButton(R.string.action_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                    }
                }


            }
            else if (index == 16) {
                // Position 16 exists only for the four models that get the screen-time row.
                Intent intent = new Intent();

                intent.setClass(MoreSettingActivity.this, DupSettingScreenShowTimeActivity.class);
                startActivityForResult(intent, 1);
            }

        }
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as colon-separated
     * flattened component names, and returns true when any entry's package equals this app's
     * package. For example, "com.a/com.a.Svc:com.b/.X" splits into two entries, and
     * unflattenFromString gives the second one the package com.b. A null or empty setting returns
     * false without splitting.
     */
    private boolean isEnabledNotificationListener() {
        final String listenerPkgName = getPackageName();
        Log.w(TAG, TAG + "check listener : " + listenerPkgName);
        String registeredListenersString = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        Log.w(TAG, TAG + "check local listener : " + registeredListenersString);

        String[] registeredListeners = null;
        if (registeredListenersString != null && registeredListenersString.length() > 0)
            registeredListeners = registeredListenersString.split(":");

        if (registeredListeners != null) {
            for (int i = 0; i < registeredListeners.length; i++) {
                Log.w(TAG, TAG + "check local listener items : " + registeredListeners[i]);

                // An entry that cannot be parsed yields null and is skipped; it does not end the
                // loop.
                ComponentName componentName = ComponentName.unflattenFromString(registeredListeners[i]);
                // Only the package is compared, so any listener component belonging to this app
                // counts.
                if (componentName != null && TextUtils.equals(listenerPkgName, componentName.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Opens the system notification-access screen; request code 101 keeps it apart from the 1 used
     * by the detail screens.
     */
    private void openNotificationAccess() {
        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 101);
    }

    /**
     * Shown only from the social switch listeners, which exist only after createList built the
     * social rows, so both switch fields it casts are set by then. OK sends the user to the access
     * screen and leaves the stored flags unchanged; Cancel turns the social flags off.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.app_access_notification_permission_title)
                .setMessage(R.string.app_access_notification_permission_message)
                .setPositiveButton(R.string.action_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openNotificationAccess();
                            }
                        }
                )
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears all seven social flags, not only the one that was just
                        // toggled.
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_MobileQQ", String.valueOf(false));
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_WeChat", String.valueOf(false));

                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Facebook", String.valueOf(false));
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Twitter", String.valueOf(false));
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Skype", String.valueOf(false));
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Line", String.valueOf(false));
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Whatsapp", String.valueOf(false));

                        ((SwitchButton) cbMobileQQNotify).setChecked(false);
                        ((SwitchButton) cbWeChatNotify).setChecked(false);
                    }
                }).show();
    }

}
