/*
 * Turns network failures into at most one toast at a time and keeps a count of errors for each
 * type. checkNetError classifies a Throwable and picks a localized message. It then asks whether
 * the Activity or LifecycleOwner tied to the request is still alive, and if so passes the message
 * to a throttled toast path that posts a Runnable to the main Looper after 100 ms. Contexts are
 * held only through weak references, either for each request id in a concurrent map or as one
 * current context; callers register them before a request and clear them when a page goes away.
 * Throttling depends on three pieces of shared state: the last time a toast was shown, the last
 * time for each error type, and the single pending Runnable.
 */
package com.sensetime.community.utils

import AppLogger.Logger2
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.NetworkUtils
import com.renvizo.common.utils.ToastUtils
import com.sensetime.community.R
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.SSLHandshakeException

/**
 * 网络工具类
 */
object NetworkChecker {
    private const val TAG = "NetworkChecker"

    // 获取作品列表
    const val FETCH_WORK_LIST = "fetchWorkList"

    /**
     * Request names kept as plain string identifiers; none of them is read inside this object, so
     * they only matter when a caller passes one as requestId.
     */
    const val FEED_BACK = "feedBack"
    const val GET_MY_PRODUCT = "getMyProduct"
    const val POST_LIKE = "postLike"

    // 查询作品详情接口名称
    const val REQUEST_WORK_DETAIL = "requestWorkDetail"

    // 获取关注推荐用户列表接口名称
    const val REQUEST_RECOMMEND_FOLLOW_LIST = "requestRecommendFollowList"

    // 获取筛选推荐列表接口名称
    const val REQUEST_FILTER_RECOMMEND_LIST = "requestFilterRecommendList"
    const val REQUEST_USER_STATUS = "requestUserStatus"

    // 关注用户
    const val POST_RELATION = "postRelation"

    // 查看我关注的用户列表
    const val REQUEST_PERSON_FOLLOW_LIST = "requestPersonFollowList"

    // 查看关注我的用户列表
    const val REQUEST_PERSON_FAN_LIST = "requestPersonFanList"

    // 查看推荐关注用户列表
    const val REQUEST_RECOMMEND_USER_LIST = "requestRecommendUserList"
    const val POST_RELATION_RECEIVE = "postRelationReceive"

    const val GET_USER_INFO = "getUserInfo"
    const val UPDATE_USER_INFO = "updateUserInfo"
    const val GET_MY_LIKE_PRODUCT = "getMyLikeProduct"
    const val DELETE_WORK = "deleteWork"
    const val GET_ACTIVITY_LIST = "getActivityList"


    // 最后一次弹窗的时间（使用线程安全的方式）
    private val lastToastTime = AtomicLong(0)

    // 弹窗冷却时间（3秒）- 这个时间内只能显示一次Toast
    private val toastCooldownMillis = 3000L

    // 待显示的Toast Runnable
    private var pendingToastRunnable: Runnable? = null

    // 主线程Handler
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 网络错误类型
     */
    enum class ErrorType {
        // getErrorType never produces CONNECTION or SSL, so those entries only appear through
        // direct showSmartToast calls, and none of the shown calls uses them.
        TIMEOUT,        // 超时
        CONNECTION,     // 连接失败
        NETWORK,        // 网络不可用
        SSL,           // SSL错误
        UNKNOWN        // 其他错误
    }

    /**
     * 错误统计信息
     */
    private val errorCounts = mutableMapOf<ErrorType, Int>()
    /**
     * Written by recordError for every classified error and by the toast Runnable when a toast is
     * shown; showSmartToast reads it to suppress a second toast of the same type within 1000 ms. A
     * type missing from the map counts as time 0, so its first error always passes that check.
     */
    private val lastErrorTime = mutableMapOf<ErrorType, Long>()

