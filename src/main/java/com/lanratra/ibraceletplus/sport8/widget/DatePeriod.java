package com.lanratra.ibraceletplus.sport8.widget;

/**
 * A date range, both ends as "yyyy-MM-dd".
 */
public class DatePeriod {

    private String mBeginDate;
    private String mEndDate;

    /**
     * The strings are stored unchecked; the date format is a convention only.
     */
    public void setmBeginDate(String mBeginDate) {
        this.mBeginDate = mBeginDate;
    }
    public void setmEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }
}
