/*
 * Gson-mapped item whose JSON key default, a reserved word in Java, is read into the string field
 * mDefault.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SimpleEffectContentItem implements Serializable {

    @SerializedName("default")
    protected String mDefault;

    public String getDefault() {
        return mDefault;
    }

    public void setDefault(String defaultInfo) {
        mDefault = defaultInfo;
    }
}
