// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served here): a note's images.
package com.xingin.xhssharesdk.model.sharedata;

import java.util.ArrayList;
import java.util.List;

public class XhsImageInfo {
    public final List<XhsImageResourceBean> images;

    public XhsImageInfo(List<XhsImageResourceBean> images) {
        this.images = new ArrayList<>(images);
    }
}
