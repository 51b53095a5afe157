/*
 * Reports a task's current status text, progress and timestamps, and decides from taskStatus
 * whether the task succeeded or has stopped changing. Polling code can test isTerminal to end a
 * loop, then isSuccess to tell success apart from failure or cancellation.
 */
package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TaskStatusResponse {
    @SerializedName("taskStatus")
    private String taskStatus;
    /**
     * progress is an int, so it defaults to 0 when the key is absent.
     */
    @SerializedName("progress")
    private int progress;
    @SerializedName("message")
    private String message;
    @SerializedName("taskID")
    private String taskID;
    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("updatedAt")
    private String updatedAt;
    @SerializedName("taskType")
    private String taskType;

    /**
     * The match ignores case, so "SUCCESS" or "Success" returns true. A null taskStatus returns
     * false, because equalsIgnoreCase called on a literal accepts null.
     */
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(taskStatus);
    }

    /**
     * This is true only for success, failed or cancelled, in any letter case. For example,
     * "Failed" makes this true while isSuccess stays false. Any other text, or null, gives false,
     * so a task with no status counts as still running.
     */
    public boolean isTerminal() {
        return "success".equalsIgnoreCase(taskStatus)
                || "failed".equalsIgnoreCase(taskStatus)
                || "cancelled".equalsIgnoreCase(taskStatus);
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getMessage() {
        return message;
    }

    public int getProgress() {
        return progress;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
