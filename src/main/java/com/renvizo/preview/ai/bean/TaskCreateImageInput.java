package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The image of a TaskCreateInputData: the uploaded input photo, named by its object key in the bucket the
 * STS grant gave (the server reads it from there).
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
