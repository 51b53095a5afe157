package logger

import android.util.Log

// Top-level log helpers of the app (debug, info, warning); they write to android.util.Log.

fun dw(tag: String, msg: String?, t: Throwable? = null) {
    Log.d(tag, msg.toString(), t)
}

fun iw(tag: String, msg: String?, t: Throwable? = null) {
    Log.i(tag, msg.toString(), t)
}

fun tw(tag: String, msg: String?, t: Throwable? = null) {
    Log.w(tag, msg.toString(), t)
}
