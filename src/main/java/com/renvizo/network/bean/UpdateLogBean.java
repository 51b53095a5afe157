/*
 * Gson-mapped holder for a single url string read from the key url.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateLogBean implements Serializable {

    @SerializedName(value = "url")
    public String mUrl;
}
