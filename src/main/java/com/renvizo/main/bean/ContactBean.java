/*
 * Gson target for contact data: the JSON keys QRCodeUrl, logoUrl, QQGroupNum and QQGroupUrl fill
 * the private fields, and the getters return the QR code URL and the QQ group number and URL.
 */
package com.renvizo.main.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactBean implements Serializable {
    @SerializedName("QRCodeUrl")
    private String QRCodeUrl;
    @SerializedName("logoUrl")
    private String logoUrl;
    @SerializedName("QQGroupNum")
    private String mQQGroupNum;
    @SerializedName("QQGroupUrl")
    private String mQQGroupUrl;

    public final String getQqGroupNum(){
        return mQQGroupNum;
    }

    public final String getQqGroupUrl(){
        return mQQGroupUrl;
    }

    public final String getQrCodeUrl(){
        return QRCodeUrl;
    }
}
