package com.renvizo.preview.utils.border;

import android.view.View;

import com.renvizo.preview.bean.BaseBorderBean;

/** One border (fitting) shown over the preview, with the border description it was made from. */
public class BaseBorder {
    public final String type;
    public final FittingConfig config;

    public BaseBorder(String type, FittingConfig config) {
        this.type = type;
        this.config = config;
    }

    /** The view the border is drawn in, once it is laid out over the picture. */
    public View view;

    public View getView() {
        return view;
    }

    public FittingConfig getFittingConfig() {
        return config;
    }

    public String getFittingInstallPath() {
        return config == null ? null : config.getInstallPath();
    }

    public BaseBorderBean getContentBean() {
        return config == null ? null : config.getFittingBean();
    }
}
