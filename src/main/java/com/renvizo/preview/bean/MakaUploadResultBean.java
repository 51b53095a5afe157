/*
 * Holds one string read from the JSON key url; getUrl and setUrl are its only methods.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MakaUploadResultBean implements Serializable {

    @SerializedName("url")
    String mUrl;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
