// Stand-in for the third-party table row model br.com.dina.ui.model.ViewItem: wraps the View shown as one row.
package br.com.dina.ui.model;

import android.view.View;

public class ViewItem {

    private View view;

    public ViewItem(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
