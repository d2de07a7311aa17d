// Stand-in for the third-party month view com.wt.calendarcard.CalendarCard: a grid of day cells with previous/next month controls.
package com.wt.calendarcard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CalendarCard extends LinearLayout {

    private static final int ROWS = 6;

    private TextView title;
    private CheckableLayout[] cells = new CheckableLayout[ROWS * 7];
    private CardGridItem[] items = new CardGridItem[ROWS * 7];
    private Calendar dateDisplay = Calendar.getInstance();
    private OnCellItemClick onCellItemClick;
    private OnCellItemChange onCellItemChange;
    private OnItemRender onItemRender;

    public CalendarCard(Context context) {
        super(context);
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int height = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        header.addView(monthButton(context, "<", -1), new LayoutParams(0, height, 1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, height, 5));
        header.addView(monthButton(context, ">", 1), new LayoutParams(0, height, 1));
        addView(header);
        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                final int index = r * 7 + c;
                CheckableLayout cell = new CheckableLayout(context);
                TextView day = new TextView(context);
                day.setGravity(Gravity.CENTER);
                cell.addView(day);
                cell.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (v.isEnabled() && onCellItemClick != null) {
                            onCellItemClick.onCellClick(v, items[index]);
                        }
                    }
                });
                cells[index] = cell;
                row.addView(cell, new LayoutParams(0, height, 1));
            }
            addView(row);
        }
        notifyChanges();
    }

    private View monthButton(Context context, String text, final int step) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Calendar first = firstOfMonth(dateDisplay);
                first.add(Calendar.MONTH, step);
                dateDisplay = first;
                notifyChanges();
                if (onCellItemChange != null) {
                    onCellItemChange.OnCellItemChange((Calendar) first.clone());
                }
            }
        });
        return button;
    }

    /** The first of the date's month at the date's time of day, so that a cell of the displayed day equals it. */
    private static Calendar firstOfMonth(Calendar date) {
        Calendar first = (Calendar) date.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first;
    }

    /** Lays out the month of the displayed date again and renders every cell. */
    public void notifyChanges() {
        Calendar first = firstOfMonth(dateDisplay);
        title.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(first.getTime()));
        Calendar day = (Calendar) first.clone();
        day.add(Calendar.DAY_OF_MONTH, -((first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7));
        for (int i = 0; i < cells.length; i++) {
            items[i] = new CardGridItem((Calendar) day.clone());
            CheckableLayout cell = cells[i];
            cell.setEnabled(day.get(Calendar.MONTH) == first.get(Calendar.MONTH));
            if (onItemRender != null) {
                onItemRender.onRender(cell, items[i]);
            } else {
                TextView text = (TextView) cell.getChildAt(0);
                text.setText(items[i].getDayOfMonth().toString());
                text.setTextColor(cell.isEnabled() ? Color.BLACK : Color.GRAY);
                cell.setChecked(cell.isEnabled() && day.get(Calendar.DAY_OF_MONTH) == dateDisplay.get(Calendar.DAY_OF_MONTH));
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public Calendar getDateDisplay() {
        return dateDisplay;
    }

    public void setDateDisplay(Calendar dateDisplay) {
        this.dateDisplay = dateDisplay;
    }

    public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
        this.onCellItemClick = onCellItemClick;
    }

    public void setOnCellItemChange(OnCellItemChange onCellItemChange) {
        this.onCellItemChange = onCellItemChange;
    }

    public void setOnItemRender(OnItemRender onItemRender) {
        this.onItemRender = onItemRender;
    }
}
