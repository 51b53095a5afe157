/*
 * Logging calls for debug and error messages, with or without a tag; each body is empty, so calls
 * have no effect.
 */
package com.sensetime.community.utils

object Logger {

    private const val TAG = "VMEDebug"

    fun d(message: String?) {
    }

    fun e(message: String?) {
    }

    fun d(tag: String,message: String?) {
    }

    fun e(tag: String, message: String?) {
    }

}
