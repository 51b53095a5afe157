package com.renvizo.preview.collage;

import com.google.gson.annotations.SerializedName;

/**
 * The source photo's EXIF fields a Task V2 collage input carries (TaskV2Protocol.TaskInput.exif).
 */
public final class ExifData {
    @SerializedName("make")
    public String make;
    @SerializedName("model")
    public String model;
    @SerializedName("datetime_original")
    public String dateTimeOriginal;
    @SerializedName("focal_length")
    public String focalLength;
    @SerializedName("f_number")
    public String fNumber;
    @SerializedName("exposure_time")
    public String exposureTime;
    @SerializedName("iso")
    public String iso;
}
