package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The image of a TaskCreateInputData: the URL of the uploaded input photo.
 */
@Keep
public class TaskCreateImageInput {
    @SerializedName("url")
    private String url;

    public TaskCreateImageInput(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
