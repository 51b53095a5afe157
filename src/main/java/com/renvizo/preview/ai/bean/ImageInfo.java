package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The image of a FilterRecommendRequest: the uploaded photo's URL (the same key FilterRevokeRequest
 * echoes back).
 */
@Keep
public class ImageInfo {
    @SerializedName("image_url")
    private String imageUrl;

    public ImageInfo(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "ImageInfo{image_url='" + imageUrl + "'}";
    }
}
