/*
 * Holds an image and an optional query text as one request object; the one-argument constructor
 * leaves query null, and toString renders both fields, with the query in quotes.
 */
package com.renvizo.preview.ai.bean;

import AppLogger.LogUtils;

import androidx.annotation.Keep;

@Keep
public class FilterRecommendRequest {

    public FilterRecommendRequest(ImageInfo image, String query) {
        this.image = image;
        this.query = query;
    }

    private ImageInfo image;
    private String query;

    @Override
    public String toString() {
        // The builder already holds the prefix and the image here, and LogUtils.appendAndBuild
        // receives the query and the closing quote and brace; its result is returned.
        return LogUtils.appendAndBuild(new StringBuilder("FilterRecommendRequest{image=").append(image).append(", query='"),
                query, "'}");
    }

    /**
     * Use this when no query text is supplied; query stays null until setQuery is called.
     */
    public FilterRecommendRequest(ImageInfo image) {
        this.image = image;
    }

    public ImageInfo getImage() {
        return image;
    }

    public String getQuery() {
        return query;
    }

    public void setImage(ImageInfo image) {
        this.image = image;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
