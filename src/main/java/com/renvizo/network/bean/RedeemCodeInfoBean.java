/*
 * Describes a redeem code and the filter it unlocks: the filter's id, key, name, icon, type and
 * sample list, plus the code's expiry, sender nickname, status code and three boolean flags. Gson
 * fills each field from the JSON key named in its SerializedName, and the accessors only read or
 * replace those values, with no checks.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RedeemCodeInfoBean implements Serializable {

    @SerializedName(value = "canRedeem")//可以使用
    private boolean canRedeem;
    /**
     * expireTime is kept as the raw JSON string; this class does not parse it or compare it with
     * the clock.
     */
    @SerializedName(value = "expireTime")//过期时间
    private String expireTime;
    @SerializedName(value = "filterIcon")
    private String filterIcon;
    @SerializedName(value = "filterId")
    private String filterId;
    @SerializedName(value = "filterKey")
    private String filterKey;
    @SerializedName(value = "filterName")
    private String filterName;
    /**
     * Gson leaves filterSamples null when the key is absent, so callers must check for null. The
     * getter returns this same list, so changes made through it alter the bean.
     */
    @SerializedName(value = "filterSamples")
    private List<String> filterSamples;
    @SerializedName(value = "filterType")
    private int filterType;
    /**
     * The boolean fields isOwned and isSelf get the accessors isOwned()/setOwned and
     * isSelf()/setSelf, while SerializedName keeps the JSON keys with their is prefix.
     */
    @SerializedName(value = "isOwned")//是否拥有兑换码
    private boolean isOwned;
    @SerializedName(value = "isSelf")//是否自己使用
    private boolean isSelf;
    /**
     * redeemStatus and filterType are raw int codes passed through unchanged; nothing here checks
     * their range.
     */
    @SerializedName(value = "redeemStatus")
    private int redeemStatus;
    @SerializedName(value = "senderNickname")
    private String senderNickname;

    public String getExpireTime() {
        return expireTime;
    }

    public String getFilterIcon() {
        return filterIcon;
    }

    public String getFilterId() {
        return filterId;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public String getFilterName() {
        return filterName;
    }

    public List<String> getFilterSamples() {
        return filterSamples;
    }

    public int getFilterType() {
        return filterType;
    }

    public int getRedeemStatus() {
        return redeemStatus;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public boolean isCanRedeem() {
        return canRedeem;
    }

    public boolean isOwned() {
        return isOwned;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setCanRedeem(boolean canRedeem) {
        this.canRedeem = canRedeem;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setFilterIcon(String filterIcon) {
        this.filterIcon = filterIcon;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFilterSamples(List<String> filterSamples) {
        this.filterSamples = filterSamples;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setOwned(boolean owned) {
        isOwned = owned;
    }

    public void setRedeemStatus(int redeemStatus) {
        this.redeemStatus = redeemStatus;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }
}
