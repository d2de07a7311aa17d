package com.example.android.wizardpager.wizard.model;

import java.util.ArrayList;

/**
 * The pages of a wizard, in the order they are shown.
 */
public class PageList extends ArrayList<Page> {
    /**
     * Keeps the order given; with no pages the list is empty.
     */
    public PageList(Page... pages) {
        for (Page page : pages) {
            add(page);
        }
    }
}
