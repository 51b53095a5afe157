/*
 * Gson request body for composition analysis. The constructor fixes a frame, an aspect ratio and a
 * device orientation as strings, and the annotations map each field to its snake_case JSON key.
 * @Keep stops shrinking from removing or renaming the fields that Gson reads by reflection.
 */
package com.renvizo.preview.ai.composition;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AICompositionAnalyzeRequest {

    @SerializedName("current_frame")
    private final String currentFrame;

    @SerializedName("aspect_ratio")
    private final String aspectRatio;

    @SerializedName("device_orientation")
    private final String deviceOrientation;

    public AICompositionAnalyzeRequest(String currentFrame, String aspectRatio, String deviceOrientation) {
        this.currentFrame = currentFrame;
        this.aspectRatio = aspectRatio;
        this.deviceOrientation = deviceOrientation;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public String getCurrentFrame() {
        return currentFrame;
    }

    public String getDeviceOrientation() {
        return deviceOrientation;
    }
}
