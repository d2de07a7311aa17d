/*
 * A page with no data of its own: it keeps Page's default isCompleted of true and builds a new
 * welcome fragment on each call.
 */
package com.example.android.wizardpager.wizard.model;

import android.support.v4.app.Fragment;

import com.example.android.wizardpager.wizard.ui.WelcomeWizardPrimeInfoFragment;

/**
 * The first page of the wizard.
 */
public class WelcomeWizardPrimeInfoPage extends Page {
    public WelcomeWizardPrimeInfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return new WelcomeWizardPrimeInfoFragment();
    }
}
