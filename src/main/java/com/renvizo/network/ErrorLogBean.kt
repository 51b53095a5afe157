/*
 * Holds one error type, its report text and last report time.
 */
package com.renvizo.network

class ErrorLogBean(
    val type: Int,
    val showText: String,
    var lastReportTime: Long = 0L
)
