/*
 * Generic response wrapper: "code" gives the status and "info" the payload of type Data. mCode
 * starts at -1, so isSuccess is false unless a code of 0 is read or set.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MakaResponseBean<Data> implements Serializable {

    @SerializedName("code")
    int mCode = -1;
    @SerializedName("info")
    Data mData;

    public int getCode() {
        return mCode;
    }

    public Data getData() {
        return mData;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public void setData(Data data) {
        mData = data;
    }
}
