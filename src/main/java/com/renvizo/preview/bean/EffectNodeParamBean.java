/*
 * Abstract base for an effect parameter that converts between a 0 to 100 UI progress and an SDK
 * value. The range ends are the first two entries of mValueList. Subclasses supply the SDK default
 * and the default progress. Both conversions return 0 when the list is null, holds fewer than two
 * entries, or has equal ends.
 */
package com.renvizo.preview.bean;

import util.Logger2;
import util.LogMessageBuilder;
import util.LogUtils;

import java.io.Serializable;
import java.util.List;

public abstract class EffectNodeParamBean implements Serializable {
    public abstract float getSDKDefaultValue();

    protected String mType;
    protected String mName;
    protected List<Float> mValueList;
    protected float mMaxValue = -1;
    protected float mMinValue = -1;
    protected int mBindingUniform;

    public abstract int getDefaultUIProgress();

    public int getBindingUniform() {
        return mBindingUniform;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public List<Float> getValueList() {
        return mValueList;
    }

    public void setBindingUniform(int bindingUniform) {
        mBindingUniform = bindingUniform;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setValueList(List<Float> valueList) {
        mValueList = valueList;
    }

    /**
     * Normalises the value into the range, scales it to a percent, rounds it and clamps it to
     * 0..100. With range [0, 2], a value of 0.5 gives 25 and a value of 3 gives 150, clamped to
     * 100. A reversed range also works: [2, 0] with 0.5 gives 75.
     */
    public int calculatePercentFromValue(float value) {
        if (mValueList == null || mValueList.size() < 2) {
            return 0;
        }
        float min = mValueList.get(0);
        float max = (Float) LogMessageBuilder.getElement(mValueList, 1);
        // Equal ends would make max - min zero, and the division would then yield NaN or infinity.
        if (Float.compare(min, max) == 0) {//预防NaN
            Logger2.log("min and max same");
            return 0;
        }
        int out = Math.round((value - min) / (max - min) * 100);
        out = Math.min(100, out);
        out = Math.max(0, out);
        return out;
    }

    public float calculateSDKValue(int progress) {
        if (mValueList == null || mValueList.size() < 2) {
            return 0;
        }
        float min = mValueList.get(0);
        float max = (Float) LogMessageBuilder.getElement(mValueList, 1);
        if (Float.compare(min, max) == 0) {//预防NaN
            Logger2.log("min and max same");
            return 0;
        }
        // Progress is scaled to a 0..1 fraction before being passed along with both range ends,
        // e.g. 50 becomes 0.5.
        return LogUtils.interpolate(max, min, ((float) progress) / 100, min);
    }
}
