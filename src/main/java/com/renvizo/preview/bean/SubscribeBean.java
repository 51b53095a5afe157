/*
 * Serializable subscription offer that Gson fills from the id, name, originalPrice and
 * currentPrice keys, with prices kept as strings. The two description fields have no
 * @SerializedName, so Gson matches them by their field names.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscribeBean implements Serializable {

    @SerializedName("id")
    public long mBusinessId;
    public String mTopDesc;
    public String mBottomDesc;
    @SerializedName("name")
    public String mName;
    @SerializedName("originalPrice")
    public String mOriginPrice;
    @SerializedName("currentPrice")
    public String mCurrentPrice;
}
