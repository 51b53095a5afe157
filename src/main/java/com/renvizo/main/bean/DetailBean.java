/*
 * Gson target holding a version number and a resource URL, read from the keys version and resUrl.
 */
package com.renvizo.main.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DetailBean implements Serializable {
    @SerializedName("version")
    public int mVersion;

    @SerializedName("resUrl")
    public String mResUrl;
}
