/*
 * Item with a key, display name and thumbnail, set only by its constructors. The thumbnail comes
 * either from a drawable resource or from a URL, and each constructor leaves the other source at 0
 * or null.
 */
package com.renvizo.preview.bean;

import androidx.annotation.DrawableRes;

public class AiPlayerItem {
    private String key;
    private String name;
    @DrawableRes
    private int thumbnailRes;
    private String thumbnailUrl;

    public AiPlayerItem(String key, String name, @DrawableRes int thumbnailRes) {
        this.key = key;
        this.name = name;
        this.thumbnailRes = thumbnailRes;
        this.thumbnailUrl = null;
    }

    public AiPlayerItem(String key, String name, String thumbnailUrl) {
        this.key = key;
        this.name = name;
        this.thumbnailRes = 0;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getThumbnailRes() {
        return thumbnailRes;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * An empty URL counts as absent, and the URL constructor leaves thumbnailRes at 0.
     */
    public boolean isUsingUrlThumbnail() {
        return thumbnailUrl != null && !thumbnailUrl.isEmpty();
    }
}
