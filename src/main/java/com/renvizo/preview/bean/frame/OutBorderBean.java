/*
 * Describes an outer border frame read by Gson: version, target size, background image, content
 * and border rectangles, plus runtime-only ratio, path and bitmap.
 */
package com.renvizo.preview.bean.frame;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OutBorderBean implements Serializable {

    @SerializedName("version")
    public String mVersion;

    @SerializedName("target_size")
    public SizeInfo mSizeInfo;

    @SerializedName("background_image")
    public String mBgImage;

    @SerializedName("content_frame")
    public PositionInfo mContentFrame;

    @SerializedName("border")
    public PositionInfo mBorder;

    @Expose(serialize = false, deserialize = false)
    public int mRatio;

    @Expose(serialize = false, deserialize = false)
    public String mPath;

    /**
     * transient keeps the Bitmap out of Java serialization and default Gson serialization.
     */
    @Expose(serialize = false, deserialize = false)
    public transient Bitmap mBitmap;

    /**
     * Returns true for any version except exactly "0.0.1", including when mVersion is null.
     */
    public final boolean isNotDefaultVersion() {
        return !"0.0.1".equals(mVersion);
    }
}
