/*
 * Serializable Gson model of one media item in a push payload: a resource link, its link type, a
 * scheme string and a loop flag, each read and written through plain accessors. The loop flag is
 * stored as text and read back only as a boolean.
 */
package com.renvizo.push.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaContent implements Serializable {
    /**
     * 客户端自定义
     */
    private String id;
    /**
     * 素材链接
     */
    @SerializedName("resourceUrl")
    private String resourceUrl;
    /**
     * 素材链接类型
     */
    @SerializedName("resourceUrlType")
    private String resourceUrlType;
    /**
     * 业务协议
     */
    @SerializedName("scheme")
    private String scheme;
    /**
     * 是否循环播放
     */
    @SerializedName("loopPlayback")
    private String loopPlayback;

    public final String getId() {
        return id;
    }

    public final String getResourceUrl() {
        return resourceUrl;
    }

    public final String getResourceUrlType() {
        return resourceUrlType;
    }

    public final String getScheme() {
        return scheme;
    }

    /**
     * Only the exact string "1" counts as looping. Null, "0", "true" or any other text yields
     * false, so callers of setLoopPlayback must pass "1" to turn it on.
     */
    public final boolean isLoopPlayback() {
        return "1".equals(loopPlayback);
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLoopPlayback(String loopPlayback) {
        this.loopPlayback = loopPlayback;
    }

    public final void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public final void setResourceUrlType(String resourceUrlType) {
        this.resourceUrlType = resourceUrlType;
    }

    public final void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
