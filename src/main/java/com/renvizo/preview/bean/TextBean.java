/*
 * Holds one piece of text content; Gson fills mContent from the JSON key "content", so the Java
 * field can be renamed freely.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TextBean implements Serializable{

    @SerializedName("content")
    private String mContent;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
