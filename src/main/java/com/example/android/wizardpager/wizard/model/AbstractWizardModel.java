/*
 * Builds its page list once, in the constructor, through the subclass hook, and can serve as the
 * callback that pages report to, passing each data or tree change on to every registered listener
 * in registration order. Lookups and saving walk a fresh copy of the sequence and match pages by
 * key, which is the page title.
 */
package com.example.android.wizardpager.wizard.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the wizard's pages and tells its listeners when a page's data changes.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {
    protected Context mContext;
    protected int mType;

    private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();
    private PageList mRootPageList;

    public AbstractWizardModel(Context context, int type) {
        mContext = context;
        mType = type;
        // Runs inside this constructor, so a subclass's onNewRootPageList sees mContext and mType
        // but not the subclass's own fields, which are not yet initialised.
        mRootPageList = onNewRootPageList();
    }

    protected abstract PageList onNewRootPageList();

    @Override
    public void onPageDataChanged(Page page) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageTreeChanged();
        }
    }

    public Page findByKey(String key) {
        for (Page page : getCurrentPageSequence()) {
            // The first match wins, so of two pages sharing a title only the earlier one is found.
            if (page.getKey().equals(key)) {
                return page;
            }
        }
        return null;
    }

    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : getCurrentPageSequence()) {
            // A repeated key overwrites the earlier page's bundle, so only the last page with that
            // title is saved.
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    // A model with no pages for its device type (onNewRootPageList gives null) has an empty sequence.
    public List<Page> getCurrentPageSequence() {
        List<Page> sequence = new ArrayList<Page>();
        if (mRootPageList != null) {
            sequence.addAll(mRootPageList);
        }
        return sequence;
    }
}
