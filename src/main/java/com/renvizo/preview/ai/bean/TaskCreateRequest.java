/*
 * Top-level body for creating a task: a taskType string, the TaskCreateInputData carrying
 * gameplayID and image, and an optional priority.
 */
package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TaskCreateRequest {
    @SerializedName("taskType")
    private String taskType;
    @SerializedName("inputData")
    private TaskCreateInputData inputData;
    /**
     * priority is a boxed Integer so that it can be absent. The two-argument constructor leaves it
     * null, which an int field could not express.
     */
    @SerializedName("priority")
    private Integer priority;

    /**
     * Use this constructor when there is no priority; priority stays null until setPriority or the
     * three-argument constructor supplies one.
     */
    public TaskCreateRequest(String taskType, TaskCreateInputData inputData) {
        this.taskType = taskType;
        this.inputData = inputData;
    }

    public TaskCreateRequest(String taskType, TaskCreateInputData inputData, Integer priority) {
        this.taskType = taskType;
        this.inputData = inputData;
        this.priority = priority;
    }

    public TaskCreateInputData getInputData() {
        return inputData;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setInputData(TaskCreateInputData inputData) {
        this.inputData = inputData;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }
}
