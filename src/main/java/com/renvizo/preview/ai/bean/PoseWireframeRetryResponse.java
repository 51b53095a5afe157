/*
 * A read-only answer that Gson fills from the taskID and estimatedDuration keys.
 */
package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The new task a wireframe retry started.
 */
@Keep
public class PoseWireframeRetryResponse {
    @SerializedName("taskID")
    private String taskID;
    @SerializedName("estimatedDuration")
    private int estimatedDuration;

    public String getTaskID() {
        return taskID;
    }

    /**
     * Gson leaves this at 0 when the key is missing, because int fields start at 0.
     */
    public int getEstimatedDuration() {
        return estimatedDuration;
    }
}
