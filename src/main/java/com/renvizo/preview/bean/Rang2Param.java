/*
 * Gson-mapped range whose JSON key defaultValue is read into the int mDefaultIndex, with name as a
 * list of strings and value as a list of floats. These are the same keys Rang1Param uses, typed
 * differently. Nothing checks the index against the sizes of the two lists.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Rang2Param implements Serializable {
    @SerializedName("defaultValue")
    private int mDefaultIndex;
    @SerializedName("name")
    private List<String>       mNameList;
    @SerializedName("value")
    private List<Float>        mValueList;

    public int getDefaultIndex() {
        return mDefaultIndex;
    }

    public List<String> getNameList() {
        return mNameList;
    }

    public List<Float> getValueList() {
        return mValueList;
    }

    public void setDefaultIndex(int defaultIndex) {
        mDefaultIndex = defaultIndex;
    }

    public void setNameList(List<String> nameList) {
        mNameList = nameList;
    }

    public void setValueList(List<Float> valueList) {
        mValueList = valueList;
    }
}
