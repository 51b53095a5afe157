/*
 * Carries the reply to order creation: Gson maps outTradeNo onto orderNum and the nested payParam
 * object onto preOrderBean.
 */
package com.renvizo.pay.mainland.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MainlandOrderBean implements Serializable {
    @SerializedName("outTradeNo")
    public String orderNum;
    @SerializedName("paymentChannel")
    public String paymentChannel;
    @SerializedName("payParam")
    public MainlandPayParamBean preOrderBean;
}
