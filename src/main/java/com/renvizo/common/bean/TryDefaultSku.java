/*
 * Holds the default trial offer parsed by Gson, using the same JSON keys as the normal single
 * offer: name, price, product id, subscription details, and the retention screen's texts, image
 * link and button labels. Fields are bound by @SerializedName and filled by reflection. The
 * getters and setters serve code that reads or adjusts the offer after parsing.
 */
package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TryDefaultSku implements Serializable {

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
    @SerializedName("secondaryRetentionImgUrl")
    private String secondaryRetentionImgUrl;
    @SerializedName("secondaryRetentionTitle")
    private String secondaryRetentionTitle;
    @SerializedName("secondaryRetentionTxt")
    private String secondaryRetentionTxt;
    @SerializedName("subscribeTime")
    private String subscribeTime;
    /**
     * Left at 0 when the key is absent from the JSON.
     */
    @SerializedName("timeType")
    private int timeType;

    /**
     * Each getter returns the parsed value, or null when the response omitted that key.
     */
    public final String getName() {
        return name;
    }

    public final String getPrice() {
        return price;
    }

    public final String getProductId() {
        return productId;
    }

    public final String getSecondaryRetentionButtonTitle() {
        return secondaryRetentionButtonTitle;
    }

    public final String getSecondaryRetentionImgUrl() {
        return secondaryRetentionImgUrl;
    }

    public final String getSecondaryRetentionTitle() {
        return secondaryRetentionTitle;
    }

    public final String getSecondaryRetentionTxt() {
        return secondaryRetentionTxt;
    }

    /**
     * Setters overwrite parsed values in place on this instance, so every holder of the same
     * object sees the change.
     */
    public final void setName(String name) {
        this.name = name;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final void setSecondaryRetentionButtonTitle(String secondaryRetentionButtonTitle) {
        this.secondaryRetentionButtonTitle = secondaryRetentionButtonTitle;
    }

    public final void setSecondaryRetentionButtonTxt(String secondaryRetentionButtonTxt) {
        this.secondaryRetentionButtonTxt = secondaryRetentionButtonTxt;
    }

    public final void setSecondaryRetentionImgUrl(String secondaryRetentionImgUrl) {
        this.secondaryRetentionImgUrl = secondaryRetentionImgUrl;
    }

    public final void setSecondaryRetentionTitle(String secondaryRetentionTitle) {
        this.secondaryRetentionTitle = secondaryRetentionTitle;
    }

    public final void setSecondaryRetentionTxt(String secondaryRetentionTxt) {
        this.secondaryRetentionTxt = secondaryRetentionTxt;
    }
}
