/*
 * Gson-mapped description of one parameter. The JSON keys uniform, name, type and range fill the
 * four fields, and range is kept as an unparsed Gson JsonObject that callers must interpret. The
 * getters and setters expose each field without checks.
 */
package com.renvizo.preview.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParamNodeBean implements Serializable  {
    /**
     * Stays 0 when the JSON has no uniform key.
     */
    @SerializedName("uniform")
    private int mBindingUniform ;
    @SerializedName("name")
    protected String       mName;
    @SerializedName("type")
    private String mType;
    @SerializedName("range")
    private JsonObject mRange;

    public int getBindingUniform() {
        return mBindingUniform;
    }

    public String getName() {
        return mName;
    }

    public JsonObject getRange() {
        return mRange;
    }

    public String getType() {
        return mType;
    }

    public void setBindingUniform(int bindingUniform) {
        mBindingUniform = bindingUniform;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setRange(JsonObject range) {
        mRange = range;
    }

    public void setType(String type) {
        mType = type;
    }
}
