/*
 * Serializable Gson model of a push payload that the other push beans extend. Gson fills the
 * title, content, media link and type, scheme and loop flag from the payload. msgId and the
 * push-click mark are stored alongside them and are set through their own setters. The loop flag
 * is kept as text and exposed as a boolean.
 */
package com.renvizo.push.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushBean implements Serializable {
    /**
     * 推送内容
     */
    @SerializedName("content")
    private String mContent;
    private String msgId;

    /**
     * 媒体资源URL
     */
    @SerializedName("resourceUrl")
    private String mResourceUrl;
    /**
     * 媒体资源URL类型
     */
    @SerializedName("resourceUrlType")
    private String mResourceUrlType;
    /**
     * 业务协议
     */
    @SerializedName("scheme")
    private String mScheme;
    /**
     * 是否标记为点击推送进入
     */
    private boolean mFromPushClick;
    /**
     * 标题
     */
    @SerializedName("title")
    private String mTitle;

    /**
     * 媒体资源URL是否循环播放
     */
    @SerializedName("loopPlayback")
    private String mLoopPlayback;

    public final String getContent() {
        return mContent;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final String getResourceUrl() {
        return mResourceUrl;
    }

    public final String getResourceUrlType() {
        return mResourceUrlType;
    }

    public final String getScheme() {
        return mScheme;
    }

    public final String getTitle() {
        return mTitle;
    }

    public final boolean isFromPushClick() {
        return mFromPushClick;
    }

    /**
     * True only when the stored text is exactly "1"; null or any other value gives false.
     */
    public final boolean isLoopPlayback() {
        return "1".equals(mLoopPlayback);
    }

    public final void setContent(String content) {
        mContent = content;
    }

    public final void setFromPushClick(boolean fromPushClick) {
        mFromPushClick = fromPushClick;
    }

    /**
     * Stores "1", the only value isLoopPlayback accepts. No member here resets the field, so once
     * marked the flag stays true for this instance.
     */
    public final void markLoopPlayback() {
        mLoopPlayback = "1";
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final void setResourceUrl(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }

    public final void setResourceUrlType(String resourceUrlType) {
        mResourceUrlType = resourceUrlType;
    }

    public final void setScheme(String scheme) {
        mScheme = scheme;
    }

    public final void setTitle(String title) {
        mTitle = title;
    }
}
