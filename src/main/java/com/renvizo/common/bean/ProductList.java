/*
 * Describes one entry of the productLists array. Gson parses it with the same keys as the
 * single-offer types, minus the retention image and screen texts, and it is read only through its
 * getters.
 */
package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductList implements Serializable {

    @SerializedName("calWeekPriceForYear")
    private String calWeekPriceForYear;
    @SerializedName("name")
    private String name;
    @SerializedName("nameSub")
    private String nameSub;
    @SerializedName("price")
    private String price;
    @SerializedName("productId")
    private String productId;
    @SerializedName("secondaryRetentionButtonTitle")
    private String secondaryRetentionButtonTitle;
    @SerializedName("secondaryRetentionButtonTxt")
    private String secondaryRetentionButtonTxt;
    @SerializedName("subscribeTime")
    private String subscribeTime;
    /**
     * Defaults to 0 when the key is missing; subscribeTime, like the other strings, is null in
     * that case.
     */
    @SerializedName("timeType")
    private int timeType;

    public final String getName() {
        return name;
    }

    public final String getPrice() {
        return price;
    }

    public final String getProductId() {
        return productId;
    }

    public final String getSecondaryRetentionButtonTxt() {
        return secondaryRetentionButtonTxt;
    }

    public final String getSubscribeTime() {
        return subscribeTime;
    }
}
