/*
 * Shows a fixed layout and keeps no state; the view is inflated without attaching it to the
 * container because the framework adds the returned view itself.
 */
package com.example.android.wizardpager.wizard.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanratra.ibraceletplus.sport8.R;

/**
 * The wizard's last page, shown once the profile is saved.
 */
public class CompleteWizardPrimeInfoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_complete_wizard_prime_info, container, false);
    }
}
