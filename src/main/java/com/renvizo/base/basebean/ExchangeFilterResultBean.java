/*
 * Response of a single-code exchange as read by Gson. It exposes the granted filter ids and names,
 * the popup text and the sender details through plain getters.
 */
package com.renvizo.base.basebean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExchangeFilterResultBean implements Serializable
{
    @SerializedName("filterIds")
    private List<String> filterIds;
    @SerializedName("popupText")
    private String popupText;
    /**
     * Boxed, so an absent key leaves it null rather than false. Callers of getIsSelf() must handle
     * null before unboxing.
     */
    @SerializedName("isSelf")
    private Boolean isSelf;
    @SerializedName("senderUserId")
    private String senderUserId;
    @SerializedName("filterNameList")
    private List<String> filterNameList;

    public final List<String> getFilterIds()
    {
        return this.filterIds;
    }

    public final List<String> getFilterNameList()
    {
        return this.filterNameList;
    }

    public final Boolean getIsSelf()
    {
        return this.isSelf;
    }

    public final String getPopupText()
    {
        return this.popupText;
    }

    public final String getSenderUserId()
    {
        return this.senderUserId;
    }
}
