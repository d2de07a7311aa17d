// Stand-in for the third-party calendar card's day-tap callback (com.wt.calendarcard).
package com.wt.calendarcard;

import android.view.View;

public interface OnCellItemClick {
    void onCellClick(View v, CardGridItem item);
}
