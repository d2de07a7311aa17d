package com.example.android.wizardpager.wizard.model;

import android.support.v4.app.Fragment;

import com.example.android.wizardpager.wizard.ui.WizardProfileInfoFragment;

/**
 * The page where the user enters gender, height, weight, stride and birthday.
 */
public class WizardProfileInfoPage extends Page {
    public WizardProfileInfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        // Only the key is passed. isCompleted is not overridden, so this page counts as complete
        // whatever is entered.
        return WizardProfileInfoFragment.create(getKey());
    }
}
