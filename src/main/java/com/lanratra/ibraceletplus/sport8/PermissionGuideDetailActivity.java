/*
 * Shows a full-screen guide layout picked by the launching intent, closing it on any tap. The
 * "type" extra chooses which of four layout resource extras to read. That layout is inflated into
 * ll_main, sized to the screen and optionally adjusted for a navigation bar. If the layout has
 * tv_findapp, the app name is filled into its text. When no layout resolves, the activity finishes
 * at once.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

public class PermissionGuideDetailActivity extends Activity {
    private TextView tv_findapp;
    private LinearLayout ll_main;
    private int screenWidth;
    private int screenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_perssionsetting_detail);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        boolean bNavBase = SysUtils.hasNavBar(getApplicationContext());

        // With a navigation bar reported, the measured height is replaced by one of two fixed
        // values chosen by the 1280 threshold. For example, 800 becomes 1184 and 1920 becomes
        // 1812. Without a bar, the measured height is kept.
        if(screenHeight < 1280) {
            if (bNavBase)
                screenHeight = 1184;
        }
        else {
            if (bNavBase)
                screenHeight = 1812;
        }

        Intent intent = getIntent();
        int guidetype = intent.getIntExtra("type", -1);
        // Stays -1 when the type is missing or matches none of the four, or when the chosen
        // resource extra is absent; either way the activity finishes below.
        int resid = -1;
        if (guidetype == CommonAttributes.GUIDE_TYPE_BOOTCOMPLETED)
            resid = intent.getIntExtra("resId_bootcompleted", -1);
        else if (guidetype == CommonAttributes.GUIDE_TYPE_TRUST)
            resid = intent.getIntExtra("resId_trust", -1);
        else if (guidetype == CommonAttributes.GUIDE_TYPE_PROTECETED)
            resid = intent.getIntExtra("resId_protected", -1);
        else if (guidetype == CommonAttributes.GUIDE_TYPE_BACKGROUNDPROCESS)
            resid = intent.getIntExtra("resId_backgroundprocess", -1);

        if (resid != -1) {
            // Inflated without a parent, so its layout params are set only after it is added to
            // ll_main.
            View v = getLayoutInflater().inflate(resid, null);
            ll_main = (LinearLayout) findViewById(R.id.ll_main);
            ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            // The FILL_PARENT values are overridden with the pixel sizes computed above, so the
            // container takes the adjusted screen height.
            fl.height = screenHeight;
            fl.width = screenWidth;
            ll_main.setLayoutParams(fl);
            ll_main.addView(v);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            v.setLayoutParams(lp);

            try {
                tv_findapp = (TextView) v.findViewById(R.id.tv_findapp);
                if (tv_findapp != null) {
                    // The text from the layout acts as the format pattern, with the app name as
                    // its only argument; text without a placeholder comes out unchanged. Any
                    // exception here is swallowed, so the guide still shows.
                    tv_findapp.setText(String.format(tv_findapp.getText().toString(), getResources().getString(R.string.app_name)));
                }
            } catch (Exception e) {
            }
        } else {
            // No layout was resolved, so the activity closes instead of showing an empty screen.
            finish();
        }
    }
}
