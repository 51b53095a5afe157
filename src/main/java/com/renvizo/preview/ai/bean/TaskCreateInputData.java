/*
 * Pairs a numeric gameplayID with an image input to form the inputData part of a
 * TaskCreateRequest. Each JSON key is pinned by @SerializedName to the field's own name.
 */
package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TaskCreateInputData {
    /**
     * gameplayID is a primitive int, so it always holds a number, 0 if it is never set.
     */
    @SerializedName("gameplayID")
    private int gameplayID;
    @SerializedName("image")
    private TaskCreateImageInput image;

    public TaskCreateInputData(int gameplayID, TaskCreateImageInput image) {
        this.gameplayID = gameplayID;
        this.image = image;
    }

    public int getGameplayID() {
        return gameplayID;
    }

    public TaskCreateImageInput getImage() {
        return image;
    }

    public void setGameplayID(int gameplayID) {
        this.gameplayID = gameplayID;
    }

    public void setImage(TaskCreateImageInput image) {
        this.image = image;
    }
}
