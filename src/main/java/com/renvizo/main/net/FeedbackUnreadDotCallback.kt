/*
 * Reports whether there is unread feedback, or that the check failed.
 */
package com.renvizo.main.net

interface FeedbackUnreadDotCallback {
    fun onResult(hasUnread: Boolean)
    fun onFailure()
}
