/*
 * Value object for one row of sport history. The constructor fixes the step, distance and calorie
 * totals and the date key, and getters read them back. There are no setters, so an item cannot be
 * changed after it is built.
 */
package com.lanratra.ibraceletplus.sport8.utils;

/**
 * Steps, distance and calories of one history row (hour, day or month, after its date key). The
 * rates are percentages from 0 to 100.
 */
public class SportHistoryItem {

    private int mStep;
    private int mDistance;
    private int mCalorie;
    private String mDate;
    
    /**
     * Rates against the other rows and against the goal. The constructor does not set them, so
     * they read 0 as built.
     */
    private int mStepRate;
    private int mDistanceRate;
    private int mCalorieRate;
    
    private int mStepGoalRate;
    private int mDistanceGoalRate;
    private int mCalorieGoalRate;

    public SportHistoryItem(int mStep, int mDistance, int mCalorie, String mDate) {
        super();
        this.mStep = mStep;
        this.mDistance = mDistance;
        this.mCalorie = mCalorie;
        this.mDate = mDate;
    }

    public int getStep() {
        return mStep;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getCalorie() {
        return mCalorie;
    }

    public int getStepRate() {
        return mStepRate;
    }

    public int getDistanceRate() {
        return mDistanceRate;
    }

    public int getCalorieRate() {
        return mCalorieRate;
    }

    public int getStepGoalRate() {
        return mStepGoalRate;
    }

    public int getDistanceGoalRate() {
        return mDistanceGoalRate;
    }

    public int getCalorieGoalRate() {
        return mCalorieGoalRate;
    }
    
}
