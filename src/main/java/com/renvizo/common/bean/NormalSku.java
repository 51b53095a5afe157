/*
 * Holds one product offer as parsed by Gson, with each field bound to its JSON key through
 * @SerializedName, and Serializable so it can be passed along whole. It carries the offer's name,
 * price and product id, plus the texts, image link and button labels for a retention screen.
 * Getters and setters cover part of these fields.
 */
package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NormalSku implements Serializable {

    /**
     * The annotation string, not the Java field name, decides which JSON key fills a field, so
     * renaming a field keeps the mapping while editing the string changes it.
     */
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
     * A missing timeType key leaves this at 0, while a missing string key leaves its field null.
     */
    @SerializedName("timeType")
    private int timeType;

    /**
     * Getters hand back whatever Gson stored, so callers must expect null for any key the response
     * left out.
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

    public final String getSecondaryRetentionButtonTxt() {
        return secondaryRetentionButtonTxt;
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

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPrice(String price) {
        this.price = price;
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