    /**
     * 判断网络情况并给出合适的提示
     * @return 返回错误提示信息
     */
    fun checkNetError(throwable: Throwable?, requestId: String? = null): String {
        // Classification and message are computed before the context check, so the caller gets the
        // same string whether or not a toast is shown.
        val errorType = getErrorType(throwable)
        val message = getErrorMessage(errorType, throwable)

        // 检查上下文是否有效
        if (!isContextValid(requestId)) {
            Logger2.debug(
                TAG,
                "上下文无效，跳过Toast显示: requestId=$requestId, errorType=$errorType",
                null
            )
            // On this early return the request id stays registered, and the error is still
            // counted.
            recordError(errorType)
            return message
        }

        if (requestId != null) {
            // Once this point is reached the request is treated as finished, so its context entry
            // is dropped whatever then happens with the toast.
            unregisterRequestContext(requestId)
        }

        // An empty message means the error is only counted and logged, not shown.
        if (message.isNotEmpty()) {
            showSmartToast(errorType, message, requestId)
        }
        // Recording after showSmartToast matters, because the 1-second same-type check must
        // compare against the previous error's time; recording first would set lastErrorTime to
        // now and every toast would be skipped. Example: a TIMEOUT at t=0 can toast; another
        // TIMEOUT at t=400 sees 400 < 1000 and is skipped, yet still moves the stored time to 400.
        recordError(errorType)

        return message
    }

    /**
     * 获取错误类型
     */
    private fun getErrorType(throwable: Throwable?): ErrorType {
        return when {
            throwable is SocketTimeoutException -> ErrorType.TIMEOUT
            throwable is TimeoutException -> ErrorType.TIMEOUT
            // ConnectException, SSLHandshakeException and any message containing "connection" also
            // map to TIMEOUT, so this method only returns TIMEOUT, NETWORK or UNKNOWN; a null
            // throwable gives UNKNOWN.
            throwable is ConnectException -> ErrorType.TIMEOUT
            throwable is UnknownHostException -> ErrorType.NETWORK
            throwable is SSLHandshakeException -> ErrorType.TIMEOUT
            // String matching is case-sensitive: a message with "Timeout" but not "timeout" falls
            // through to the next branches.
            throwable?.message?.contains("timeout") == true -> ErrorType.TIMEOUT
            throwable?.message?.contains("connection") == true -> ErrorType.TIMEOUT
            else -> ErrorType.UNKNOWN
        }
    }

    /**
     * 获取错误提示信息
     */
    private fun getErrorMessage(errorType: ErrorType, throwable: Throwable?): String {
        return when (errorType) {
            // TIMEOUT and NETWORK share one string resource; the other types yield an empty
            // string, which checkNetError treats as no toast.
            ErrorType.TIMEOUT -> AppUtils.getAppContext().getString(R.string.commons_tips_not_net_failed)
            ErrorType.CONNECTION -> ""
            ErrorType.NETWORK -> AppUtils.getAppContext()
                .getString(R.string.commons_tips_not_net_failed)

            ErrorType.SSL -> ""
            ErrorType.UNKNOWN -> ""
        }
    }

    /**
     * 检查上下文是否有效，防止Activity销毁后显示Toast
     */
    private fun isContextValid(requestId: String?): Boolean {
        // 获取相关的上下文
        val context = if (requestId != null) {
            // With a request id there is no fallback to currentContext: an id that was never
            // registered, or whose context was collected, yields null, and the toast is then
            // allowed.
            requestContextMap[requestId]?.get()
        } else {
            currentContext.get()
        }

        // 如果上下文为空，默认允许
        if (context == null) {
            Logger2.debug(TAG, "上下文为空，允许Toast显示", null)
            return true
        }

        // 检查Activity状态
        if (context is Activity) {
            if (context.isFinishing || context.isDestroyed) {
                Logger2.debug(TAG, "Activity已销毁，跳过Toast显示: ${context.javaClass.simpleName}", null)
                return false
            }
        }

        // 检查LifecycleOwner状态
        if (context is LifecycleOwner) {
            // Checked separately from the Activity test so that a LifecycleOwner context that is
            // not an Activity is also covered.
            if (context.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                Logger2.debug(
                    TAG,
                    "LifecycleOwner已销毁，跳过Toast显示: ${context.javaClass.simpleName}",
                    null
                )
                return false
            }
        }

        return true
    }

    /**
     * 记录错误统计
     */
    @Synchronized
    private fun recordError(errorType: ErrorType) {
        val currentTime = System.currentTimeMillis()
        // Counts only grow until clearData resets them; getErrorStatistics reads them.
        errorCounts[errorType] = (errorCounts[errorType] ?: 0) + 1
        lastErrorTime[errorType] = currentTime

        Logger2.info(
            TAG,
            "网络错误统计: $errorType, 次数: ${errorCounts[errorType]}, 时间: $currentTime",
            null
        )
    }

