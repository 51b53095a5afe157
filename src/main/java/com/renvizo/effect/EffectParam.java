/*
 * Holds one tunable effect parameter: an int type, a string key, a float value with its min, max
 * and step, and a description, plus four int glue fields. Type, key, range, step and description
 * are fixed once constructed, while value and the glue fields can be changed through setters. The
 * class adds no checks of its own, so callers keep the value within range.
 */
package com.renvizo.effect;

import com.renvizo.common.sdk.base.Param;

public class EffectParam extends Param {
    private int type;
    private String key;
    private float value;
    private float min;
    private float max;
    private float step;
    private String desc;
    private int glueType;
    private int glueInputId;
    private int glueInputWidth;
    private int glueInputHeight;


    /**
     * Leaves all four glue fields at their default of 0.
     */
    public EffectParam(int type, String key, float value, float min, float max, float step, String desc) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.min = min;
        this.max = max;
        this.step = step;
        this.desc = desc;
    }

    /**
     * Same as the seven-argument form but also sets the glue type, input id, and input width and
     * height.
     */
    public EffectParam(int type, String key, float value, float min, float max, float step, String desc, int glueType, int glueInputId, int glueInputWidth, int glueInputHeight) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.min = min;
        this.max = max;
        this.step = step;
        this.desc = desc;
        this.glueType = glueType;
        this.glueInputId = glueInputId;
        this.glueInputWidth = glueInputWidth;
        this.glueInputHeight = glueInputHeight;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }
    public float getValue() {
        return value;
    }
    /**
     * Stores the value as given, with no clamping to min and max and no rounding to step.
     */
    public void setValue(float value) {
        this.value = value;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getStep() {
        return step;
    }

    public String getDesc() {
        return desc;
    }
    public int getGlueType() {
        return glueType;
    }
    public void setGlueType(int glueType) {
        this.glueType = glueType;
    }
    public int getGlueInputId() {
        return glueInputId;
    }

    public void setGlueInputId(int glueInputId) {
        this.glueInputId = glueInputId;
    }

    public int getGlueInputWidth() {
        return glueInputWidth;
    }

    public void setGlueInputWidth(int glueInputWidth) {
        this.glueInputWidth = glueInputWidth;
    }

    public int getGlueInputHeight() {
        return glueInputHeight;
    }

    public void setGlueInputHeight(int glueInputHeight) {
        this.glueInputHeight = glueInputHeight;
    }

}
