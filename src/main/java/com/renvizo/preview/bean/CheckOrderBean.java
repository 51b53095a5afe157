/*
 * Gson-mapped order status result holding the outTradeNo and orderPayStatus strings as public
 * fields.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckOrderBean implements Serializable {
    @SerializedName(value = "outTradeNo")
    public String outTradeNo;

    @SerializedName(value = "orderPayStatus")
    public String orderPayStatus;
}
