/*
 * Adds a touch listener that dims the view on press and restores its alpha on release or cancel.
 */
@file:JvmName("CommonExtKt")

package com.renvizo.common

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

@SuppressLint("ClickableViewAccessibility")
fun View.applyPressedAlpha(down: Float = 0.8f, up: Float = 1f) {
    setOnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> alpha = down
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> alpha = up
        }
        // Returning false leaves the event unconsumed, so click handling still runs.
        false
    }
}
