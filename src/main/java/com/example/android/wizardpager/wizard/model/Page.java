package com.example.android.wizardpager.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One step of the wizard. Its title is its key; what the user enters is kept in {@link #getData()}.
 */
public abstract class Page {
    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    protected String mTitle;
    protected boolean mRequired = false;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public Bundle getData() {
        return mData;
    }

    /**
     * The title is also the key, so titles must differ within a wizard for findByKey and save to
     * tell pages apart.
     */
    public String getKey() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    /**
     * A page with no input counts as complete; subclasses that need input override this.
     */
    public boolean isCompleted() {
        return true;
    }

    public abstract Fragment createFragment();

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }
}
