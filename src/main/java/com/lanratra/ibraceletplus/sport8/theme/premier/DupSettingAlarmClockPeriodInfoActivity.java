/*
 * Shows a screen of seven on/off switches and keeps each one in step with a value stored through
 * the app's SQLite helper. The launching Intent's extras supply the caption and, for each switch,
 * its title, storage key and a value string. onCreate reads these extras and opens the helper
 * before building the list, so initDb must run before createList reads stored values. Each toggle
 * writes "true" or "false" under its key at once. Leaving by the on-screen back button or the Back
 * key finishes with result code 7 and an empty Intent.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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

import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;

import me.imid.view.SwitchButton;

public class DupSettingAlarmClockPeriodInfoActivity extends Activity {

    UITableView functionPeriod;
    /**
     * These start empty and are replaced by the Intent extras. createList reads indexes 0 to 6 of
     * each, so every array must hold at least seven entries.
     */
    private int[] arrTitles = new int[0];
    private String[] arrKeys = new String[0];
    private String[] arrKeysValues = new String[0];
    private IBraceletplusSQLiteHelper iBraceletplusHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_notify_alarm_clock_period);

        getIntent();
        // The launching Intent must carry extras, because the lines below read from this bundle
        // directly.
        Bundle bundle = getIntent().getExtras();
        String caption = bundle.getString("caption");

        arrTitles = bundle.getIntArray("titles");
        arrKeys = bundle.getStringArray("keys");
        arrKeysValues = bundle.getStringArray("keysValues");

        ((TextView) findViewById(R.id.tvCaption)).setText(caption);

        functionPeriod = (UITableView) findViewById(R.id.function_period);

        initDb();
        createList();

        // Committed only after createList has added all seven items, so the table is built from
        // the full list.
        functionPeriod.commit();

        LinearLayout leftButton = (LinearLayout) findViewById(R.id.llBack);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(7, intent);
                finish();
            }
        });
    }

    private void initDb() {
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this,
                "ibraceletplus.db", null,
                2);
    }

    private void createList() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PeriodSwitchClickListener switchListener = new PeriodSwitchClickListener();
        functionPeriod.setClickListener(switchListener);

        // create period list
        for(int i = 0; i < 7; i ++) {
            RelativeLayout switchView = (RelativeLayout) inflater.inflate(R.layout.setting_function_switch_view, null);
            ((TextView) switchView.findViewById(R.id.setting_function_title)).setText(getString(arrTitles[i]));
            View view = switchView.findViewById(R.id.switch_id);

            // Only Checkable views get wiring, and the cast then expects that view to be a
            // SwitchButton.
            if (view != null && view instanceof Checkable) {
                SwitchButton switchButton = (SwitchButton)view;
                // Declared final so the anonymous listener below can capture this row's key.
                final String key = arrKeys[i];
                String keyValue = arrKeysValues[i];
                // The stored string goes through Boolean.valueOf, so anything other than "true"
                // (ignoring case) shows the switch as off. For example, "false" or "1" both leave
                // it unchecked.
                switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                    key, keyValue)));
                // The listener is attached after setChecked, so loading the initial state does not
                // write it back to the database.
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, key,
                                String.valueOf(isChecked));
                    }
                });
            }
            ViewItem viewItem = new ViewItem(switchView);
            functionPeriod.addViewItem(viewItem);
        }
    }

    /**
     * Row clicks are only logged with their position. Saving happens through each switch's own
     * listener.
     */
    private class PeriodSwitchClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int position) {
            String str = "item clicked: " + position;
            Log.d("FunctionSetting", str);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early on a null Intent. Otherwise the method does nothing more.
        if (data == null) {
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the same code 7 as the on-screen back button, and super.onKeyDown still
        // runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(7, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
