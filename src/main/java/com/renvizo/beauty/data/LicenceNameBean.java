/*
 * Gson maps the JSON field "name" to mName and "value" to mPath. Only the path has a getter, while
 * toString prints both fields.
 */
package com.renvizo.beauty.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LicenceNameBean implements Serializable {

    @SerializedName("value")
    private String mPath;

    @SerializedName("name")
    private String mName;

    public final String getPath() {
        return mPath;
    }

    @Override
    public final String toString() {
        return "LicenceBean{" +
                "mName='" + mName + '\'' +
                ", mPath='" + mPath + '\'' +
                '}';
    }
}
