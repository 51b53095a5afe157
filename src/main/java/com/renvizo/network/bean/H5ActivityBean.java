/*
 * Carries one H5 activity entry decoded by Gson; each field is filled from the JSON key named in
 * its @SerializedName. Besides plain accessors, it derives three values: a storage key from the
 * id, a loop flag from a string field, and an enabled flag from the status code. Renaming a Java
 * field is harmless, but changing an annotation string stops that field from being filled.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class H5ActivityBean implements Serializable {
    @SerializedName("btnTitle")
    private String mBtnTitle;
    @SerializedName("h5Id")
    private String mH5Id;
    @SerializedName("h5Url")
    private String mH5Url;
    @SerializedName("loopPlayback")
    private String mLoopPlayback;
    @SerializedName("resourceUrl")
    private String mResourceUrl;
    @SerializedName("resourceUrlType")
    private String mResourceUrlType;
    /**
     * The Java name differs from the JSON key here and in the next two mappings ("settingImage"
     * and "shareText"), so match server data by the annotation string.
     */
    @SerializedName("settingTitle")
    private String mSettingName;
    @SerializedName("settingImage")
    private String mSettingUrl;
    @SerializedName("shareContent")
    private String mShareContent;
    @SerializedName("shareUrl")
    private String mShareUrl;
    @SerializedName("shareText")
    private String mSharedText;
    @SerializedName("status")
    private int mStatus;
    @SerializedName("title")
    private String mTitle;

    /**
     * Prefixes the id with "h5_url_", so an id of "42" gives "h5_url_42"; a null id gives
     * "h5_url_null" through string concatenation rather than failing.
     */
    public String getKey(){
        return "h5_url_"+mH5Id;
    }

    /**
     * Calling equals on the literal keeps this null-tolerant: a missing loopPlayback yields false,
     * and only the exact string "1" yields true, so "true" or " 1" count as not looping.
     */
    public boolean isLoop() {
        return "1".equals(mLoopPlayback);
    }

    public String getBtnTitle() {
        return mBtnTitle;
    }

    public String getH5Id() {
        return mH5Id;
    }

    public String getH5Url() {
        return mH5Url;
    }

    public String getLoopPlayback() {
        return mLoopPlayback;
    }

    public String getResourceUrl() {
        return mResourceUrl;
    }

    public String getResourceUrlType() {
        return mResourceUrlType;
    }

    public String getSettingName() {
        return mSettingName;
    }

    public String getSettingUrl() {
        return mSettingUrl;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public String getSharedText() {
        return mSharedText;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * A status of 0 means enabled; because int fields start at 0, a reply that omits "status" also
     * reads as enabled.
     */
    public boolean isEnable() {
        return mStatus == 0;
    }

    public void setBtnTitle(String btnTitle) {
        mBtnTitle = btnTitle;
    }

    public void setH5Id(String h5Id) {
        mH5Id = h5Id;
    }

    public void setH5Url(String h5Url) {
        mH5Url = h5Url;
    }

    public void setLoopPlayback(String loopPlayback) {
        mLoopPlayback = loopPlayback;
    }

    public void setResourceUrl(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }

    public void setResourceUrlType(String resourceUrlType) {
        mResourceUrlType = resourceUrlType;
    }

    public void setSettingName(String settingName) {
        mSettingName = settingName;
    }

    public void setSettingUrl(String settingUrl) {
        mSettingUrl = settingUrl;
    }

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public void setShareUrl(String shareUrl) {
        mShareUrl = shareUrl;
    }

    public void setSharedText(String sharedText) {
        mSharedText = sharedText;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
