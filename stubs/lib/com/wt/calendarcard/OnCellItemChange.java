// Stand-in for the third-party calendar card's month-change callback (com.wt.calendarcard).
package com.wt.calendarcard;

import java.util.Calendar;

public interface OnCellItemChange {
    void OnCellItemChange(Calendar firstDate);
}
