/*
 * Serializable VIP display entry that Gson fills from the desc, layoutType and resourceUrl keys,
 * exposed through plain getters and setters.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipInfoBean implements Serializable {

    @SerializedName("desc")
    private String mDesc;
    /**
     * A missing layoutType key leaves this int at 0, and missing string keys stay null.
     */
    @SerializedName("layoutType")
    private int mLayoutType;
    @SerializedName("resourceUrl")
    private String mResourceUrl;


    public String getDesc() {
        return mDesc;
    }

    public int getLayoutType() {
        return mLayoutType;
    }

    public String getResourceUrl() {
        return mResourceUrl;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setLayoutType(int layoutType) {
        mLayoutType = layoutType;
    }

    public void setResourceUrl(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }
}
