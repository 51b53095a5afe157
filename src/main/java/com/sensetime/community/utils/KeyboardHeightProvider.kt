/*
 * Reports an activity's soft keyboard height by listening to global layouts of its content view.
 * On each layout it compares the window's visible frame with the root view height. The listener is
 * attached at construction, so destroy must be called to detach it.
 */
package com.sensetime.community.utils

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import kotlin.math.abs

class KeyboardHeightProvider(
    private val activity: Activity,
    private val onKeyboardHeightChanged: (height: Int) -> Unit,
) {
    private val rect = Rect()

    private var lastKeyboardHeight = 0

    private fun calculateKeyboardHeight() {
        val rootView = activity.findViewById<View>(android.R.id.content)!!
        rootView.getWindowVisibleDisplayFrame(rect)
        val totalHeight = rootView.rootView.height
        // The keyboard height is the part of the root view below the visible frame: a root of 2400
        // px with a visible bottom of 1600 gives 800.
        var keyboardHeight = totalHeight - rect.bottom
        Log.e("tell", "calculateKeyboardHeight: $keyboardHeight")
        // Changes of 50 px or less are ignored, so small inset shifts don't fire the callback;
        // negative heights are reported as 0.
        if ((abs(keyboardHeight - lastKeyboardHeight))>50) {
            if (keyboardHeight <= 0) {
                keyboardHeight = 0
            }
            onKeyboardHeightChanged(keyboardHeight)
            lastKeyboardHeight = keyboardHeight
        }
    }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { calculateKeyboardHeight() }

    fun destroy() {
        activity.findViewById<View>(android.R.id.content)!!
            .viewTreeObserver
            .removeOnGlobalLayoutListener(globalLayoutListener)
    }

    init {
        activity.findViewById<View>(android.R.id.content)!!
            .viewTreeObserver
            .addOnGlobalLayoutListener(globalLayoutListener)
    }

}
