package util

import android.util.Log
import appcallback.AppRegistry

// Top-level helpers of the app: a debug log line, and an analytics event handed to the
// registered flavour module.

fun log(tag: String, msg: String?, t: Throwable? = null) {
    Log.d(tag, msg.toString(), t)
}

fun trackEvent(event: String, params: Map<String, Any?> = emptyMap()) {
    @Suppress("UNCHECKED_CAST")
    val map = HashMap(params) as MutableMap<String, Any>
    for (callbacks in AppRegistry.Holder.INSTANCE.items) {
        callbacks.reportEvent(event, map)
    }
}
