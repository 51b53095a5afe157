/*
 * Describes an effect parameter with fixed choices: mDefaultIndex picks the default from the
 * inherited value list, whose entries 0 and 1 also serve as min and max for the 0–100 progress.
 */
package com.renvizo.preview.bean;

import AppLogger.Logger2;
import AppLogger.LogMessageBuilder;

import java.util.List;

public class DiscreteNodeBean extends EffectNodeParamBean {

    private int mDefaultIndex;

    private List<String> mNameList;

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
        // Example: values [0, 10, 2.5] with index 2 give 25; an index past the end of the list
        // makes get throw.
        return (int) ((mValueList.get(mDefaultIndex) - min) / (max - min) * 100f);
    }

    @Override
    public float getSDKDefaultValue() {
        return mValueList.get(mDefaultIndex);
    }

    public int getDefaultIndex() {
        return mDefaultIndex;
    }

    public List<String> getNameList() {
        return mNameList;
    }

    public void setDefaultIndex(final int defaultIndex) {
        mDefaultIndex = defaultIndex;
    }

    public void setNameList(final List<String> nameList) {
        mNameList = nameList;
    }
}
