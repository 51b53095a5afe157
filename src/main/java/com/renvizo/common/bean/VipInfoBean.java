package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One page of the VIP benefits banner: an image or video and its description. */
public class VipInfoBean implements Serializable {
    @SerializedName("resourceUrl")
    private String resourceUrl;
    /** 1: video, otherwise image. */
    @SerializedName("layoutType")
    private int layoutType;
    @SerializedName("desc")
    private String desc;

    public String getResourceUrl() {
        return resourceUrl;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getDesc() {
        return desc;
    }
}
