package com.renvizo.core;

/**
 * One picture adjustment (brightness, contrast, saturation, ...), named by its "adjust-type" text
 * parameter, with its value.
 */
public class AdjustEffect extends Effect {
    public static final String PARAM_TYPE = "adjust-type";

    public float value;

    public String getType() {
        return textParams.get(PARAM_TYPE);
    }

    @Override
    public void copyTo(Effect target) {
        super.copyTo(target);
        if (target instanceof AdjustEffect) {
            ((AdjustEffect) target).value = value;
        }
    }
}
