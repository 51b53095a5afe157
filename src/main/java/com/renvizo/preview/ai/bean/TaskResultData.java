/*
 * Holds the result part of a task: the aiResponse text, the processedImage, the gameplayID it ran
 * under, and start and end times. TaskResultResponse nests it as resultData, and each key is fixed
 * by @SerializedName.
 */
package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TaskResultData {
    @SerializedName("aiResponse")
    private String aiResponse;
    /**
     * processedImage and both time fields are kept as raw strings. Nothing here parses them, so
     * any conversion of format is left to the caller.
     */
    @SerializedName("processedImage")
    private String processedImage;
    /**
     * gameplayID is an int, so it reads 0 rather than null when the key is absent.
     */
    @SerializedName("gameplayID")
    private int gameplayID;
    @SerializedName("processStartTime")
    private String processStartTime;
    @SerializedName("processEndTime")
    private String processEndTime;

    public String getAiResponse() {
        return aiResponse;
    }

    public int getGameplayID() {
        return gameplayID;
    }

    public String getProcessEndTime() {
        return processEndTime;
    }

    public String getProcessStartTime() {
        return processStartTime;
    }

    public String getProcessedImage() {
        return processedImage;
    }

    public void setAiResponse(String aiResponse) {
        this.aiResponse = aiResponse;
    }

    public void setGameplayID(int gameplayID) {
        this.gameplayID = gameplayID;
    }

    public void setProcessEndTime(String processEndTime) {
        this.processEndTime = processEndTime;
    }

    public void setProcessStartTime(String processStartTime) {
        this.processStartTime = processStartTime;
    }

    public void setProcessedImage(String processedImage) {
        this.processedImage = processedImage;
    }
}
