package com.renvizo.core;

/**
 * A colour filter: the filter resource (its unpacked directory or installed path) and its
 * parameters, e.g. "filter-intensity". ratio and rotation describe the picture it is applied to.
 */
public class FilterEffect extends Effect {
    public static final String PARAM_PATH = "filter-path";
    public static final String PARAM_INTENSITY = "filter-intensity";

    public String resPath;
    public String installPath;
    public int ratio;
    public int rotation;

    public void setResPath(String resPath) {
        this.resPath = resPath;
        textParams.put(PARAM_PATH, resPath);
    }

    public String getResPath() {
        return resPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
        textParams.put(PARAM_PATH, installPath);
    }

    public String getInstallPath() {
        return installPath;
    }

    /** The filter's id (its theme key). */
    public String effectId;
    /** Where the filter's files are. */
    public final EffectEntity effectEntity = new EffectEntity();

    public String getEffectId() {
        return effectId;
    }

    /** The seed of the light-leak pattern (0 or less: none chosen). */
    public int randomSeed;

    /** Light leaks on or off: the filter draws them with randomSeed's pattern. */
    public void setLightLeakEnabled(boolean enabled) {
        setParam(enabled ? randomSeed : 0f, "light-leak-seed");
    }

    /** A value the filter's shader takes at uniform index uniform (the fitting parameter panel sets it). */
    public void setUniformValue(float value, int uniform) {
        setParam(value, "uniform-" + uniform);
    }

    public float getFloatParam(float defValue, String key) {
        Float value = params.get(key);
        return value != null ? value : defValue;
    }

    /** The filter resource's location: the installed copy when asked for and present, else the path it was set with. */
    public final class EffectEntity {
        public String getEffectPath(String effectId, boolean installed) {
            return installed && installPath != null ? installPath : resPath;
        }
    }

    @Override
    public void copyTo(Effect target) {
        super.copyTo(target);
        if (target instanceof FilterEffect) {
            FilterEffect filter = (FilterEffect) target;
            filter.resPath = resPath;
            filter.installPath = installPath;
            filter.effectId = effectId;
            filter.ratio = ratio;
            filter.rotation = rotation;
            filter.randomSeed = randomSeed;
        }
    }
}
