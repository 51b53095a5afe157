/*
 * Adapts a function into a LiveData Observer that forwards each value to it, with equality and
 * hashing taken from the wrapped function.
 */
package com.renvizo.preview.darkroom

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// 将函数适配为 Observer，按被包装的函数比较相等
internal class DarkRoomActivitySamObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Matches any Observer that is also a FunctionAdapter around an equal function, whatever its
     * concrete class.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.getFunctionDelegate()

    override fun hashCode(): Int = functionDelegate.hashCode()
}
