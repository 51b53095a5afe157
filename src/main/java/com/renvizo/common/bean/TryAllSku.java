/*
 * Gson model of the secondary retention offer. Each field is filled from the JSON key of the same
 * name and read back through a final getter. Any field stays null when its key is absent.
 */
package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The second retention offer with all plans: its texts and the plan list. */
public class TryAllSku implements Serializable {
    /**
     * The getter returns this same list reference, so callers that change the list change this
     * object's state.
     */
    @SerializedName("productLists")
    private List<ProductList> productLists;
    @SerializedName("secondaryRetentionTitle")
    private String secondaryRetentionTitle;
    @SerializedName("secondaryRetentionTxt")
    private String secondaryRetentionTxt;
    @SerializedName("secondaryRetentionImgUrl")
    private String secondaryRetentionImgUrl;

    public final List<ProductList> getProductLists() {
        return productLists;
    }

    public final String getSecondaryRetentionTitle() {
        return secondaryRetentionTitle;
    }

    public final String getSecondaryRetentionTxt() {
        return secondaryRetentionTxt;
    }

    public final String getSecondaryRetentionImgUrl() {
        return secondaryRetentionImgUrl;
    }
}