    /**
     * 智能显示Toast提示
     * @param errorType 错误类型
     * @param message 错误信息
     * @param requestId 关联的请求ID，用于上下文检查
     */
    @Synchronized
    private fun showSmartToast(errorType: ErrorType, message: String, requestId: String? = null) {
        val currentTime = System.currentTimeMillis()

        // 检查冷却时间（3秒内只能显示一次）
        val timeSinceLastToast = currentTime - lastToastTime.get()
        // lastToastTime is set only when the delayed runnable actually shows a toast, not when it
        // is scheduled. Calls inside the 100ms delay therefore all pass this check. For example,
        // a TIMEOUT at t=0 and a NETWORK error at t=50 both get through, the first runnable is
        // removed, and one toast appears at about t=150.
        if (timeSinceLastToast < toastCooldownMillis) {
            Logger2.debug(
                TAG,
                "Toast在冷却时间内，跳过显示: $errorType, 距离上次: ${timeSinceLastToast}ms",
                null
            )
            return
        }

        // 检查是否为同类型错误（1秒内不重复显示）
        val lastTime = lastErrorTime[errorType] ?: 0
        // Example: a TIMEOUT stored at t=10000 and a new one at t=10600 give 600 < 1000, so the
        // method returns without touching the pending Runnable.
        if (currentTime - lastTime < 1000) {
            Logger2.debug(TAG, "同类型错误过于频繁，跳过显示: $errorType", null)
            return
        }

        // 取消之前的pending Toast
        pendingToastRunnable?.let { handler.removeCallbacks(it) }

        // 创建新的Toast Runnable
        pendingToastRunnable = Runnable {
            // If showing fails, neither timestamp is updated here, so the next error of another
            // type can try to show a toast again at once.
            try {
                ToastUtils.show(message)

                // 更新最后显示时间
                val shownTime = System.currentTimeMillis()
                lastToastTime.set(shownTime)
                // Storing the display moment rather than the error moment starts the 1-second
                // same-type window from when the user saw the toast.
                lastErrorTime[errorType] = shownTime

                Logger2.debug(
                    TAG,
                    "显示网络错误Toast: $errorType, $message, requestId: $requestId",
                    null
                )
            } catch (e: Exception) {
                Logger2.debug(TAG, "显示Toast失败: ${e.message}", null)
            }
        }

        // 延迟100ms显示，避免快速连续错误导致Toast堆积
        handler.postDelayed(pendingToastRunnable!!, 100)
    }

    @Volatile
    private var currentContext: WeakReference<Context?> = WeakReference(null)

    /**
     * 请求ID与上下文的映射（使用弱引用避免内存泄漏）
     */
    private val requestContextMap = ConcurrentHashMap<String, WeakReference<Context>>()

    /**
     * 弹窗（向后兼容）
     */
    @Deprecated("使用 checkNetError 替代")
    private fun showToast() {
        showSmartToast(ErrorType.NETWORK, "网络连接失败")
    }

    /**
     * 显示网络超时Toast（向后兼容）
     */
    @Deprecated("使用 checkNetError 替代")
    fun showNetTimeoutToast() {
        // Goes straight to the throttled toast with a fixed text, skipping the context check and
        // recordError.
        showSmartToast(ErrorType.TIMEOUT, "网络请求超时，请检查网络连接")
    }

    /**
     * 校验网络并提示弹窗（不推荐，建议使用checkNetError）
     * @param tag 调用来源，当前未使用
     */
    fun checkConnected(tag: String? = null): Boolean {
        // Uses the TIMEOUT type, so this shares the 1-second same-type window with timeouts from
        // checkNetError; tag is not read.
        if (!NetworkUtils.isNetworkConnected()) {
            showSmartToast(
                ErrorType.TIMEOUT,
                AppUtils.getAppContext().getString(R.string.commons_tips_not_net_failed)
            )
            return false
        }
        return true
    }

