/*
 * Mutable description of one adjustable parameter. It holds an int key, a current float value, a
 * display name, a resource id and three optional event names, one each for show, adjust and reset.
 * The getters and setters give plain access to each field.
 */
package com.renvizo.preview.bean;

public class BeautyParamBean {
    private int mKey;
    private float mValue;
    private String mName;
    private int mResId;

    /**
     * These three names stay null unless passed to the seven-argument constructor or set
     * afterwards.
     */
    private String mShowEvent;
    private String mAdjustEvent;
    private String mResetEvent;

    /**
     * Leaves all three event names null.
     */
    public BeautyParamBean(int key, float value, String name, int resId) {
        mKey = key;
        mValue = value;
        mName = name;
        mResId = resId;
    }

    public BeautyParamBean(int key, float value, String name, int resId, String showEvent, String adjustEvent, String
            resetEvent) {
        mKey = key;
        mValue = value;
        mName = name;
        mResId = resId;
        mShowEvent = showEvent;
        mAdjustEvent = adjustEvent;
        mResetEvent = resetEvent;
    }

    public String getAdjustEvent() {
        return mAdjustEvent;
    }

    public int getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public int getResId() {
        return mResId;
    }

    public String getResetEvent() {
        return mResetEvent;
    }

    public String getShowEvent() {
        return mShowEvent;
    }

    public float getValue() {
        return mValue;
    }

    public void setAdjustEvent(String adjustEvent) {
        this.mAdjustEvent = adjustEvent;
    }

    public void setKey(int key) {
        this.mKey = key;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setResId(int resId) {
        this.mResId = resId;
    }

    public void setResetEvent(String resetEvent) {
        this.mResetEvent = resetEvent;
    }

    public void setShowEvent(String showEvent) {
        this.mShowEvent = showEvent;
    }

    public void setValue(float value) {
        this.mValue = value;
    }
}
