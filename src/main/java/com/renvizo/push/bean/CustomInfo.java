/*
 * Serializable holder for pass-through push data that Gson fills from a payload: a timeout kept as
 * text under the key timeOut, and an integer type.
 */
package com.renvizo.push.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomInfo implements Serializable {
    @SerializedName("timeOut")
    private String mTimeout;
    @SerializedName("type")
    private int mType;

    public final String getTimeout() {
        return mTimeout;
    }

    public final int getType() {
        return mType;
    }
}
