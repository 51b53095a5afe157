/*
 * Serializable server status record with empty-string defaults and helpers for the message to show
 * and for success.
 */
package com.sensetime.community.base

import android.text.TextUtils
import java.io.Serializable

class HttpResponseStatus(
    val code: String = "",
    val codeName: String = "",
    val description: String = "",
    val exceptionClass: String = "",
    val exceptionMessage: String = "",
    val id: ArrayList<String>? = null,
    val message: String = "",
    val success: Boolean = false,
    val traceId: String = ""
) : Serializable {
    /**
     * An empty message, the default, falls back to the generic server-busy text.
     */
    fun errorMessage(): String {
        return if (TextUtils.isEmpty(message)) "服务器开小差了，请稍后再试！" else message
    }

    /**
     * Success depends only on code equalling "200", not on the success field, so code "500" with
     * success true returns false.
     */
    fun isSuccess() : Boolean = code == HttpConstants.HTTP_RESP_SUCCESS
}
