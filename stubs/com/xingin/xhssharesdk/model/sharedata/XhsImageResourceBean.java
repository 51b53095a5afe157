// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served here): one image of a note,
// given as a URL or path, a Uri, or a file.
package com.xingin.xhssharesdk.model.sharedata;

import android.net.Uri;

import java.io.File;

public class XhsImageResourceBean {
    public final String url;
    public final Uri uri;
    public final File file;

    private XhsImageResourceBean(String url, Uri uri, File file) {
        this.url = url;
        this.uri = uri;
        this.file = file;
    }

    public XhsImageResourceBean(Uri uri) {
        this(null, uri, null);
    }

    public XhsImageResourceBean(File file) {
        this(null, null, file);
    }

    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(url, null, null);
    }
}
