/*
 * Top-level Gson target that bundles the four offer variants under their JSON keys; any key
 * missing from the response leaves its field null.
 */
package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SecondaryRetentionData implements Serializable {

    @SerializedName("normalSku")
    private NormalSku normalSku;
    @SerializedName("normalSkuAll")
    private NormalSkuAll normalSkuAll;
    @SerializedName("tryAllSku")
    private TryAllSku tryAllSku;
    @SerializedName("tryDefaultSku")
    private TryDefaultSku tryDefaultSku;
}
