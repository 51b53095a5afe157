/*
 * Top-level functions, one per android.util.Log level, with logDebug duplicating logD. Each takes
 * an optional Throwable that defaults to null.
 */
package logging

import android.util.Log

// Top-level log helpers of the app; they write to android.util.Log.

fun logV(tag: String, msg: String?, t: Throwable? = null) {
    // On a nullable String, msg.toString() yields "null", so a null message still logs.
    Log.v(tag, msg.toString(), t)
}

fun logD(tag: String, msg: String?, t: Throwable? = null) {
    Log.d(tag, msg.toString(), t)
}

fun logDebug(tag: String, msg: String?, t: Throwable? = null) {
    Log.d(tag, msg.toString(), t)
}

fun logInfo(tag: String, msg: String?, t: Throwable? = null) {
    Log.i(tag, msg.toString(), t)
}

fun logW(tag: String, msg: String?, t: Throwable? = null) {
    Log.w(tag, msg.toString(), t)
}

fun logE(tag: String, msg: String?, t: Throwable? = null) {
    Log.e(tag, msg.toString(), t)
}
