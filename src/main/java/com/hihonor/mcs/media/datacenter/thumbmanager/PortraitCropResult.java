/*
 * Holds the outcome of a portrait crop, which is a key, a status code and the cropped bitmap, and
 * writes these to a Parcel and reads them back in the same order.
 */
package com.hihonor.mcs.media.datacenter.thumbmanager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * PortraitCropResult
 */
public class PortraitCropResult implements Parcelable {
    /**
     * key
     */
    public String key;

    /**
     * status
     */
    public int status;

    /**
     * Bitmap
     */
    public Bitmap bitmap;

    /**
     * creator
     */
    public static final Creator<PortraitCropResult> CREATOR = new Creator<PortraitCropResult>() {
        @Override
        public final PortraitCropResult createFromParcel(Parcel in) {
            PortraitCropResult resultData = new PortraitCropResult();
            // A null parcel gives an empty result with a null key and bitmap and a status of zero.
            if (in != null) {
                resultData.key = in.readString();
                resultData.status = in.readInt();
                resultData.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            }
            return resultData;
        }

        @Override
        public final PortraitCropResult[] newArray(int size) {
            return new PortraitCropResult[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The order key, status, bitmap must match createFromParcel.
        dest.writeString(key);
        dest.writeInt(status);
        // The bitmap is written as a nested parcelable and may be null, and the creator restores
        // it with Bitmap's class loader.
        dest.writeParcelable(bitmap, 0);
    }
}
