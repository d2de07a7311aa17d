/*
 * Mutable holder of the profile fields, filled one setter at a time. Each setter overwrites its
 * field with the value given, null included. Nothing is checked or converted, so the birthday
 * stays in whatever string form the caller passes.
 */
package com.lanratra.ibraceletplus.sport8.utils;

/**
 * The stored user profile.
 */
public class UserProfile {

    private String mUsername;
    private String mNickname;
    private int mGender;
    private int mWeight;
    private int mHeight;
    private String mBirthday;

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }
    public void setNickname(String mNickname) {
        this.mNickname = mNickname;
    }
    public void setGender(int mGender) {
        this.mGender = mGender;
    }
    public void setWeight(int mWeight) {
        this.mWeight = mWeight;
    }
    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }
    public void setBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }
}
