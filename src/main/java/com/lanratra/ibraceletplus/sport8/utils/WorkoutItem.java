package com.lanratra.ibraceletplus.sport8.utils;

/**
 * One workout sample: the count added since the previous sample and when it was taken, in
 * milliseconds.
 */
public class WorkoutItem {

    /**
     * The count is a delta, so a total is the sum over the samples.
     */
    private int mCount;
    private long mTimestamp;

    public int getCount() {
        return mCount;
    }
    public void setCount(int mCount) {
        this.mCount = mCount;
    }
    public long getTimestamp() {
        return mTimestamp;
    }
    public void setTimestamp(long mTimestamp) {
        this.mTimestamp = mTimestamp;
    }
}
