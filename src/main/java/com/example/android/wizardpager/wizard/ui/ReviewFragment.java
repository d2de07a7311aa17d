package com.example.android.wizardpager.wizard.ui;

import android.support.v4.app.ListFragment;

import com.example.android.wizardpager.wizard.model.AbstractWizardModel;

/**
 * Review of the wizard's pages; its host activity supplies the model through {@link Callbacks}.
 */
public class ReviewFragment extends ListFragment {
    public interface Callbacks {
        AbstractWizardModel onGetModel();
        /**
         * Receives the key of the page to edit again.
         */
        void onEditScreenAfterReview(String key);
    }
}
