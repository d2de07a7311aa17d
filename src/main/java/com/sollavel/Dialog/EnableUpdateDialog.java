/*
 * Shows a dialog asking the user to enable an update, with OK and Cancel buttons that report the
 * choice to a listener supplied by the caller. A caller builds it with newInstance, which stores
 * the listener, and then shows it. onCreateDialog builds the AlertDialog from string resources.
 * Each button calls its listener method only when a listener is set.
 */
package com.sollavel.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanratra.ibraceletplus.sport8.R;

public class EnableUpdateDialog extends DialogFragment {

    public static final String TAG = EnableUpdateDialog.class.getSimpleName();

    /**
     * The positive button calls onEnableUpdate and the negative button calls onCancel; the dialog
     * offers no other way to report a choice.
     */
    public interface onClickListener {
        public void onEnableUpdate();
        public void onCancel();
    }

    private onClickListener listener;

    private void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    /**
     * Turning off cancel means back presses and outside touches do not close the dialog, so one of
     * the two buttons has to be pressed.
     */
    public EnableUpdateDialog() {
        setCancelable(false);
    }

    /**
     * The listener lives only in a field, so a fragment rebuilt by the framework has none and a
     * button press then only closes the dialog.
     */
    public static EnableUpdateDialog newInstance(onClickListener listener) {
        EnableUpdateDialog instance = new EnableUpdateDialog();
        instance.setOnClickListener(listener);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is left empty so only the message shows, and the AlertDialog closes itself
        // after either button's callback runs.
        return new AlertDialog.Builder(getActivity())
                .setTitle(null)
                .setMessage(R.string.dialog_enable_update)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onEnableUpdate();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }
}
