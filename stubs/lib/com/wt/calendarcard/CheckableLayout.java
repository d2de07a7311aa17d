// Stand-in for the third-party calendar card's day cell com.wt.calendarcard.CheckableLayout: a layout that can be checked.
package com.wt.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLayout extends LinearLayout implements Checkable {

    private boolean checked;

    public CheckableLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setBackgroundColor(checked ? Color.rgb(0x90, 0xCA, 0xF9) : Color.TRANSPARENT);
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked);
    }
}
