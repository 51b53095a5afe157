/*
 * Holds a download's key, version and MD5 string, set together by the constructor and kept in
 * public, mutable fields.
 */
package com.renvizo.preview.bean;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    public String mKey;
    public String mVersion;
    public String mMd5;

    public DownloadInfo(String mKey, String mVersion, String mMd5) {
        this.mKey = mKey;
        this.mVersion = mVersion;
        this.mMd5 = mMd5;

    }
}
