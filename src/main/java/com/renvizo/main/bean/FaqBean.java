/*
 * One FAQ entry parsed by Gson from the keys question and answerUrl. mType has no JSON key and is
 * set through setType, and FaqAdapter reads it to choose the row layout.
 */
package com.renvizo.main.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaqBean implements Serializable {
    @SerializedName("question")
    String mTitle;
    @SerializedName("answerUrl")
    String mLinkUrl;
    @Expose(deserialize = false, serialize = false)
    int mType;

    public final String getTitle() {
        return mTitle;
    }

    public final void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public final String getLinkUrl() {
        return mLinkUrl;
    }

    public final int getType() {
        return mType;
    }

    public final void setType(int mType) {
        this.mType = mType;
    }
}
