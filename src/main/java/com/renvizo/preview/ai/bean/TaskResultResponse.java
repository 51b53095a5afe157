/*
 * Describes a task in full: its identifier, type and status, its timestamps, retry and timing
 * counts, an error message, the input it was given, and the nested TaskResultData. The class only
 * stores these values. Unlike TaskStatusResponse, it has no helpers that interpret taskStatus.
 */
package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TaskResultResponse {
    /**
     * inputData is typed as Object because its shape is not fixed here. Under Gson, a JSON object
     * in this slot comes back as a generic map rather than as TaskCreateInputData, so callers must
     * convert it.
     */
    @SerializedName("inputData")
    private Object inputData;
    @SerializedName("taskID")
    private String taskID;
    @SerializedName("taskType")
    private String taskType;
    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("completedAt")
    private String completedAt;
    /**
     * retryCount and processTime are primitive ints. A missing key reads as 0, which cannot be
     * told apart from a real zero.
     */
    @SerializedName("retryCount")
    private int retryCount;
    @SerializedName("errorMessage")
    private String errorMessage;
    @SerializedName("processTime")
    private int processTime;
    /**
     * resultData is null when the response carries no resultData key, so check it before calling
     * its getters.
     */
    @SerializedName("resultData")
    private TaskResultData resultData;
    /**
     * The status text is returned exactly as received. Comparing it against values such as success
     * is up to the caller.
     */
    @SerializedName("taskStatus")
    private String taskStatus;

    public String getCompletedAt() {
        return completedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Object getInputData() {
        return inputData;
    }

    public int getProcessTime() {
        return processTime;
    }

    public TaskResultData getResultData() {
        return resultData;
    }

    public int getRetryCount() {
        return retryCount;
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

    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setInputData(Object inputData) {
        this.inputData = inputData;
    }

    public void setProcessTime(int processTime) {
        this.processTime = processTime;
    }

    public void setResultData(TaskResultData resultData) {
        this.resultData = resultData;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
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
}
