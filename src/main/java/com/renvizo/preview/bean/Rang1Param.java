/*
 * Gson-mapped range whose JSON keys defaultValue, name and value become a float default and two
 * lists of floats. Unlike Rang2Param, the name list here holds numbers and the default is a float
 * rather than an int. Fields stay null or zero when their keys are missing.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Rang1Param implements Serializable  {
    @SerializedName("defaultValue")
    private float mDefaultValue;
    @SerializedName("name")
    private List<Float>       mNameList;
    @SerializedName("value")
    private List<Float>       mValueList;

    public float getDefaultValue() {
        return mDefaultValue;
    }

    public List<Float> getNameList() {
        return mNameList;
    }

    public List<Float> getValueList() {
        return mValueList;
    }

    public void setDefaultValue(float defaultValue) {
        mDefaultValue = defaultValue;
    }

    public void setNameList(List<Float> nameList) {
        mNameList = nameList;
    }

    public void setValueList(List<Float> valueList) {
        mValueList = valueList;
    }
}
