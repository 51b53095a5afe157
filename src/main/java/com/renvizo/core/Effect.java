package com.renvizo.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An effect the render engine applies: its parameters by name (a filter's path, its intensity,
 * ...) and, on the editing timeline, the clip and time window it applies to.
 */
public abstract class Effect {
    public MediaClip clip;
    protected long mInPoint;
    protected long mOutPoint = Long.MAX_VALUE;
    /** Number parameters by name, e.g. "filter-intensity" -> 1.0. */
    public final Map<String, Float> params = new LinkedHashMap<>();
    /** Text parameters by name, e.g. "filter-name" -> "effect_video". */
    public final Map<String, String> textParams = new LinkedHashMap<>();

    /** Sets a number parameter, e.g. setParam(1.0f, "filter-intensity"). */
    public void setParam(float value, String key) {
        params.put(key, value);
    }

    /** Sets a text parameter, e.g. setParam("filter-name", "effect_video"). */
    public void setParam(String key, String value) {
        textParams.put(key, value);
    }

    public Float getParam(String key) {
        return params.get(key);
    }

    public String getTextParam(String key) {
        return textParams.get(key);
    }

    /** A new effect of the same kind with the same parameters, attached to no clip. */
    public Effect createEffect() {
        Effect effect;
        try {
            effect = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot copy " + getClass(), e);
        }
        copyTo(effect);
        return effect;
    }

    public Effect copy() {
        return createEffect();
    }

    public void copyTo(Effect target) {
        target.params.clear();
        target.params.putAll(params);
        target.textParams.clear();
        target.textParams.putAll(textParams);
    }

    /** Points the effect at a clip and window; adding it to the clip is the caller's job. */
    public void attachTo(MediaClip clip, long inPoint, long outPoint) {
        this.clip = clip;
        this.mInPoint = inPoint;
        this.mOutPoint = outPoint;
    }

    public long getInPoint() {
        return mInPoint;
    }

    public long getOutPoint() {
        return mOutPoint;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + params + textParams;
    }
}
