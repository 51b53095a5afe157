/*
 * Holds a rectangle's x, y, width and height as floats read by Gson from keys x, y, width and
 * height, and compares instances by value.
 */
package com.renvizo.preview.bean.frame;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class PositionInfo implements Serializable {

    @SerializedName("x")
    public float mOffsetX;

    @SerializedName("y")
    public float mOffsetY;

    @SerializedName("width")
    public float mWidth;

    @SerializedName("height")
    public float mHeight;

    /**
     * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, and the getClass
     * check means a subclass instance never equals a PositionInfo.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PositionInfo that = (PositionInfo) o;
        return Float.compare(that.mOffsetX, mOffsetX) == 0 &&
                Float.compare(that.mOffsetY, mOffsetY) == 0 &&
                Float.compare(that.mWidth, mWidth) == 0 &&
                Float.compare(that.mHeight, mHeight) == 0;
    }

    @Override
    public final int hashCode() {
        // Boxes the four floats, whose hashes follow the same NaN and signed-zero rules as equals,
        // so equal objects always get equal hashes.
        return Objects.hash(mOffsetX, mOffsetY, mWidth, mHeight);
    }

    @Override
    public final String toString() {
        return "PositionInfo{" +
                "mOffsetX=" + mOffsetX +
                ", mOffsetY=" + mOffsetY +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                '}';
    }
}
