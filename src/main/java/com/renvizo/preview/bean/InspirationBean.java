/*
 * Inspiration entry read from JSON: a description, media file strings under "file", and a "title"
 * value stored in mTags. The setter stores the list reference and getMediaList returns it
 * directly, so changes made by callers show in the bean.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InspirationBean implements Serializable {
    @SerializedName("describe")
    private String mDesc;
    @SerializedName("file")
    private List<String> mMediaList;
    @SerializedName("title")
    private String mTags;

    public String getDesc() {
        return mDesc;
    }

    public List<String> getMediaList() {
        return mMediaList;
    }

    public String getTags() {
        return mTags;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setMediaList(List<String> mediaList) {
        mMediaList = mediaList;
    }

    public void setTags(String tags) {
        mTags = tags;
    }
}
