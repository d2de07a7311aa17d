/*
 * Edits three stored UUIDs as four hex digits each. When the activity is created it fills the
 * fields from the values UuidManager returns. Reset fills them from a freshly constructed Uuid
 * without saving. Save checks all three entries, appends a fixed tail to each and stores the
 * result through UuidManager. onCreateView must run first, because the later listeners use the
 * views and buttons it looks up.
 */
package com.sollavel.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sollavel.Dialog.ErrorDialog;
import com.sollavel.Utils;
import com.sollavel.Uuid;
import com.sollavel.UuidManager;
import com.lanratra.ibraceletplus.sport8.R;

import java.util.UUID;

public class Setting extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Groups appended after a four-digit entry on save. A saved first group such as "0000abcd" is
     * shown as "abcd", and saving "abcd" parses "abcd" plus this tail.
     */
    private static final String UUID_TAIL = "-0000-1000-8000-00805f9b34fb";

    private String mParam1;
    private String mParam2;

    private Button defaultBtn, saveBtn;
    private EditText service, resp, write;

    public Setting() {
    }

    /**
     * Values go into the arguments bundle rather than fields, so they are still there when the
     * framework recreates the fragment through the empty constructor.
     */
    public static Setting newInstance(String param1, String param2) {
        Setting fragment = new Setting();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.amiccom_fragment_setting, container, false);
        service = (EditText) view.findViewById(R.id.update_code_service);
        resp = (EditText) view.findViewById(R.id.resp_indication_characteristic);
        write = (EditText) view.findViewById(R.id.write_code_request_charateristic);
        defaultBtn = (Button) view.findViewById(R.id.setdefault);
        saveBtn = (Button) view.findViewById(R.id.save);

        // Each button gets half the device width, so the pair fills the LinearLayout row between
        // them.
        defaultBtn.setLayoutParams(new LinearLayout.LayoutParams(Utils.getDeviceWidth(getActivity()) / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        saveBtn.setLayoutParams(new LinearLayout.LayoutParams(Utils.getDeviceWidth(getActivity()) / 2, LinearLayout.LayoutParams.MATCH_PARENT));

        // Hide the buttons while the soft keyboard takes up a large part of the screen.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass. With a root of 1800 px and a view of 1000 px the
                // difference is 800, which is more than 600 (a third), so both buttons are hidden.
                int heightDiff = view.getRootView().getHeight() - view.getHeight();
                if (heightDiff > view.getRootView().getHeight() / 3) {
                    defaultBtn.setVisibility(View.INVISIBLE);
                    saveBtn.setVisibility(View.INVISIBLE);

                } else {
                    defaultBtn.setVisibility(View.VISIBLE);
                    saveBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retrieving saved UUIDs.
        Uuid savedUUIDs = new UuidManager(getActivity()).get();

        // The lowercase UUID text is split on dashes and the first 8-character group is kept.
        // substring(4) then keeps its last four characters, which matches the four-digit format
        // Save accepts.
        service.setText(savedUUIDs.getUUID_UPDATE_CODE_SERVICE().toString().split("-")[0].substring(4));
        resp.setText(savedUUIDs.getUUID_RESP_INDICATION_CHARACTERISTIC().toString().split("-")[0].substring(4));
        write.setText(savedUUIDs.getUUID_WRITE_CODE_REQUEST_CHARACTERISTIC().toString().split("-")[0].substring(4));

        defaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the fields change here; nothing is stored until Save is pressed with valid
                // entries.
                Uuid defaultUUIDs = new Uuid();
                service.setText(defaultUUIDs.getUUID_UPDATE_CODE_SERVICE().toString().split("-")[0].substring(4));
                resp.setText(defaultUUIDs.getUUID_RESP_INDICATION_CHARACTERISTIC().toString().split("-")[0].substring(4));
                write.setText(defaultUUIDs.getUUID_WRITE_CODE_REQUEST_CHARACTERISTIC().toString().split("-")[0].substring(4));
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only exactly four hex digits per field are accepted, so each entry rebuilds a
                // full first group once prefixed and UUID.fromString can parse it.
                if (service.getText().toString().matches("[0-9a-fA-F]{4}") && resp.getText().toString().matches("[0-9a-fA-F]{4}") && write.getText().toString().matches("[0-9a-fA-F]{4}")) {
                    // All three setters are called, so every value on the fresh Uuid is replaced
                    // before it is stored.
                    Uuid newUUIDs = new Uuid();
                    newUUIDs.setUUID_UPDATE_CODE_SERVICE(UUID.fromString(service.getText().toString() + UUID_TAIL));
                    newUUIDs.setUUID_RESP_INDICATION_CHARACTERISTIC(UUID.fromString(resp.getText().toString() + UUID_TAIL));
                    newUUIDs.setUUID_WRITE_CODE_REQUEST_CHARACTERISTIC(UUID.fromString(write.getText().toString() + UUID_TAIL));
                    // The values are stored before the confirmation dialog is shown, so dismissing
                    // the dialog has no effect on the save.
                    new UuidManager(getActivity()).save(newUUIDs);

                    // The dismiss callback is empty, and the dialog is shown on the activity's
                    // framework FragmentManager, not this fragment's support one.
                    ErrorDialog.newInstance(new ErrorDialog.onClickListener() {
                        @Override
                        public void onDismiss() {

                        }
                    }, R.string.dialog_save_successfully).show(getActivity().getFragmentManager(), ErrorDialog.TAG);

                } else {
                    // If any one field fails the four-digit check, nothing is saved, including the
                    // fields that were valid.
                    ErrorDialog.newInstance(new ErrorDialog.onClickListener() {
                        @Override
                        public void onDismiss() {

                        }
                    }, R.string.dialog_error_uuid).show(getActivity().getFragmentManager(), ErrorDialog.TAG);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
