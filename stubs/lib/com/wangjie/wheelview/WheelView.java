// Stand-in for the third-party wheel picker com.wangjie.wheelview.WheelView: a vertical list that scrolls and selects its middle item.
package com.wangjie.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int OFFSET = 1; // blank rows above and below, so the first and last item can sit in the middle

    private LinearLayout views;
    private List<String> items = new ArrayList<String>();
    private int itemHeight;
    private int selectedIndex;
    private boolean touched;
    private OnWheelViewListener onWheelViewListener;

    // Selects the item in the middle once a scroll made by the user has come to rest.
    private final Runnable settle = new Runnable() {
        public void run() {
            touched = false;
            int index = Math.round(getScrollY() / (float) itemHeight);
            select(index);
            smoothScrollTo(0, selectedIndex * itemHeight);
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        views.setPadding(0, OFFSET * itemHeight, 0, OFFSET * itemHeight);
        addView(views);
    }

    public void setItems(List<String> list) {
        items = new ArrayList<String>(list);
        views.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(items.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(20);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    setSeletion(index);
                }
            });
            views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        select(selectedIndex);
    }

    public void setSeletion(int position) {
        select(position);
        post(new Runnable() {
            public void run() {
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        });
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    private void select(int index) {
        index = Math.max(0, Math.min(index, items.size() - 1));
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.BLACK : Color.LTGRAY);
        }
        if (changed && onWheelViewListener != null && !items.isEmpty()) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((2 * OFFSET + 1) * itemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touched = true;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (touched) {
            removeCallbacks(settle);
            postDelayed(settle, 100);
        }
    }
}
