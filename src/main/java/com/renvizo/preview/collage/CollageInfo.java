/*
 * Serializable state of one collage edit, read and written by Gson. It holds the resource key,
 * geometry, editor config, paths of the cropped, generated and composite images, the request id,
 * date and location display settings, and details of the photo before the collage.
 * previousCollageTaskId also accepts an older JSON name when read. The transient runtime fields
 * are skipped by both Java serialization and Gson.
 */
package com.renvizo.preview.collage;

import com.google.gson.annotations.SerializedName;
import com.renvizo.preview.utils.border.FittingConfig;

import java.io.Serializable;

public final class CollageInfo implements Serializable {
    @SerializedName("resourceKey")
    public String resourceKey;
    @SerializedName("aiPostEdit")
    public boolean aiPostEdit;
    @SerializedName("geometry")
    public CollageGeometry geometry;
    /**
     * Written as previousTravelCollageTaskId; when reading, previousCollageTaskId is accepted too.
     */
    @SerializedName(value = "previousTravelCollageTaskId", alternate = "previousCollageTaskId")
    public String previousCollageTaskId;
    @SerializedName("editorConfig")
    public FittingConfig editorConfig;
    @SerializedName("previousEditPath")
    public String previousEditPath;
    @SerializedName("previousPhotoType")
    public String previousPhotoType;
    @SerializedName("previousEffectMediaType")
    public String previousEffectMediaType;
    @SerializedName("croppedPath")
    public String croppedPath;
    @SerializedName("generatedImagePath")
    public String generatedImagePath;
    @SerializedName("compositePath")
    public String compositePath;
    @SerializedName("requestId")
    public String requestId;
    @SerializedName("previousWasLivePreview")
    public boolean previousWasLivePreview;
    @SerializedName("dateMillis")
    public long dateMillis;
    @SerializedName("sourceDateMillis")
    public long sourceDateMillis;
    @SerializedName("dateCustomized")
    public boolean dateCustomized;
    @SerializedName("location")
    public String location;
    /**
     * Defaults to true; because the class has a no-arg constructor, Gson also keeps true when the
     * key is missing from the JSON.
     */
    @SerializedName("showDate")
    public boolean showDate = true;
    @SerializedName("showLocation")
    public boolean showLocation = true;
    /**
     * Runtime-only fields, never serialized and left null by copy().
     */
    public transient FittingConfig runtimeConfig;
    public transient String runtimeKey;
    public transient CollageRuntime.State runtimeState;

    /**
     * Copies the serialized fields only. editorConfig is duplicated through its own copy(), while
     * geometry is shared, since its fields are final. CollageGallerySource depends on this copy to
     * normalize fields without changing a task's info.
     */
    public final CollageInfo copy() {
        CollageInfo copy = new CollageInfo();
        copy.resourceKey = resourceKey;
        copy.aiPostEdit = aiPostEdit;
        copy.geometry = geometry;
        copy.editorConfig = editorConfig == null ? null : editorConfig.copy();
        copy.previousEditPath = previousEditPath;
        copy.previousPhotoType = previousPhotoType;
        copy.previousEffectMediaType = previousEffectMediaType;
        copy.previousCollageTaskId = previousCollageTaskId;
        copy.croppedPath = croppedPath;
        copy.generatedImagePath = generatedImagePath;
        copy.compositePath = compositePath;
        copy.requestId = requestId;
        copy.previousWasLivePreview = previousWasLivePreview;
        copy.dateMillis = dateMillis;
        copy.sourceDateMillis = sourceDateMillis;
        copy.dateCustomized = dateCustomized;
        copy.location = location;
        copy.showDate = showDate;
        copy.showLocation = showLocation;
        return copy;
    }
}
