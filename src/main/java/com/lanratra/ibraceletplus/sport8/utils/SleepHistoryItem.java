/*
 * Holds sleep totals for four stages (awake, extremely light, light, deep), a rate per stage and a
 * goal rate per stage. All are ints that start at 0 unless set. Totals grow through addAwake,
 * addLight and addDeep, or through add, which merges another item field by field. Rates and goal
 * rates are only stored and returned; nothing here derives them from the totals.
 */
package com.lanratra.ibraceletplus.sport8.utils;

public class SleepHistoryItem {

    private int mAwake;
    private int mLight;
    private int mDeep;
    
    private int mExtremelyLight;
    
    private int mAwakeRate;
    private int mLightRate;
    private int mDeepRate;
    
    private int mExtremelyLightRate;
    
    private int mAwakeGoalRate;
    private int mLightGoalRate;
    private int mDeepGoalRate; 
    private int mExtremelyLightGoalRate;
    
    

    /**
     * The argument order is awake, extremely light, light, deep, which differs from the field
     * order. Rates and goal rates start at 0.
     */
    public SleepHistoryItem(int mAwake, int mExtremelyLight,int mLight, int mDeep) {
        super();
        this.mAwake = mAwake;
        this.setmExtremelyLight(mExtremelyLight);
        this.mLight = mLight;
        this.mDeep = mDeep;
    }
    
    public int getmAwake() {
        return mAwake;
    }
    public void setmAwake(int mAwake) {
        this.mAwake = mAwake;
    }
    
    public int getmLight() {
        return mLight;
    }
    public void setmLight(int mLight) {
        this.mLight = mLight;
    }
    public int getmDeep() {
        return mDeep;
    }
    public void setmDeep(int mDeep) {
        this.mDeep = mDeep;
    }
    
    /**
     * Adds to the running total; a negative amount lowers it, and int overflow is not checked.
     */
    public void addAwake(int seconds)
    {
        this.mAwake+=seconds;
    }
    public void addLight(int seconds)
    {
        this.mLight+=seconds;
    }
    public void addDeep(int seconds)
    {
        this.mDeep+=seconds;
    }
    
    /**
     * Sums all four durations and all four rates of sleepHistoryItem into this object. Light 1200
     * plus 1800 gives 3000, and lightRate 40 plus 30 gives 70: rates are summed, not averaged.
     * Goal rates stay untouched, and passing this object itself doubles every summed field.
     */
    public void add(SleepHistoryItem sleepHistoryItem)
    {
        this.mAwake+=sleepHistoryItem.getmAwake();
        this.mExtremelyLight+=sleepHistoryItem.getmExtremelyLight();
        this.mLight+=sleepHistoryItem.getmLight();
        this.mDeep+=sleepHistoryItem.getmDeep();
        
        this.mAwakeRate+=sleepHistoryItem.getmAwakeRate();
        this.mExtremelyLightRate+=sleepHistoryItem.getmExtremelyLightRate();
        this.mLightRate+=sleepHistoryItem.getmLightRate();
        this.mDeepRate+=sleepHistoryItem.getmDeepRate();
    }

    public int getmAwakeRate() {
        return mAwakeRate;
    }

    public void setmAwakeRate(int mAwakeRate) {
        this.mAwakeRate = mAwakeRate;
    }

    public int getmLightRate() {
        return mLightRate;
    }

    public void setmLightRate(int mLightRate) {
        this.mLightRate = mLightRate;
    }

    public int getmDeepRate() {
        return mDeepRate;
    }

    public void setmDeepRate(int mDeepRate) {
        this.mDeepRate = mDeepRate;
    }

    public int getmAwakeGoalRate() {
        return mAwakeGoalRate;
    }

    public void setmAwakeGoalRate(int mAwakeGoalRate) {
        this.mAwakeGoalRate = mAwakeGoalRate;
    }

    public int getmLightGoalRate() {
        return mLightGoalRate;
    }

    public void setmLightGoalRate(int mLightGoalRate) {
        this.mLightGoalRate = mLightGoalRate;
    }

    public int getmDeepGoalRate() {
        return mDeepGoalRate;
    }

    public void setmDeepGoalRate(int mDeepGoalRate) {
        this.mDeepGoalRate = mDeepGoalRate;
    }

    public int getmExtremelyLight() {
        return mExtremelyLight;
    }

    public void setmExtremelyLight(int mExtremelyLight) {
        this.mExtremelyLight = mExtremelyLight;
    }

    public int getmExtremelyLightGoalRate() {
        return mExtremelyLightGoalRate;
    }

    public void setmExtremelyLightGoalRate(int mExtremelyLightGoalRate) {
        this.mExtremelyLightGoalRate = mExtremelyLightGoalRate;
    }

    public int getmExtremelyLightRate() {
        return mExtremelyLightRate;
    }

    public void setmExtremelyLightRate(int mExtremelyLightRate) {
        this.mExtremelyLightRate = mExtremelyLightRate;
    }

    
}
