package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a new wireframe for an earlier pose coach task.
 */
@Keep
public class PoseWireframeRetryRequest {
    @SerializedName("taskID")
    private String taskID;

    public PoseWireframeRetryRequest(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }
}
