/*
 * Request body for submitting feedback on an AI result, holding the chosen label ids and free-text
 * input.
 */
package com.renvizo.preview.dialog.feedback.bean

import com.google.gson.annotations.SerializedName

data class FeedbackSubmitRequest(
    @SerializedName("entranceId")
    val entranceId: String,
    @SerializedName("gameplayId")
    val gameplayId: String,
    @SerializedName("inputImageUrl")
    val inputImageUrl: String?,
    @SerializedName("outputImageUrl")
    val outputImageUrl: String?,
    @SerializedName("labels")
    val labels: List<Long>,
    @SerializedName("suggestion")
    val suggest: String,
    @SerializedName("taskId")
    val taskId: String?,
)
