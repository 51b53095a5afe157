/*
 * Holds one thumbnail result, which is a key, a source path, a width, a type and a bitmap, and
 * moves it through a Parcel. The write order is path, type, key, width, thumbnail, which differs
 * from the field order, and createFromParcel reads in exactly that write order.
 */
package com.hihonor.mcs.media.datacenter.thumbmanager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * thumb result
 */
public class ThumbResultData implements Parcelable {
    /**
     * key
     */
    public String key;

    /**
     * path
     */
    public String path;

    /**
     * width
     */
    public int width;

    /**
     * type
     */
    public int type;

    /**
     * thumbnail
     */
    public Bitmap thumbnail;

    @Override
    public final String toString() {
        // Only key and type appear, so path, width and the bitmap stay out of the text.
        return "key = " + key + ", type = " + type;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be mirrored in createFromParcel, or the fields after it
        // will be read into the wrong members.
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeInt(width);
        dest.writeParcelable(thumbnail, 0);
    }

    public static final Parcelable.Creator<ThumbResultData> CREATOR = new Parcelable.Creator<ThumbResultData>() {
        @Override
        public final ThumbResultData createFromParcel(Parcel in) {
            ThumbResultData resultData = new ThumbResultData();
            // A null parcel gives an object with null strings, zero width and type, and no
            // thumbnail.
            if (in != null) {
                resultData.path = in.readString();
                resultData.type = in.readInt();
                resultData.key = in.readString();
                resultData.width = in.readInt();
                // The bitmap is restored last, after the four plain fields, to match the write
                // order.
                resultData.thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
            }
            return resultData;
        }

        @Override
        public final ThumbResultData[] newArray(int size) {
            return new ThumbResultData[size];
        }
    };
}
