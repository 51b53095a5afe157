package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a pose coach task: the task type and the input photo.
 */
@Keep
public class PoseTaskCreateRequest {
    @SerializedName("taskType")
    private String taskType;
    @SerializedName("inputData")
    private TaskCreateInputData inputData;

    public PoseTaskCreateRequest(String taskType, TaskCreateInputData inputData) {
        this.taskType = taskType;
        this.inputData = inputData;
    }

    public String getTaskType() {
        return taskType;
    }

    public TaskCreateInputData getInputData() {
        return inputData;
    }
}
