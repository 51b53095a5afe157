/*
 * Immutable pixel dimensions that work as a hash key, are ordered by area and are parcelled as two
 * ints, width then height.
 */
package com.renvizo.camera.size;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Width and height of a preview, picture or video frame, in pixels.
 */
public final class Size implements Comparable<Size>, Parcelable {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The same size turned by 90 degrees. */
    public Size flip() {
        // Swaps width and height, so 1920x1080 becomes 1080x1920.
        return new Size(height, width);
    }

    @Override
    public int compareTo(Size other) {
        // Orders by area alone, so 1920x1080 and 1080x1920 compare as 0 even though equals says
        // they differ.
        return width * height - other.width * other.height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Size)) return false;
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // Swaps width's 16-bit halves and XORs in height: for 640x480, 640<<16 = 41943040, XOR 480
        // gives 41943520, so swapped sizes usually hash differently.
        return height ^ ((width << 16) | (width >>> 16));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Size> CREATOR = new Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so width is read before height, matching the
            // order in writeToParcel.
            return new Size(in.readInt(), in.readInt());
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
