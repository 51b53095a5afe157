/*
 * Tracks app usage sessions from foreground and background transitions and reports one event per
 * finished session. All state lives in volatile fields of this singleton and is mirrored to
 * preferences on every transition, so a process that dies mid-session can be continued or reported
 * at the next init. Control flows from init (recover saved state, register the listener, possibly
 * start a session) through handleBackground (add the foreground span, persist, arm the timeout
 * job) and handleForeground (cancel the timeout, then continue, or end and restart). endSession
 * computes the durations, hands them to reportSession, then resets memory and clears the saved
 * record. init must run first, and release undoes it so init can run again.
 */
package com.renvizo.report

import android.app.Activity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.renvizo.common.global.SPGlobal
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2

/**
 * Session 管理器，负责跟踪应用使用会话时长
 *
 * 设计说明：
 * - Session 定义：退后台后在 sessionInterval（默认 30s）内回到前台，记为同一次 session；
 * 若退后台时长 ≥ sessionInterval，则先以 timeout 原因结束上一次 session，再以当前前台时刻开启新 session
 * - 报告内容：session 结束时上报一个 kapi_session_end 事件，包含前台时长、总时长、起止时间和结束原因。
 * - 生命周期说明：
 * - 调用 init() 后开始监听应用前后台状态
 * - App 退后台时启动 sessionInterval 倒计时，若倒计时结束时仍未回到前台，则以 timeout 原因结束 session；
 * 进入前台时取消该倒计时。
 * - 若 init 时 App 已处于前台（没有前台到后台的转变），会立即开启一个新的 session
 * - 启动时若存在上次未结束的 session 记录，在容错时间内则继续该 session，否则以 recover 原因补报。
 */
internal object KSessionManager {

    private const val TAG = "KSessionManager"

    // 默认 Session 间隔
    private const val DEFAULT_SESSION_INTERVAL = 30 * 1000L

    /**
     * Guards init against a second call; release sets it back to false so a later init goes
     * through again.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Gap that separates two sessions; it is also the timeout delay and the base of the crash
     * tolerance window. A change does not affect a timeout job that is already waiting.
     */
    @Volatile
    internal var sessionInterval: Long = DEFAULT_SESSION_INTERVAL

    /**
     * Zero means no session has started; reportSession drops any record whose start is not
     * positive.
     */
    @Volatile
    private var sessionStartTime: Long = 0L

    /**
     * Grows only in handleBackground; the still-running foreground span is added on demand by
     * calculateCurrentForegroundDuration.
     */
    @Volatile
    private var accumulatedDuration: Long = 0L

    /**
     * Compared with lastForegroundTime to tell the state apart: a positive background time later
     * than the foreground time means the app is currently in the background.
     */
    @Volatile
    private var lastBackgroundTime: Long = 0L

    /**
     * Start of the current foreground span; zero when no session is held.
     */
    @Volatile
    private var lastForegroundTime: Long = 0L

    /**
     * Counts started sessions across process restarts. It is restored from preferences at init,
     * raised only by startNewSession, and never reset by clearSavedSession.
     */
    @Volatile
    private var launchCount: Long = 0

    /**
     * endSession flips this with compareAndSet, so a timeout job and handleForeground racing to
     * end the same session report it only once.
     */
    private val sessionActive = AtomicBoolean(false)

