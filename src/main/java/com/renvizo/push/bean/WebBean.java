/*
 * PushBean subtype for web pushes. Gson fills a page link and confirm and cancel button texts from
 * webUrl, sureTitle and cancelTitle, plus a nested MediaContent from mediaContent.
 */
package com.renvizo.push.bean;

import com.google.gson.annotations.SerializedName;

public class WebBean extends PushBean {
    /**
     * web H5的链接
     */
    @SerializedName("webUrl")
    public String mWebUrl;

    /**
     * 确定文本
     */
    @SerializedName("sureTitle")
    public String mConfirmText;

    /**
     * 取消文本
     */
    @SerializedName("cancelTitle")
    public String mCancelText;

    @SerializedName("mediaContent")
    private MediaContent mMediaContent;

    public final MediaContent getMediaContent() {
        return mMediaContent;
    }

    public final void setMediaContent(MediaContent mediaContent) {
        this.mMediaContent = mediaContent;
    }

}
