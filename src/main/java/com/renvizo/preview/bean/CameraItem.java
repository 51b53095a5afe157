/*
 * Gson-mapped choice list: "support" fills the options, "default" gives the index of the
 * preselected one, and getDefault resolves that index to a string.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CameraItem implements Serializable {

    @SerializedName("support")
    private List<String> mList;

    @SerializedName("default")
    private int mDefaultIndex;

    /**
     * Returns "" when the list is missing or the index is past its end, for example with two
     * entries and index 2; only the upper bound is checked before List.get.
     */
    public String getDefault() {
        if (mList == null) {
            return "";
        }
        if (mDefaultIndex < mList.size()) {
            return mList.get(mDefaultIndex);
        }
        return "";
    }

    public int getDefaultIndex() {
        return mDefaultIndex;
    }

    public List<String> getList() {
        return mList;
    }

    public void setDefaultIndex(int defaultIndex) {
        mDefaultIndex = defaultIndex;
    }

    public void setList(List<String> lists) {
        mList = lists;
    }

}
