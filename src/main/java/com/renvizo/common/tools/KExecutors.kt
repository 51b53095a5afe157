/*
 * Exposes the coroutine IO dispatcher as a plain Executor, created on first use.
 */
package com.renvizo.common.tools

import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

object KExecutors {

    @JvmStatic
    val IO: Executor by lazy { Dispatchers.IO.asExecutor() }

}
