// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served here): a note's video and its cover.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoInfo {
    public final XhsVideoResourceBean video;
    public final XhsImageResourceBean cover;

    public XhsVideoInfo(XhsVideoResourceBean video) {
        this(video, null);
    }

    public XhsVideoInfo(XhsVideoResourceBean video, XhsImageResourceBean cover) {
        this.video = video;
        this.cover = cover;
    }
}
