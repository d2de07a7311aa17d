// Stand-in for the third-party calendar card's per-cell render callback (com.wt.calendarcard).
package com.wt.calendarcard;

public interface OnItemRender {
    void onRender(CheckableLayout cl, CardGridItem item);
}
