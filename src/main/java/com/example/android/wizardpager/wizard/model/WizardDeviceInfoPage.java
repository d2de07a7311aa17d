package com.example.android.wizardpager.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.example.android.wizardpager.wizard.ui.WizardDeviceInfoFragment;

/**
 * The page where a bracelet is found and bound; the fragment puts "device_name" and "device_address" in its data.
 */
public class WizardDeviceInfoPage extends Page {
    private int mType;

    public WizardDeviceInfoPage(ModelCallbacks callbacks, String title, int type) {
        super(callbacks, title);
        mType = type;
    }

    @Override
    public Fragment createFragment() {
        // The key lets the fragment look its page up through PageFragmentCallbacks; the type is
        // the model's device type.
        return WizardDeviceInfoFragment.create(getKey(), mType);
    }

    @Override
    public boolean isCompleted() {
        // Complete only once a device address is stored. A device name alone, a null address or an
        // empty one does not count.
        return !TextUtils.isEmpty(mData.getString("device_address"));
    }
}
