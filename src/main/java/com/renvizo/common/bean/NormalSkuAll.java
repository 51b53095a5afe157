/*
 * Groups several product offers parsed from one JSON object, together with a shared retention
 * title, text and image link; Gson fills all four fields from their annotated keys.
 */
package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NormalSkuAll implements Serializable {

    /**
     * Gson builds each ProductList element from the JSON array; if the key is absent, the list
     * stays null rather than empty.
     */
    @SerializedName("productLists")
    private List<ProductList> productLists;
    @SerializedName("secondaryRetentionImgUrl")
    private String secondaryRetentionImgUrl;
    @SerializedName("secondaryRetentionTitle")
    private String secondaryRetentionTitle;
    @SerializedName("secondaryRetentionTxt")
    private String secondaryRetentionTxt;

    public final List<ProductList> getProductLists() {
        return productLists;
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
}
