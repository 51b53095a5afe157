package com.renvizo.common.utils

import android.content.res.Resources

/** This many dp in pixels, rounded to the nearest pixel. */
val Float.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
