package com.example.android.wizardpager.wizard.model;

/**
 * Told when a page's data or the sequence of pages changes.
 */
public interface ModelCallbacks {
    /**
     * Page.notifyDataChanged calls this with the page itself.
     */
    void onPageDataChanged(Page page);
    /**
     * Means the set of pages changed, not their data.
     */
    void onPageTreeChanged();
}
