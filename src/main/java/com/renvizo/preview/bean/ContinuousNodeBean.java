/*
 * Describes an effect parameter with a continuous range: the inherited value list supplies min and
 * max at indexes 0 and 1, mDefaultValue holds the default, and getDefaultUIProgress maps that
 * default to a 0–100 position. getMinValue and getMaxValue instead read mNameList and cache the
 * result in the inherited fields.
 */
package com.renvizo.preview.bean;

import AppLogger.Logger2;
import AppLogger.LogMessageBuilder;

import java.util.List;

public class ContinuousNodeBean extends EffectNodeParamBean {

    private float mDefaultValue;

    //min max
    private List<Float> mNameList;

    @Override
    public int getDefaultUIProgress() {
        if (mValueList == null || mValueList.size() < 2) {
            return 0;
        }
        float min = mValueList.get(0);
        float max = (Float) LogMessageBuilder.getElement(mValueList, 1);
        if (Float.compare(min, max) == 0) {
            Logger2.warn("min and max same");
            return 0;
        }
        // Example: min 0, max 2 and default 0.5 give 25; the cast truncates toward zero, and a
        // default outside min..max yields a value outside 0..100.
        return (int) ((mDefaultValue - min) / (max - min) * 100f);
    }

    public float getMaxValue() {
        // A negative cached value counts as not yet loaded, so a genuinely negative bound is read
        // again on every call.
        if (mMaxValue < 0) {
            mMaxValue = (Float) LogMessageBuilder.getElement(mNameList, 1);
        }
        return mMaxValue;
    }

    public float getMinValue() {
        if (mMinValue < 0) {
            mMinValue = mNameList.get(0);
        }
        return mMinValue;
    }


    public float getDefaultValue() {
        return mDefaultValue;
    }

    public List<Float> getNameList() {
        return mNameList;
    }

    @Override
    public float getSDKDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(final float defaultValue) {
        mDefaultValue = defaultValue;
    }

    public void setNameList(final List<Float> nameList) {
        mNameList = nameList;
    }
}
