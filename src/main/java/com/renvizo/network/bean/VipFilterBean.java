/*
 * Describes one VIP filter entry by its name, a banner URL, an icon URL and a filterNameUrl. Gson
 * fills each m-prefixed field from the unprefixed JSON key in its SerializedName. As a result, the
 * accessor names match the JSON keys, while the Java field names carry the m prefix.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipFilterBean implements Serializable {

    @SerializedName(value = "bannerUrl")
    private String mBannerUrl;
    @SerializedName(value = "filterIconUrl")
    private String mFilterIconUrl;
    @SerializedName(value = "filterName")
    private String mFilterName;
    @SerializedName(value = "filterNameUrl")
    private String mFilterNameUrl;

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public String getFilterIconUrl() {
        return mFilterIconUrl;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public String getFilterNameUrl() {
        return mFilterNameUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        mBannerUrl = bannerUrl;
    }

    public void setFilterIconUrl(String filterIconUrl) {
        mFilterIconUrl = filterIconUrl;
    }

    public void setFilterName(String filterName) {
        mFilterName = filterName;
    }

    public void setFilterNameUrl(String filterNameUrl) {
        mFilterNameUrl = filterNameUrl;
    }
}
