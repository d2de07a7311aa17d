// Stand-in for the third-party calendar card's day model com.wt.calendarcard.CardGridItem: one day of the grid.
package com.wt.calendarcard;

import java.util.Calendar;

public class CardGridItem {

    private Calendar date;

    public CardGridItem(Calendar date) {
        this.date = date;
    }

    public Calendar getDate() {
        return date;
    }

    public Integer getDayOfMonth() {
        return date.get(Calendar.DAY_OF_MONTH);
    }
}
