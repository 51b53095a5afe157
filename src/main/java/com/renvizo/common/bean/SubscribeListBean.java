package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped list of SKUs plus payment instructions; either field may be null if absent from the
 * response.
 */
public class SubscribeListBean implements Serializable {
    @SerializedName("paymentInstructions")
    private String paymentInstructions;
    @SerializedName("indexVipInstructions")
    private String indexVipInstructions;
    @SerializedName("indexNotVipInstructions")
    private String indexNotVipInstructions;
    @SerializedName("skus")
    List<SubscribeBean> mSkus;

    public final String getPaymentInstructions() {
        return paymentInstructions;
    }

    public final List<SubscribeBean> getSkus() {
        return mSkus;
    }
}