    private val coroutineScope: CoroutineScope by lazy {
        // SupervisorJob keeps the scope usable if one child fails; the IO dispatcher only hosts
        // the delay, and the actual ending switches to Main.
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /**
     * Holds at most one pending timeout; every writer cancels the previous job before replacing or
     * clearing it.
     */
    private var sessionTimeoutJob: Job? = null

    /**
     * Event name passed to KReportAgent for every reported session, whatever its end reason.
     */
    private const val EVENT_SESSION_END = "kapi_session_end"

    // 事件参数 key：统一用 session_* 前缀
    private const val KEY_FOREGROUND_DURATION = "session_foreground_duration"
    private const val KEY_TOTAL_DURATION = "session_total_duration"
    private const val KEY_START_TIME = "session_start_time"
    private const val KEY_END_TIME = "session_end_time"
    private const val KEY_END_REASON = "session_end_reason"

    // 结束原因（session 级）
    private const val REASON_RELEASE = "release"
    /**
     * Used both by the background timeout job and by handleForeground when the gap reached
     * sessionInterval.
     */
    private const val REASON_TIMEOUT = "timeout"
    /**
     * Used only for sessions rebuilt from preferences at startup that cannot be continued.
     */
    private const val REASON_RECOVER = "recover"

    // SharedPreferences keys（统一用 kapi_session_* 命名规划）
    private const val SP_KEY_SESSION_START_TIME = "kapi_session_start_time"
    /**
     * Holds the foreground time including any running span at the moment of saving, not just the
     * in-memory accumulatedDuration.
     */
    private const val SP_KEY_ACCUMULATED_DURATION = "kapi_session_accumulated_duration"
    /**
     * The only session key clearSavedSession leaves untouched, so the count survives ended
     * sessions.
     */
    private const val SP_KEY_LAUNCH_COUNT = "kapi_session_launch_count"
    private const val SP_KEY_LAST_BACKGROUND_TIME = "kapi_session_last_background_time"
    private const val SP_KEY_LAST_FOREGROUND_TIME = "kapi_session_last_foreground_time"

    // 前台崩溃容错因子：崩溃时允许的（容错时间 = sessionInterval * 该因子）
    private const val FOREGROUND_CRASH_TOLERANCE_FACTOR = 10

    /**
     * Bridges the library's app status callbacks to handleForeground and handleBackground; it is
     * registered in init and unregistered in release.
     */
    private val appStatusListener = object : Utils.OnAppStatusChangedListener {
        override fun onForeground(activity: Activity) {
            handleForeground()
        }

        override fun onBackground(activity: Activity) {
            handleBackground()
        }
    }

    // ==================== 公开 API ====================
    @JvmStatic
    fun init() {
        // compareAndSet makes the check and the set one step, so only one of two concurrent init
        // calls proceeds.
        if (!initialized.compareAndSet(false, true)) {
            Logger2.debug(TAG, "KSessionManager already initialized", null)
            return
        }

        // 在注册监听器之前，先尝试从持久化数据恢复上次会话数据
        recoverPreviousSession()

        // 注册前后台监听
        AppUtils.registerAppStatusChangedListener(appStatusListener)

        // 若此时 App 已在前台（没有前台到后台的转变），补开一个 session
        if (AppUtils.isAppForeground()) {
            Logger2.debug(TAG, "App already in foreground on init, starting session explicitly", null)
            // No transition callback arrives for a state the app is already in, so the first
            // foreground is handled directly.
            handleForeground()
        }

        Logger2.debug(TAG, "KSessionManager initialized, sessionInterval=${sessionInterval}ms, launchCount=$launchCount", null)
    }

    @JvmStatic
    fun setSessionInterval(intervalMs: Long) {
        // Zero or negative values are ignored and the previous interval stays.
        if (intervalMs > 0) {
            sessionInterval = intervalMs
            Logger2.debug(TAG, "Session interval set to: ${intervalMs}ms", null)
        }
    }

    @JvmStatic
    fun isSessionActive(): Boolean = sessionActive.get()

    @JvmStatic
    fun getLaunchCount(): Long = launchCount

    /**
     * 释放资源
     */
    @JvmStatic
    fun release() {
        // Calling release without init, or twice, does nothing.
        if (!initialized.get()) {
            return
        }

        // 取消前后台监听
        AppUtils.unregisterAppStatusChangedListener(appStatusListener)
        // Cancelled first so a pending timeout cannot end a session after the listener is gone;
        // the compareAndSet in endSession would make a late one a no-op anyway.
        sessionTimeoutJob?.cancel()
        sessionTimeoutJob = null

        // 若当前会话仍在进行，按照 release 原因结束本次 session
        if (sessionActive.get()) {
            // endSession already clears the saved record, so only the else branch needs its own
            // clear.
            endSession(REASON_RELEASE)
        } else {
            // 当前没有活动 session，简单清理持久化数据，避免下次启动误判
            clearSavedSession()
        }

        // Reset last so init can register the listener again later.
        initialized.set(false)
        Logger2.debug(TAG, "KSessionManager released", null)
    }

    // ==================== 私有方法 ====================
    /**
     * 启动阶段调用：如果存在上次未关闭的会话记录，根据规则判断是继续还是回收。
     */
    private fun recoverPreviousSession() {
        try {
            val prefs = SPGlobal.nameSPUtils
            val savedStartTime = prefs.getLong(SP_KEY_SESSION_START_TIME, 0L)
            val savedAccumulated = prefs.getLong(SP_KEY_ACCUMULATED_DURATION, 0L)
            // A missing key reads as 0, so a fresh install starts counting from zero.
            val savedLaunchCount = prefs.getLong(SP_KEY_LAUNCH_COUNT, 0L)
            val savedLastBackgroundTime = prefs.getLong(SP_KEY_LAST_BACKGROUND_TIME, 0L)
            val savedLastForegroundTime = prefs.getLong(SP_KEY_LAST_FOREGROUND_TIME, 0L)

            // 无论后续是否复用会话，都先把持久化中的 launchCount 恢复为逻辑计数，保证 launchCount 不乱。
            launchCount = savedLaunchCount

            // A start time of 0 means nothing was saved or the record was cleared, so only the
            // launch count is restored.
            if (savedStartTime > 0L) {
                val now = System.currentTimeMillis()
                // The last recorded transition decides the reference point. Example: fg=1000,
                // bg=61000, now=80000 gives bg ≥ fg, so elapsed is 80000−61000=19000, which is
                // under the default 30000 and the session continues.
                val backgroundElapsed = if (savedLastBackgroundTime > 0L && savedLastBackgroundTime >= savedLastForegroundTime) {
                    // 用户主动退后台后被系统回收
                    now - savedLastBackgroundTime
                } else {
                    // 上次是在前台运行时被系统回收/崩溃（没有记录到 lastBackgroundTime）
                    now - savedLastForegroundTime
                }

                // 优先按退后台时间判断是否可以继续之前的 session
                if (savedLastBackgroundTime > 0L && savedLastBackgroundTime >= savedLastForegroundTime) {
                    // With now=100000 instead, elapsed is 39000 ≥ 30000, so the saved session is
                    // reported and not continued.
                    if (backgroundElapsed < sessionInterval) {
                        // 退后台时间距现在小于 sessionInterval，继续使用之前的 session
                        continueSession(
                            savedStartTime = savedStartTime,
                            savedAccumulated = savedAccumulated,
                            savedLastForegroundTime = savedLastForegroundTime,
                            savedLastBackgroundTime = savedLastBackgroundTime,
                            backgroundElapsed = backgroundElapsed
                        )
                        // Returning here skips clearSavedSession, so the saved record stays until
                        // the next save or end overwrites it.
                        return
                    } else {
                        // The session ends at the moment it went to background, so time spent
                        // killed is not counted in the total.
                        val endTime = savedLastBackgroundTime
                        val totalDuration = endTime - savedStartTime
                        Logger2.debug(
                            TAG,
                            "Recovering expired background session: " +
                                    "startTime=$savedStartTime, endTime=$endTime, " +
                                    "foregroundDuration=${savedAccumulated}ms, " +
                                    "totalDuration=${totalDuration}ms, " +
                                    "backgroundElapsed=${backgroundElapsed}ms",
                            null
                        )

                        // 退后台时间距现在不小于 sessionInterval，补报该条 session
                        reportSession(
                            startTime = savedStartTime,
                            foregroundDuration = savedAccumulated,
                            totalDuration = totalDuration,
                            endTime = endTime,
                            endReason = REASON_RECOVER
                        )
                    }
                } else {
                    // 上次是在前台运行时被系统回收/崩溃：用前台序列 + 累积时长作为 session
                    val foregroundElapsed = now - savedLastForegroundTime
                    // With the default interval this is 10 × 30000 = 300000 ms; a session whose
                    // last record was a foreground entry gets this longer window.
                    val toleranceThreshold = FOREGROUND_CRASH_TOLERANCE_FACTOR * sessionInterval
                    // Requires a real foreground time; with fg=0 the elapsed value would be the
                    // whole epoch time anyway.
                    if (savedLastForegroundTime > 0L && foregroundElapsed < toleranceThreshold) {
                        // 容错窗口内：尝试继续该 session
                        continueSession(
                            savedStartTime = savedStartTime,
                            savedAccumulated = savedAccumulated,
                            savedLastForegroundTime = savedLastForegroundTime,
                            savedLastBackgroundTime = savedLastBackgroundTime,
                            backgroundElapsed = foregroundElapsed
                        )
                        return
                    }

                    // 容错窗口已过：以最后一次前台时间（没有则以起点 + 累积时长）作为结束时间补报本次 session
                    val endTime = if (savedLastForegroundTime > 0L) savedLastForegroundTime else (savedStartTime + savedAccumulated)
                    val totalDuration = endTime - savedStartTime
                    Logger2.debug(
                        TAG,
                        "Recovering expired foreground crash session: " +
                            "startTime=$savedStartTime, endTime=$endTime, foregroundDuration=${savedAccumulated}ms, " +
                            "totalDuration=${totalDuration}ms, foregroundElapsed=${foregroundElapsed}ms, toleranceThreshold=${toleranceThreshold}ms",
                        null
                    )
                    // May still be dropped by the checks in reportSession, for example when no
                    // foreground time was saved.
                    reportSession(
                        startTime = savedStartTime,
                        foregroundDuration = savedAccumulated,
                        totalDuration = totalDuration,
                        endTime = endTime,
                        endReason = REASON_RECOVER
                    )
                }
            }

            // 未继续之前的会话时清理持久化，避免在本次生命周期中重复处理
            clearSavedSession()
        } catch (e: Exception) {
            // An exception here leaves the record uncleared and whatever fields were already
            // assigned, such as launchCount, in place.
            Logger2.error(TAG, "recoverPreviousSession error", e)
        }
    }

    /**
     * Each call ends by persisting state, so a kill right after returning to the foreground can
     * still be recovered.
     */
    private fun handleForeground() {
        val now = System.currentTimeMillis()
        Logger2.debug(TAG, "handleForeground at $now", null)

        // 取消超时定时器（如果超过 sessionInterval 未回到前台，则在 timeout 回调里结束会话）
        sessionTimeoutJob?.cancel()
        // Cleared here as well as cancelled, so handleBackground and release see no stale job.
        sessionTimeoutJob = null

        if (sessionActive.get()) {
            // 根据退后台时长判断是继续当前 session 还是结束旧 session 并新起一次
            val backgroundElapsed = if (lastBackgroundTime > 0L) now - lastBackgroundTime else 0L
            // Example: bg=50000, now=85000, interval 30000 gives 35000 ≥ 30000, so the old session
            // ends and a new one starts. With lastBackgroundTime 0, such as a repeated foreground
            // call, the gap counts as 0 and the session continues.
            if (backgroundElapsed >= sessionInterval) {
                // 超过 sessionInterval => 先结束旧 session（timeout），再以当前时间开启新 session
                Logger2.debug(
                    TAG,
                    "Background elapsed ${backgroundElapsed}ms >= ${sessionInterval}ms, ending stale session",
                    null
                )
                // Must run before startNewSession: endSession reads the old times, using
                // lastBackgroundTime as end time, and then clears the saved record that the later
                // save rewrites.
                endSession(REASON_TIMEOUT)
                startNewSession(now)
            } else {
                // 未超过阈值 => 继续当前 session，仅更新前台起点
                lastForegroundTime = now
                // accumulatedDuration is untouched here; the new span is added at the next
                // background.
                Logger2.debug(TAG, "Session continued, accumulated: ${accumulatedDuration}ms", null)
            }
        } else {
            // 无活动 session => 新会话
            startNewSession(now)
        }

        // 保存会话状态到持久化存储
        saveSessionState()
    }

    /**
     * Closes the current foreground span, persists, and arms the timeout that ends the session if
     * no foreground follows.
     */
    private fun handleBackground() {
        val now = System.currentTimeMillis()
        Logger2.debug(TAG, "handleBackground at $now", null)

        // Nothing to do after a timeout or release has already ended the session.
        if (!sessionActive.get()) {
            return
        }

        // Set before the save so the stored background time is later than the foreground time,
        // which recovery reads as "left in background".
        lastBackgroundTime = now

        // 计算本次前台时间
        if (lastForegroundTime > 0L) {
            val duration = now - lastForegroundTime
            // Skips zero or negative spans, such as a backward clock change.
            if (duration > 0) {
                // Example: fg=10000 and now=25000 add 15000 ms.
                accumulatedDuration += duration
                Logger2.debug(TAG, "Foreground duration: ${duration}ms, accumulated: ${accumulatedDuration}ms", null)
            }
        }

        // 保存会话状态到持久化存储
        saveSessionState()

        // 启动（或重启）超时定时器：如果 sessionInterval 内不回到前台，则结束 session
        sessionTimeoutJob?.cancel()
        // If the job fires, endSession uses lastBackgroundTime as the end, so the waited interval
        // is not counted in the total.
        sessionTimeoutJob = coroutineScope.launch {
            delay(sessionInterval)
            withContext(Dispatchers.Main) {
                endSession(REASON_TIMEOUT)
            }
        }
    }

    /**
     * Does not persist; both callers save right after it.
     */
    private fun startNewSession(now: Long) {
        sessionActive.set(true)
        sessionStartTime = now
        lastForegroundTime = now
        lastBackgroundTime = 0L
        accumulatedDuration = 0L
        // Only place the count grows, so each new session, including a restart after a timeout,
        // counts as one launch.
        launchCount++
        Logger2.debug(TAG, "New session started at $now, launch count: $launchCount", null)
    }

    /**
     * Restores a saved session without counting a launch; callers return right after, so the saved
     * record is kept.
     */
    private fun continueSession(
        savedStartTime: Long,
        savedAccumulated: Long,
        savedLastForegroundTime: Long,
        savedLastBackgroundTime: Long,
        backgroundElapsed: Long
    ) {
        sessionActive.set(true)
        sessionStartTime = savedStartTime
        accumulatedDuration = savedAccumulated
        lastForegroundTime = savedLastForegroundTime
        // When the last saved record was a foreground entry (crash case), the background time
        // becomes now, so the state reads as backgrounded and the following handleForeground sees
        // a gap of about 0 and continues.
        lastBackgroundTime = if (savedLastBackgroundTime >= savedLastForegroundTime) savedLastBackgroundTime else System.currentTimeMillis()
        Logger2.debug(
            TAG,
            "Continuing previous session: elapsed=${backgroundElapsed}ms, startTime=$savedStartTime, " +
                    "accumulated=${savedAccumulated}ms, fg=$savedLastForegroundTime, bg=$savedLastBackgroundTime",
            null
        )
    }

    /**
     * The compareAndSet lets exactly one caller report; every later call returns at once.
     */
    internal fun endSession(reason: String) {
        if (!sessionActive.compareAndSet(true, false)) {
            return
        }

        val startTime = sessionStartTime
        // 本次 session 的结束时间：
        // 处于后台时以“最后一次退后台的时间”为结束时间；处于前台或没有退后台时间时使用“当前时间”。
        val foregroundDuration = calculateCurrentForegroundDuration()
        // Example: start=1000, fg=40000, bg=52000, accumulated 30000 gives end 52000, total 51000
        // and foreground 30000, with no extra because fg < bg.
        val endTime = if (lastBackgroundTime > 0L && lastBackgroundTime > lastForegroundTime) lastBackgroundTime else System.currentTimeMillis()

        // 计算 session 总时长：endTime - startTime
        val totalDuration = endTime - startTime

        Logger2.debug(TAG, "Session ended (reason: $reason), foregroundDuration: ${foregroundDuration}ms, totalDuration: ${totalDuration}ms, launchCount: $launchCount", null)

        // Reporting happens before the reset because it uses the values captured above.
        reportSession(startTime, foregroundDuration, totalDuration, endTime, reason)

        // 重置状态
        resetSessionState()
        // Cleared so the next init finds no record to recover.
        clearSavedSession()
    }

    /**
     * Drops records that fail a consistency check and catches failures of the reporting call, so
     * callers never see an exception from here.
     */
    private fun reportSession(
        startTime: Long,
        foregroundDuration: Long,
        totalDuration: Long,
        endTime: Long,
        endReason: String
    ) {
        // 上报数据的合法性检查
        if (startTime <= 0L) {
            Logger2.warning(TAG, "Skip reporting: invalid startTime=$startTime", null)
            return
        }

        // Checked before the durations because a negative span would make both totals meaningless.
        if (endTime < startTime) {
            Logger2.warning(TAG, "Skip reporting: endTime($endTime) < startTime($startTime)", null)
            return
        }

        // Sessions with no measured foreground time are dropped, such as one ended in the same
        // millisecond it started.
        if (foregroundDuration <= 0L) {
            Logger2.warning(TAG, "Skip reporting: foregroundDuration=$foregroundDuration <= 0", null)
            return
        }

        if (totalDuration < 0L) {
            Logger2.warning(TAG, "Skip reporting: totalDuration=$totalDuration < 0", null)
            return
        }

        // A record claiming more foreground time than its total span is dropped, not clamped.
        if (foregroundDuration > totalDuration) {
            Logger2.warning(TAG, "Skip reporting: foregroundDuration($foregroundDuration) > totalDuration($totalDuration)", null)
            return
        }

        // 所有检查通过，执行上报
        val eventData = mapOf(
            KEY_FOREGROUND_DURATION to foregroundDuration,
            KEY_TOTAL_DURATION to totalDuration,
            KEY_START_TIME to startTime,
            KEY_END_TIME to endTime,
            KEY_END_REASON to endReason
        )

        try {
            // A failed report is only logged; callers have already captured or reset state, so it
            // is not retried.
            KReportAgent.onEvent(Utils.getApp(), EVENT_SESSION_END, eventData)
            Logger2.debug(TAG, "Session reported: $eventData", null)
        } catch (e: Exception) {
            Logger2.error(TAG, "Failed to report session", e)
        }
    }

    /**
     * Leaves sessionActive and launchCount alone; endSession has already cleared the flag.
     */
    private fun resetSessionState() {
        sessionStartTime = 0L
        lastForegroundTime = 0L
        lastBackgroundTime = 0L
        accumulatedDuration = 0L
    }

    /**
     * 计算当前窗口内已包含的“实时前台时长”。
     * accumulatedDuration 只在退后台时被刷新，所以在程序被系统强制回收或崩溃时，
     * 我们需要根据 lastForegroundTime 现场补算从上次进入前台到当前时间为止的时间段，
     * 这样持久化出来的前台时长就与“session 起点 + 已经跑过的时间”更接近。
     */
    private fun calculateCurrentForegroundDuration(): Long {
        // Example: accumulated=20000, fg=100000, bg=0 and now=107000 give 27000. When bg > fg the
        // app is in the background and the result is just accumulated.
        val now = System.currentTimeMillis()
        var dynamic = accumulatedDuration
        if (lastForegroundTime > 0L && (lastBackgroundTime == 0L || lastForegroundTime >= lastBackgroundTime)) {
            val extra = now - lastForegroundTime
            if (extra > 0) {
                dynamic += extra
            }
        }
        return dynamic
    }

    /**
     * Writes all five values and then calls apply; failures are only logged, so the saved record
     * may lag behind memory.
     */
    private fun saveSessionState() {
        try {
            // 持久化前，先把当前仍在进行中的前台时间补算进去
            val dynamicForeground = calculateCurrentForegroundDuration()

            val prefs = SPGlobal.nameSPUtils
            prefs.putLong(SP_KEY_SESSION_START_TIME, sessionStartTime)
            prefs.putLong(SP_KEY_ACCUMULATED_DURATION, dynamicForeground)
            prefs.putLong(SP_KEY_LAUNCH_COUNT, launchCount)
            prefs.putLong(SP_KEY_LAST_BACKGROUND_TIME, lastBackgroundTime)
            prefs.putLong(SP_KEY_LAST_FOREGROUND_TIME, lastForegroundTime)
            prefs.apply()
        } catch (e: Exception) {
            Logger2.error(TAG, "saveSessionState error", e)
        }
    }

    /**
     * Zeroes the session keys but keeps the launch count key, so recovery finds no session yet
     * still restores the count.
     */
    private fun clearSavedSession() {
        try {
            val prefs = SPGlobal.nameSPUtils
            prefs.putLong(SP_KEY_SESSION_START_TIME, 0L)
            prefs.putLong(SP_KEY_ACCUMULATED_DURATION, 0L)
            prefs.putLong(SP_KEY_LAST_BACKGROUND_TIME, 0L)
            prefs.putLong(SP_KEY_LAST_FOREGROUND_TIME, 0L)
            prefs.apply()
        } catch (e: Exception) {
            Logger2.error(TAG, "clearSavedSession error", e)
        }
    }
}
