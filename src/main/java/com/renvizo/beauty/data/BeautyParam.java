/*
 * Holds one adjustable beauty setting: an integer key, a current value with its min, max and step,
 * and a description text. Only the value can change after construction, and setValue stores any
 * float without checking it against min or max.
 */
package com.renvizo.beauty.data;

import com.renvizo.common.sdk.base.Param;

/**
 * 美颜数据model
 */
public class BeautyParam extends Param {
    private int key;
    private float value;
    private float min;
    private float max;
    private float step;
    private String desc;

    public BeautyParam(int key, float value, float min, float max, float step, String desc) {
        this.key = key;
        this.value = value;
        this.min = min;
        this.max = max;
        this.step = step;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public int getKey() {
        return key;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public float getStep() {
        return step;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
