package com.example.android.wizardpager.wizard.ui;

import com.example.android.wizardpager.wizard.model.Page;

/**
 * Implemented by the activity that hosts the page fragments; hands each fragment its page.
 */
public interface PageFragmentCallbacks {
    /**
     * Looks a page up by its key, which is its title.
     */
    Page onGetPage(String key);
}
