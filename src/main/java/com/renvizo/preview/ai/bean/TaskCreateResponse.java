/*
 * Receives the taskID and estimatedDuration of a newly created task under the JSON keys named in
 * @SerializedName.
 */
package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TaskCreateResponse {
    @SerializedName("taskID")
    private String taskID;
    /**
     * estimatedDuration is an int, so it reads 0 when the key is missing.
     */
    @SerializedName("estimatedDuration")
    private int estimatedDuration;

    public int getEstimatedDuration() {
        return estimatedDuration;
    }

    public String getTaskID() {
        return taskID;
    }

    /**
     * getTaskId and setTaskId read and write the same taskID field as getTaskID and setTaskID, so
     * either spelling gives the same value.
     */
    public String getTaskId() {
        return taskID;
    }

    public void setEstimatedDuration(int estimatedDuration) {
        this.estimatedDuration = estimatedDuration;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public void setTaskId(String taskId) {
        this.taskID = taskId;
    }
}
