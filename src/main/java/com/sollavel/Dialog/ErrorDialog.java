package com.sollavel.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanratra.ibraceletplus.sport8.R;

/**
 * One-button message dialog; message is a string resource id shown as the body.
 */
public class ErrorDialog extends DialogFragment {

    public static final String TAG = ErrorDialog.class.getSimpleName();

    public interface onClickListener {
        public void onDismiss();
    }

    private onClickListener listener;
    private int message;

    private void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    /**
     * message must be a valid string resource id. Like the listener it is kept in a field, not in
     * arguments, so neither survives recreation.
     */
    public static ErrorDialog newInstance(onClickListener listener, int message) {
        ErrorDialog instance = new ErrorDialog();
        instance.message = message;
        instance.setOnClickListener(listener);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(null)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDismiss();
                    }
                })
                .create();
    }
}