    /**
     * 注册请求上下文，用于生命周期管理
     * @param requestId 请求ID
     * @param context 上下文
     */
    fun registerRequestContext(requestId: String, context: Context) {
        // Registering an id again replaces its previous context; only a weak reference is stored,
        // so the Context can still be collected.
        requestContextMap[requestId] = WeakReference(context)
        Logger2.debug(
            TAG,
            "注册请求上下文: requestId=$requestId, context=${context.javaClass.simpleName}",
            null
        )
    }

    /**
     * 注册请求上下文，用于生命周期管理
     * @param requestId 请求ID数组
     * @param context 上下文
     */
    fun registerRequestContext(requestId: List<String>, context: Context) {
        for (id in requestId) {
            requestContextMap[id] = WeakReference(context)
            Logger2.debug(
                TAG,
                "注册请求上下文: requestId=$requestId, context=${context.javaClass.simpleName}",
                null
            )
        }
    }

    /**
     * 取消注册请求上下文
     * @param requestId 请求ID
     */
    fun unregisterRequestContext(requestId: String) {
        // Removing an absent key changes nothing, and the log line is written either way.
        if (requestContextMap.containsKey(requestId)) {
            requestContextMap.remove(requestId)
        }
        Logger2.debug(TAG, "取消注册请求上下文: requestId=$requestId", null)
    }

    /**
     * 取消注册请求上下文
     * @param requestId 请求ID
     */
    fun unregisterRequestContext(requestId: List<String>) {
        for (r in requestId) {
            if (requestContextMap.containsKey(r)) {
                requestContextMap.remove(r)
            }
            Logger2.debug(TAG, "取消注册请求上下文: requestId=$requestId", null)
        }
    }

    /**
     * 设置当前Activity/Fragment的上下文
     * 用于管理页面级别的网络请求
     */
    fun setCurrentContext(context: Context?, lifecycleOwner: LifecycleOwner? = null) {
        // Only the context is stored, weakly; lifecycleOwner is not used. Passing null clears the
        // fallback.
        currentContext = WeakReference(context)
    }

    /**
     * 清理指定上下文相关的所有数据
     * @param context 需要清理的上下文
     */
    fun clearContextData(context: Context) {
        // 清理请求上下文映射
        val iterator = requestContextMap.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // The comparison uses equality on the referent; entries whose context was already
            // collected return null here and stay in the map.
            if (entry.value.get() == context) {
                iterator.remove()
                Logger2.debug(
                    TAG,
                    "清理请求上下文: requestId=${entry.key}, context=${context.javaClass.simpleName}",
                    null
                )
            }
        }

        // 如果当前上下文也是这个，也要清理
        if (currentContext.get() == context) {
            currentContext = WeakReference(null)
            Logger2.debug(TAG, "清理当前上下文: ${context.javaClass.simpleName}", null)
        }
    }

    /**
     * 记录Toast冷却时间设置（冷却时间本身不会改变）
     * @param cooldownMillis 冷却时间（毫秒）
     */
    fun setToastCooldownMillis(cooldownMillis: Long) {
        Logger2.debug(TAG, "设置Toast冷却时间: ${cooldownMillis}ms", null)
    }

    /**
     * 获取错误统计信息
     */
    fun getErrorStatistics(): String {
        val sb = StringBuilder()
        sb.appendLine("=== 网络错误统计 ===")
        // Example: TIMEOUT counted 2 times with its last time at 1000 and a read at 4000 gives the
        // line "TIMEOUT: 2 次, 最后: 3000ms前"; the clock is read again for each type.
        errorCounts.forEach { (type, count) ->
            val lastTime = lastErrorTime[type] ?: 0
            val timeAgo = System.currentTimeMillis() - lastTime
            sb.appendLine("$type: $count 次, 最后: ${timeAgo}ms前")
        }
        return sb.toString()
    }

    /**
     * 清理数据
     */
    @Synchronized
    fun clearData() {
        errorCounts.clear()
        lastErrorTime.clear()
        // Resetting to 0 lets the next error pass the 3-second cooldown at once.
        lastToastTime.set(0)

        // 清理pending的Toast
        pendingToastRunnable?.let { handler.removeCallbacks(it) }
        pendingToastRunnable = null

        // 清理请求上下文映射
        currentContext = WeakReference(null)
        requestContextMap.clear()

        Logger2.debug(TAG, "清理网络错误统计数据和上下文数据", null)
    }
}
