/*
 * Represents one per-code row of a batch exchange response, filled by Gson from the annotated
 * keys. BatchExchangeFilterResultBean's helpers read it through isSuccess, getFilterId,
 * getFilterName and getErrorMsg. Because success is a primitive, an item whose JSON lacks that key
 * reads as false and is counted among the failures by those helpers.
 */
package com.renvizo.base.basebean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BatchRedeemResultItem implements Serializable
{
    @SerializedName("filterId")
    private String filterId;
    @SerializedName("filterName")
    private String filterName;
    @SerializedName("filterIcon")
    private String filterIcon;
    @SerializedName("filterType")
    private int filterType;
    @SerializedName("success")
    private boolean success;
    @SerializedName("errorMsg")
    private String errorMsg;
    @SerializedName("redeemCode")
    private String redeemCode;
    @SerializedName("isSelf")
    private boolean isSelf;
    @SerializedName("senderUserId")
    private String senderUserId;
    @SerializedName("senderNickname")
    private String senderNickname;

    public final String getErrorMsg()
    {
        return errorMsg;
    }

    public final String getFilterId()
    {
        return filterId;
    }

    public final String getFilterName()
    {
        return filterName;
    }

    public final String getRedeemCode()
    {
        return redeemCode;
    }

    public final String getSenderUserId()
    {
        return senderUserId;
    }

    public final boolean isSelf()
    {
        return isSelf;
    }

    /**
     * Drives every success/failure split made in BatchExchangeFilterResultBean.
     */
    public final boolean isSuccess()
    {
        return success;
    }
}
