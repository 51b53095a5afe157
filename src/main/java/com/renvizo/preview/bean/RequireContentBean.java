/*
 * Gson-mapped holder for the JSON preProcess array, read into a list of strings and exposed
 * through a getter and a setter.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RequireContentBean implements Serializable {

    @SerializedName("preProcess")
    List<String> mPreProcessList;

    public List<String> getPreProcessList() {
        return mPreProcessList;
    }

    public void setPreProcessList(List<String> preProcessList) {
        mPreProcessList = preProcessList;
    }
}
