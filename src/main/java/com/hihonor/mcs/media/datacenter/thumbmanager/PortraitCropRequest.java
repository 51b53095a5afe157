/*
 * Carries a portrait crop job through a Parcel: a source image path, four crop edges, an output
 * folder and name, an extra JSON string and a quality value. writeToParcel writes the fields in a
 * fixed order, and CREATOR reads them back in that same order, so the two must be changed
 * together.
 */
package com.hihonor.mcs.media.datacenter.thumbmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * portrait crop request
 */
public class PortraitCropRequest implements Parcelable {
    /**
     * imagePath
     */
    public String imagePath;

    /**
     * left
     */
    public float cropLeft;

    /**
     * top
     */
    public float cropTop;

    /**
     * right
     */
    public float cropRight;

    /**
     * bottom
     */
    public float cropBottom;

    /**
     * outputPath
     */
    public String outputPath;

    /**
     * name of output file
     */
    public String outputName;

    /**
     * extra info json string
     */
    public String extraInfo;

    /**
     * quality
     */
    public int quality;

    /**
     * constructor
     */
    public PortraitCropRequest() {
    }

    /**
     * describeContents
     *
     * @return int 0
     */
    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * writeToParcel
     *
     * @param dest dest parcel
     * @param flag flag
     */
    @Override
    public final void writeToParcel(Parcel dest, int flag) {
        // A null dest is skipped, and nothing is written.
        if (dest != null) {
            // The order is one string, four floats, three strings and an int, and it must match
            // createFromParcel exactly, because a mismatch shifts every later read.
            dest.writeString(imagePath);
            dest.writeFloat(cropLeft);
            dest.writeFloat(cropTop);
            dest.writeFloat(cropRight);
            dest.writeFloat(cropBottom);
            dest.writeString(outputPath);
            dest.writeString(outputName);
            dest.writeString(extraInfo);
            dest.writeInt(quality);
        }
    }

    /**
     * CREATOR
     */
    public static final Parcelable.Creator<PortraitCropRequest> CREATOR =
        new Parcelable.Creator<PortraitCropRequest>() {
            @Override
            public final PortraitCropRequest createFromParcel(Parcel parcel) {
                // A new request is returned even when the parcel is null, and its strings are then
                // null while the edges and quality are zero.
                PortraitCropRequest requestData = new PortraitCropRequest();
                if (parcel != null) {
                    // Reads follow the write order: imagePath, left, top, right, bottom,
                    // outputPath, outputName, extraInfo, quality.
                    requestData.imagePath = parcel.readString();
                    requestData.cropLeft = parcel.readFloat();
                    requestData.cropTop = parcel.readFloat();
                    requestData.cropRight = parcel.readFloat();
                    requestData.cropBottom = parcel.readFloat();
                    requestData.outputPath = parcel.readString();
                    requestData.outputName = parcel.readString();
                    requestData.extraInfo = parcel.readString();
                    requestData.quality = parcel.readInt();
                }
                return requestData;
            }

            @Override
            public final PortraitCropRequest[] newArray(int size) {
                // The array has the length asked for, with every element null.
                return new PortraitCropRequest[size];
            }
        };
}
