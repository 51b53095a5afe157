/*
 * Serializable feedback content and contact info, with nullable work, comment and feedback-user
 * IDs.
 */
package com.sensetime.community.bean

import java.io.Serializable

data class FeedbackParams(var content: String, var contactInfo: String, var workID: String?,var commentID: String?,var feedbackUserID: String?) : Serializable
