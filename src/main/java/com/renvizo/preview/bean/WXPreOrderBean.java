/*
 * Carries pre-order fields as strings; Gson maps keys such as "noncestr" and "timestamp" to
 * nonceStr and timeStamp, so the JSON spelling lives only in the annotations.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WXPreOrderBean implements Serializable {
    @SerializedName("noncestr")
    public String nonceStr;
    @SerializedName("packageValue")
    public String packageValue;
    @SerializedName("partnerId")
    public String partnerId;
    @SerializedName("prepayId")
    public String prepayId;
    @SerializedName("sign")
    public String sign;
    @SerializedName("timestamp")
    public String timeStamp;
}
