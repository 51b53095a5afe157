/*
 * Holds an integer width and height, read by Gson from "width" and "height" or set through the
 * constructor.
 */
package com.renvizo.preview.bean.frame;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SizeInfo implements Serializable {

    public SizeInfo(int width, int hight) {
        mWidth = width;
        mHeight = hight;
    }

    @SerializedName("width")
    public int mWidth;

    @SerializedName("height")
    public int mHeight;
}
