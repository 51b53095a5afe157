/*
 * Carries the id read from the JSON key task_id, in a public field.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MakaImage2ImageBean implements Serializable {

    @SerializedName("task_id")
    public String mTaskId;
}
