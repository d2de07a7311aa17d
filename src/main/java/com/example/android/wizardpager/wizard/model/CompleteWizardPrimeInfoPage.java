package com.example.android.wizardpager.wizard.model;

import android.support.v4.app.Fragment;

import com.example.android.wizardpager.wizard.ui.CompleteWizardPrimeInfoFragment;

/**
 * The last page of the wizard, shown once the profile is saved.
 */
public class CompleteWizardPrimeInfoPage extends Page {
    public CompleteWizardPrimeInfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    /**
     * Returns a new fragment on each call. The page stores no data, so it keeps Page's
     * isCompleted, which is always true.
     */
    @Override
    public Fragment createFragment() {
        return new CompleteWizardPrimeInfoFragment();
    }
}
