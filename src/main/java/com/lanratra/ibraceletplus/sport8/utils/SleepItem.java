/*
 * Holds one int type and one float angle with plain getters and setters; the constructor passes
 * both values through the setters.
 */
package com.lanratra.ibraceletplus.sport8.utils;

public class SleepItem {

    private int mType;
    private float mAngle;
    
    
    public SleepItem(int mType, float mAngle) {
        super();
        this.setmType(mType);
        this.setmAngle(mAngle);
    }
    public int getmType() {
        return mType;
    }
    public void setmType(int mType) {
        this.mType = mType;
    }
    public float getmAngle() {
        return mAngle;
    }
    public void setmAngle(float mAngle) {
        this.mAngle = mAngle;
    }
    
    
}
