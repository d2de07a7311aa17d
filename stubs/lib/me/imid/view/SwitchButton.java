// Stand-in for the third-party on/off switch me.imid.view.SwitchButton: a CheckBox that toggles when tapped.
package me.imid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SwitchButton extends CheckBox {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
