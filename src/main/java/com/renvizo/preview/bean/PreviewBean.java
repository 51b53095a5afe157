/*
 * Pairs a theme entity with a string stored as mMediaBean. The constructor sets both, setters can
 * replace them, and neither is checked for null.
 */
package com.renvizo.preview.bean;

import com.renvizo.preview.db.entity.ThemeEntity;

public class PreviewBean {
    ThemeEntity mThemeEntity;
    String mMediaBean;

    public PreviewBean(ThemeEntity themeEntity, String mediaBean) {
        this.mThemeEntity = themeEntity;
        this.mMediaBean = mediaBean;
    }

    public ThemeEntity getThemeEntity() {
        return mThemeEntity;
    }

    public void setThemeEntity(ThemeEntity themeEntity) {
        mThemeEntity = themeEntity;
    }

    public String getMediaBean() {
        return mMediaBean;
    }

    public void setMediaBean(String mediaBean) {
        mMediaBean = mediaBean;
    }
}
