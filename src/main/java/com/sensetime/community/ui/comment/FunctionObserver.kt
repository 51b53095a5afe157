/*
 * Wraps a function as a LiveData Observer and forwards each value to it.
 */
package com.sensetime.community.ui.comment

import androidx.lifecycle.Observer

/**
 * 将 Kotlin 函数适配为 [Observer]，相等性按所包装的函数判断。
 */
internal class FunctionObserver(
    private val function: (Any?) -> Unit,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Two wrappers around the same function are equal and share a hash.
     */
    override fun equals(other: Any?): Boolean =
        other is FunctionObserver && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
