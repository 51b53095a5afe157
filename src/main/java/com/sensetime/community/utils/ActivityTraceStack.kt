/*
 * Keeps a stack of weak references to activities so they can be listed without being held alive.
 * push skips an activity that is already present, pop drops every entry for it, and toList returns
 * the live ones from oldest to newest.
 */
package com.sensetime.community.utils

import android.app.Activity
import logger.AppLogger
import java.lang.ref.WeakReference
import java.util.Stack

object ActivityTraceStack {

    private const val TAG = "ActivityTraceStack"

    private val stack = Stack<WeakReference<Activity>>()

    /***
     * 入栈
     */
    fun push(activity: Activity) {
        // Identity is checked through the reference's current target, so the same activity is
        // never pushed twice.
        if (stack.find { it.get() == activity } != null) {
            return
        }
        AppLogger.i(TAG, "push: $activity", null)
        stack.push(WeakReference(activity))
    }

    fun pop(activity: Activity) {
        AppLogger.i(TAG, "pop: $activity", null)
        stack.removeIf {
            it.get() == activity
        }
    }


    /**
     * 获取当前所有 Activity
     */
    fun toList(): List<Activity> {
        val list = mutableListOf<Activity>()
        for (reference in stack) {
            // References whose activity has been collected are skipped.
            reference.get()?.let {
                list.add(it)
            }
        }
        return list
    }

}
