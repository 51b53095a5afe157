/*
 * Serializable record of one crash report: the crash kind, message, stack and address, plus time,
 * user, device and process details.
 */
package com.renvizo.report

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Every field is nullable and defaults to null, so partial reports can be built.
 */
@Keep
data class KCrashBean(
    var isNativeCrashed: Boolean? = null,
    var crashType: String? = null,
    var crashMsg: String? = null,
    var crashAddress: String? = null,
    var crashStack: String? = null,
    var nativeSiCode: Int? = null,
    var crashTime: Long? = null,
    var userId: String? = null,
    var deviceId: String? = null,
    var crashUuid: String? = null,
    var processName: String? = null,
) : Serializable
