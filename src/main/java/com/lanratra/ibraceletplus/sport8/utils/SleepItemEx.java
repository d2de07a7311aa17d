package com.lanratra.ibraceletplus.sport8.utils;

/**
 * One sleep period: its start and length in minutes and its sleep state.
 */
public class SleepItemEx {

    /**
     * Both values are minutes, stored as given without any range check.
     */
    private int mStartminute;
    private int mPeriodminute;
    private int mState;

    public SleepItemEx(int mStartminute, int mPeriodminute, int mState) {
        super();
        this.mStartminute = mStartminute;
        this.mPeriodminute = mPeriodminute;
        this.mState = mState;
    }
}
