/*
 * Describes a thumbnail job sent through a Parcel: the source file path, a key and a requested
 * size. writeToParcel and CREATOR.createFromParcel share the order sourcePath, key, size.
 */
package com.hihonor.mcs.media.datacenter.thumbmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * thumb request
 */
public class ThumbRequest implements Parcelable {
    /**
     * sourcePath
     */
    public String sourcePath;

    /**
     * key
     */
    public String key;

    /**
     * size
     */
    public int size;

    /**
     * constructor
     */
    public ThumbRequest() {}

    /**
     * describeContents
     *
     * @return int
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * writeToParcel
     *
     * @param dest dest
     * @param flag flag
     */
    @Override
    public final void writeToParcel(Parcel dest, int flag) {
        // A null dest writes nothing instead of throwing.
        if (dest != null) {
            dest.writeString(sourcePath);
            dest.writeString(key);
            dest.writeInt(size);
        }
    }

    /**
     * Android finds this static field by name when it rebuilds a ThumbRequest from a Parcel.
     */
    public static final Parcelable.Creator<ThumbRequest> CREATOR = new Parcelable.Creator<ThumbRequest>() {
        @Override
        public final ThumbRequest createFromParcel(Parcel parcel) {
            // The request is returned even for a null parcel, with sourcePath and key left null
            // and size left at zero.
            ThumbRequest requestData = new ThumbRequest();
            if (parcel != null) {
                requestData.sourcePath = parcel.readString();
                requestData.key = parcel.readString();
                // The size is read last, after the two strings, to mirror writeToParcel.
                requestData.size = parcel.readInt();
            }
            return requestData;
        }

        @Override
        public final ThumbRequest[] newArray(int size) {
            // This returns an array of the size given.
            return new ThumbRequest[size];
        }
    };
}
