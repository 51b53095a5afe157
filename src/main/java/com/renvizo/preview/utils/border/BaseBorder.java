package com.renvizo.preview.utils.border;

import com.renvizo.preview.bean.BaseBorderBean;

/** One border (fitting) shown over the preview, with the border description it was made from. */
public class BaseBorder {
    public final String type;
    public final FittingConfig config;

    public BaseBorder(String type, FittingConfig config) {
        this.type = type;
        this.config = config;
    }

    public BaseBorderBean getContentBean() {
        return config == null ? null : config.getFittingBean();
    }
}
