/*
 * Extends SimpleEffectContentItem with separate preview, shooting and thumbnail values. The
 * preview and shooting getters fall back to the inherited mDefault when their own value is null or
 * empty.
 */
package com.renvizo.preview.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class EffectContentItem extends SimpleEffectContentItem {
    @SerializedName("preview")
    private String mPreview;
    @SerializedName("shooting")
    private String mShooting;
    @SerializedName("thumbnail")
    private String mThumbnail;

    /**
     * TextUtils.isEmpty treats null and zero length alike, so an absent "preview" key with a
     * default of "x" returns "x".
     */
    public String getPreview() {
        if (!TextUtils.isEmpty(mPreview)) {
            return mPreview;
        }
        return mDefault;
    }

    //使用时判空并使用getDefault
    public String getPureShooting() {
        return mShooting;
    }

    //给默认值
    public String getShooting() {
        if (!TextUtils.isEmpty(mShooting)) {
            return mShooting;
        }
        return mDefault;
    }

    /**
     * No fallback here, unlike the preview and shooting getters: an absent thumbnail returns null.
     */
    public String getThumbnail() {
        return mThumbnail;
    }

    public void setShooting(String shooting) {
        mShooting = shooting;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }
}
