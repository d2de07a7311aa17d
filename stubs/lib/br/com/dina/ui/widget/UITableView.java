// Stand-in for the third-party grouped table br.com.dina.ui.widget.UITableView: a vertical list of clickable rows.
package br.com.dina.ui.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.dina.ui.model.ViewItem;

public class UITableView extends LinearLayout {

    public interface ClickListener {
        void onClick(int index);
    }

    private List<ViewItem> items = new ArrayList<ViewItem>();
    private ClickListener clickListener;

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** Queues a row; it shows after commit(). */
    public void addViewItem(ViewItem item) {
        items.add(item);
    }

    /** Lays out the queued rows, in the order they were added. */
    public void commit() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.LTGRAY);
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            View row = items.get(i).getView();
            if (row.getParent() != null) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            final int index = i;
            row.setClickable(true);
            row.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(index);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void clear() {
        items.clear();
        removeAllViews();
    }
}
