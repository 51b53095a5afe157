/*
 * Gson-mapped holder for a title, a content string and a headPic string. Each SerializedName
 * repeats its field name, which pins the JSON key, so renaming a Java field does not change what
 * Gson reads or writes.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RawCameraDescriptionBean implements Serializable {

    @SerializedName(value = "content")
    private String content;
    @SerializedName(value = "headPic")
    private String headPic;
    @SerializedName(value = "title")
    private String title;

    public String getContent() {
        return content;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
