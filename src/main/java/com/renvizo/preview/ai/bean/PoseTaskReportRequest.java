package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * What the client reports back on a pose coach task (whether the pose was matched, and a note).
 */
@Keep
public class PoseTaskReportRequest {
    @SerializedName("taskID")
    private String taskID;
    @SerializedName("matched")
    private boolean matched;
    @SerializedName("message")
    private String message;

    public PoseTaskReportRequest(String taskID, boolean matched, String message) {
        this.taskID = taskID;
        this.matched = matched;
        this.message = message;
    }

    public String getTaskID() {
        return taskID;
    }
}
