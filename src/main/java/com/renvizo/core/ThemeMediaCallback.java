package com.renvizo.core;

/** The theme's own media (a still or a video the theme lays over the preview): its source path. */
public class ThemeMediaCallback extends Effect {
    public static final String PARAM_SOURCE = "theme-media-source";

    public void setSource(String source) {
        setParam(PARAM_SOURCE, source);
    }

    public String getSource() {
        return getTextParam(PARAM_SOURCE);
    }
}
