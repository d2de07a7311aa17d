/*
 * Shows a message dialog with one button, whose text comes from a string resource id passed to
 * newInstance. The id travels in the fragment arguments and is read back in onCreateDialog, while
 * the optional listener is told through onDismiss when OK is pressed. The fragment stays
 * cancelable, so a back press or an outside touch closes it without calling the listener.
 */
package com.sollavel.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanratra.ibraceletplus.sport8.R;

public class ErrorDialog extends DialogFragment {

    public static final String TAG = ErrorDialog.class.getSimpleName();

    public interface onClickListener {
        public void onDismiss();
    }

    private static final String ARG_MESSAGE = "message";

    private onClickListener listener;
    /**
     * Resource id of the message text, copied from the arguments each time the dialog is built.
     */
    private int message;

    private void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    /**
     * message must be a valid string resource id. It is kept in arguments so it survives recreation;
     * the listener is kept in a field and does not.
     */
    public static ErrorDialog newInstance(onClickListener listener, int message) {
        ErrorDialog instance = new ErrorDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, message);
        instance.setArguments(args);
        instance.setOnClickListener(listener);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments holds the bundle set in newInstance, so the fragment has to be created
        // through that method for this read to work.
        message = getArguments().getInt(ARG_MESSAGE);
        return new AlertDialog.Builder(getActivity())
                .setTitle(null)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                })
                .create();
    }
}
