/*
 * Gson fills the four fields from their serialized keys. There are no setters, so a key missing
 * from the JSON leaves its getter returning null.
 */
package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A pose coach task record; resultData is null until the task succeeded.
 */
@Keep
public class PoseTaskResultResponse {
    @SerializedName("taskID")
    private String taskID;
    @SerializedName("taskStatus")
    private String taskStatus;
    @SerializedName("errorMessage")
    private String errorMessage;
    @SerializedName("resultData")
    private TaskResultData resultData;

    public String getTaskID() {
        return taskID;
    }

    public String getTaskStatus() {
        // The raw status string, passed on without any check against known values.
        return taskStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Callers must check for null before reading the result.
     */
    public TaskResultData getResultData() {
        return resultData;
    }
}
