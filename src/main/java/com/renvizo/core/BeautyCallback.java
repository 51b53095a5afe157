package com.renvizo.core;

/**
 * The beauty effect (smoothing, whitening, face shape): its parameters are the render library's
 * beauty values keyed by their numeric type, e.g. "101" -> 0.5.
 */
public class BeautyCallback extends Effect {
    public void setBeautyParam(int type, float value) {
        params.put(String.valueOf(type), value);
    }

    public boolean isEmpty() {
        for (Float value : params.values()) {
            if (value != null && value != 0f) {
                return false;
            }
        }
        return true;
    }
}
