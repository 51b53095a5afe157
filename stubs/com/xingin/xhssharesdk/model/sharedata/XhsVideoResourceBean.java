// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served here): the video of a note,
// given as a URL or path, a Uri, or a file.
package com.xingin.xhssharesdk.model.sharedata;

import android.net.Uri;

import java.io.File;

public class XhsVideoResourceBean {
    public final String url;
    public final Uri uri;
    public final File file;

    private XhsVideoResourceBean(String url, Uri uri, File file) {
        this.url = url;
        this.uri = uri;
        this.file = file;
    }

    public XhsVideoResourceBean(Uri uri) {
        this(null, uri, null);
    }

    public XhsVideoResourceBean(File file) {
        this(null, null, file);
    }

    public static XhsVideoResourceBean fromUrl(String url) {
        return new XhsVideoResourceBean(url, null, null);
    }
}
