/*
 * Gson-mapped payment order: outTradeNo is read into mOrderNum and payParam into a nested
 * WXPreOrderBean.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderBean implements Serializable {

    @SerializedName("outTradeNo")
    public String          mOrderNum;

    @SerializedName("payParam")
    public WXPreOrderBean  mPreOrderBean;

}
