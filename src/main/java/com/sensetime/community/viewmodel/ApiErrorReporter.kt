/*
 * Coroutine block that waits briefly and then passes the exception's errorMsg to the view model's
 * applyError.
 */
package com.sensetime.community.viewmodel

import com.sensetime.community.base.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 延迟 300ms 后通过 [CommentViewModel.applyError] 上报 API 错误信息。
 */
internal class ApiErrorReporter(
    private val viewModel: CommentViewModel,
    private val apiException: ApiException
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // delay suspends without blocking, so cancelling the launching scope within 300ms drops
        // the report.
        delay(300)
        viewModel.applyError(apiException.errorMsg)
    }
}
