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

    @Override
    public void copyTo(Effect target) {
        super.copyTo(target);
        if (target instanceof FilterEffect) {
            FilterEffect filter = (FilterEffect) target;
            filter.resPath = resPath;
            filter.installPath = installPath;
            filter.ratio = ratio;
            filter.rotation = rotation;
        }
    }
}
