/*
 * Estimates download bandwidth by reading TrafficStats received-byte totals about once a second on
 * a dedicated HandlerThread. Each rate is folded into an exponential geometric average, and that
 * average is mapped onto the POOR, MODERATE, GOOD and EXCELLENT tiers. A new tier is committed
 * only after three agreeing bandwidth samples and once the average clears the current band by a
 * hysteresis margin; listeners are then notified. A change of network type reseeds the tier from
 * the type and restarts measurement, and a long idle spell while POOR starts ping probes that can
 * lift the tier. startMonitoring must run before any samples arrive, and stopMonitoring takes one
 * last sample and shuts the thread down.
 */
package com.renvizo.preview.utils

import android.net.TrafficStats
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import com.renvizo.common.utils.NetworkUtils
import logging.DebugLog
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Network Quality Detector with Hysteresis Prevention
 *
 * Detects network quality based on actual bandwidth measurement with hysteresis
 * to prevent rapid state changes.
 */
object NetworkQualityDetector {
    private const val TAG = "NetworkQualityDetector"

    // Network quality tiers
    enum class NetworkQuality {
        POOR,       // < 150 kbps
        MODERATE,   // 150 - 550 kbps
        GOOD,       // 550 - 2000 kbps
        EXCELLENT,  // > 2000 kbps
        UNKNOWN     // Initial state or no data
    }

    // Callback interface for network quality changes
    interface NetworkQualityChangeListener {
        /**
         * Called on whichever thread commits the change (the sampling thread for measured and
         * probed changes, the caller's thread for triggerQualityCheck and stopMonitoring), with
         * the mListeners lock held.
         */
        fun onNetworkQualityChanged(quality: NetworkQuality)
    }

    // Exponential geometric average for bandwidth measurement
    class ExponentialGeometricAverage(private val decayConstant: Double) {

        /**
         * Running average in kbps. The value -1.0 means no measurement yet, and
         * getCurrentBandwidthKbps and mapBandwidthToQuality treat it as no data.
         */
        @Volatile
        private var value = -1.0

        /**
         * Number of measurements folded in so far; it picks the seeding, ramp-up or steady-state
         * branch.
         */
        @Volatile
        private var count = 0

        /**
         * Sample count after which the fixed decay weight applies: with a decay of 0.05 this is
         * ceil(1 / 0.05) = 20. A zero decay never reaches the steady-state branch.
         */
        private val cutover = if (decayConstant == 0.0) Int.MAX_VALUE else
            Math.ceil(1 / decayConstant).toInt()

        /**
         * Blends in the log domain, so the result is a weighted geometric mean, exp(w·ln(old) + (1
         * − w)·ln(new)). While count is 1..20 the old weight is 0.95·count/(count+1). For example,
         * seeding with 100 and then adding 400 gives w = 0.475, so value = 100^0.475·400^0.525 ≈
         * 207. Once count exceeds 20, each new measurement gets a fixed weight of 0.05.
         */
        fun addMeasurement(measurement: Double) {
            try {
                val newWeight = 1.0 - decayConstant
                if (count > cutover) {
                    value = Math.exp(newWeight * Math.log(value) + decayConstant * Math.log(measurement))
                } else if (count > 0) {
                    val totalWeight = newWeight * count / (count + 1.0)
                    val monotonicWeight = 1.0 - totalWeight
                    value = Math.exp(totalWeight * Math.log(value) + monotonicWeight * Math.log(measurement))
                } else {
                    // The first measurement seeds the average directly and replaces the -1.0
                    // sentinel before any log is taken of it.
                    value = measurement
                }
                count++
            } catch (e: Exception) {
                DebugLog.e(TAG, "Math error in addMeasurement: ${e.message}")
            }
        }

        fun getAverage(): Double = value

        /**
         * Returns to the no-data state, so the next measurement seeds afresh and is not blended
         * with a rate from an earlier network.
         */
        fun reset() {
            value = -1.0
            count = 0
        }
    }

    // Configuration constants
    private const val DECAY_CONSTANT = 0.05
    /**
     * Lower edges of the MODERATE, GOOD and EXCELLENT bands. A value equal to a threshold falls in
     * the higher band, so exactly 150 maps to MODERATE.
     */
    private const val POOR_BANDWIDTH_THRESHOLD = 150      // kbps
    private const val MODERATE_BANDWIDTH_THRESHOLD = 550  // kbps
    private const val GOOD_BANDWIDTH_THRESHOLD = 2000     // kbps

    /**
     * Applied to the committed band's edges in isSignificantlyOutsideCurrentBand. For GOOD
     * (550–2000), a move up needs an average above 2500 and a move down an average below 440.
     */
    private const val HYSTERESIS_TOP_MULTIPLIER = 1.25    // Move up when 25% above threshold
    private const val HYSTERESIS_BOTTOM_MULTIPLIER = 0.8  // Move down when 20% below threshold
    /**
     * Counted by checkQualityChange including the sample that opened the pending change, so the
     * third agreeing sample is the first that may commit.
     */
    private const val MIN_SAMPLES_FOR_QUALITY_CHANGE = 3  // Minimum samples before quality change
    private const val HYSTERESIS_PERCENT = 20L            // 20% hysteresis to prevent state changes


    // TrafficStats monitoring
    private var mSamplingHandler: Handler? = null
    /**
     * Set together in startMonitoring and cleared together in stopMonitoring. A null handler also
     * stops SamplingCallback and probe chains from scheduling more work.
     */
    private var mSamplingThread: HandlerThread? = null
    private val mBandwidthAverage = ExponentialGeometricAverage(DECAY_CONSTANT)
    /**
     * Committed tier that callers read. It is written by checkQualityChange, network switches,
     * active probes, quick assessments, reset and setInitialQualityByNetworkType.
     */
    private val mCurrentQuality = AtomicReference(NetworkQuality.UNKNOWN)
    /**
     * Pending-change state for checkQualityChange: the candidate tier, how many samples agreed on
     * it, and whether a candidate is open.
     */
    private val mNextQuality = AtomicReference<NetworkQuality?>(null)
    private val mSampleCounter = AtomicInteger(0)
    private val mIsInitiatingChange = AtomicBoolean(false)
    /**
     * True from startMonitoring until stopMonitoring. It guards against repeated start and stop
     * calls and ends pending active probes.
     */
    private val mIsSampling = AtomicBoolean(false)

    // TrafficStats state
    private var mPreviousBytes = -1L
    /**
     * Received-byte total and elapsed-realtime stamp from the previous pass; each rate is the
     * difference from these. A negative byte baseline makes the next pass only record a new one.
     */
    private var mLastTimeReading = 0L

    // Network switch tracking
    private var mLastNetworkType: NetworkUtils.NetworkType? = null

    // No-traffic tracking and active probing state
    private var mLastTrafficTime = 0L
    /**
     * Counts empty passes after the 10 s idle threshold. Only traffic, reset or a network switch
     * clears it, so once it passes 6, probing stays off for the rest of that idle spell.
     */
    private var mConsecutiveNoTrafficCount = 0
    /**
     * Set while a probe chain is queued or running; the getAndSet in startActiveProbing keeps it
     * to one chain at a time.
     */
    private var mIsActiveProbing = AtomicBoolean(false)
    private const val NO_TRAFFIC_THRESHOLD_MS = 10000L // 10 seconds without traffic triggers probing
    private const val MAX_CONSECUTIVE_NO_TRAFFIC = 6 // Limit of consecutive no-traffic samples for active probing
    private const val ACTIVE_PROBE_INTERVAL_MS = 5000L // 5 seconds between active probes

    private const val BANDWIDTH_LOWER_BOUND = 10L    // kbps
    private const val BYTES_TO_BITS = 8
    /**
     * Delay from the end of one sample to the next MSG_SAMPLE.
     */
    private const val SAMPLE_INTERVAL_MS = 1000L

    // Message constants
    private const val MSG_SAMPLE = 1

    // Listeners
    private val mListeners = mutableListOf<NetworkQualityChangeListener>()

    /**
     * Start network quality monitoring
     */
    @Synchronized
    fun startMonitoring() {
        // The method holds the object lock, so two concurrent starts cannot both pass this check
        // and create two sampling threads.
        if (mIsSampling.get()) {
            DebugLog.d(TAG, "Already monitoring network quality")
            return
        }

        DebugLog.d(TAG, "Starting network quality monitoring")
        mIsSampling.set(true)

        // Create HandlerThread for sampling
        val thread = HandlerThread("NetworkQualitySampling")
        thread.start()
        // Samples, probes and rescheduling all run on this looper, one after another, never
        // overlapping.
        mSamplingHandler = Handler(thread.looper, SamplingCallback())
        mSamplingThread = thread

        // Initialize TrafficStats
        mLastTimeReading = SystemClock.elapsedRealtime()
        // The baseline is taken before the first message, so the first sample counts only bytes
        // received after monitoring began.
        mPreviousBytes = TrafficStats.getTotalRxBytes()

        // Initialize no-traffic tracking
        mLastTrafficTime = mLastTimeReading

        // Start sampling using Handler message
        mSamplingHandler?.sendEmptyMessage(MSG_SAMPLE)
    }

    /**
     * Stop network quality monitoring
     */
    @Synchronized
    fun stopMonitoring() {
        if (!mIsSampling.get()) {
            DebugLog.d(TAG, "Not currently monitoring")
            return
        }

        DebugLog.d(TAG, "Stopping network quality monitoring")
        mIsSampling.set(false)

        // Stop sampling
        mSamplingHandler?.removeMessages(MSG_SAMPLE)
        // quitSafely lets already-due messages finish and drops delayed ones, so queued samples
        // and probe retries are discarded.
        mSamplingThread?.quitSafely()
        mSamplingHandler = null
        mSamplingThread = null
        // The final sample then runs on this caller's thread while the object lock is still held.
        mIsActiveProbing.set(false)

        // Add final sample before stopping
        addFinalSample()
    }

    /**
     * Add a network quality change listener
     */
    fun addListener(listener: NetworkQualityChangeListener) {
        // Guarded by the list's own monitor. Adding the same listener twice keeps one entry, so it
        // is notified once per change.
        synchronized(mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener)
            }
        }
    }

    /**
     * Remove a network quality change listener
     */
    fun removeListener(listener: NetworkQualityChangeListener) {
        synchronized(mListeners) {
            mListeners.remove(listener)
        }
    }

    /**
     * Get current network quality
     */
    fun getCurrentNetworkQuality(): NetworkQuality {
        return mCurrentQuality.get()
    }

    /**
     * Get current bandwidth measurement in kbps
     * Returns -1 if no measurement available
     */
    fun getCurrentBandwidthKbps(): Double {
        val average = mBandwidthAverage.getAverage()
        // Turns the -1.0 sentinel, or any negative value, into -1.0. Callers test > 0 or <= 0 to
        // decide whether bandwidth data exists.
        return if (average < 0) -1.0 else average
    }

    /**
     * Get quality level description in Chinese
     */
    fun getQualityDescription(quality: NetworkQuality): String {
        // The label embeds the threshold constants, so changing a threshold changes the text as
        // well.
        return when (quality) {
            NetworkQuality.POOR -> "较差网络 (< ${POOR_BANDWIDTH_THRESHOLD}kbps)"
            NetworkQuality.MODERATE -> "一般网络 (${POOR_BANDWIDTH_THRESHOLD}-${MODERATE_BANDWIDTH_THRESHOLD}kbps)"
            NetworkQuality.GOOD -> "良好网络 (${MODERATE_BANDWIDTH_THRESHOLD}-${GOOD_BANDWIDTH_THRESHOLD}kbps)"
            NetworkQuality.EXCELLENT -> "优秀网络 (> ${GOOD_BANDWIDTH_THRESHOLD}kbps)"
            NetworkQuality.UNKNOWN -> "未知网络质量"
        }
    }

    /**
     * Sampling callback for Handler messages
     */
    private class SamplingCallback : Handler.Callback {
        /**
         * Runs on the sampling thread. The next sample is queued only after this one finishes, so
         * the real period is 1 s plus sampling time, and rescheduling stops once the handler is
         * null.
         */
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_SAMPLE -> {
                    addSample()

                    // Schedule next sample
                    mSamplingHandler?.sendEmptyMessageDelayed(MSG_SAMPLE, SAMPLE_INTERVAL_MS)

                    return true
                }
                else -> return false
            }
        }
    }

    /**
     * TrafficStats sampling method
     */
    @Synchronized
    private fun addSample() {
        // Turns the received-byte delta since the last pass into a rate, or passes an empty pass
        // to the idle tracker. The object lock keeps it from interleaving with start, stop or the
        // final sample.
        try {
            // Check for network switch before processing sample
            checkNetworkSwitch()

            // Read after the switch check, because a switch re-baselines bytes and time and the
            // delta must be taken against that fresh baseline.
            val newBytes = TrafficStats.getTotalRxBytes()
            // TrafficStats reports a negative total when the counter is unsupported, and stop
            // leaves the baseline at -1. In both cases only the byte baseline is recorded; the
            // timestamp is not updated.
            if (newBytes < 0 || mPreviousBytes < 0) {
                mPreviousBytes = newBytes
                return
            }

            val trafficBytes = newBytes - mPreviousBytes
            val currentTime = SystemClock.elapsedRealtime()
            val elapsedTime = currentTime - mLastTimeReading

            // Detect abnormal traffic volume (greater than 100MB is considered abnormal)
            if (trafficBytes < 0 || trafficBytes > 104_857_600) {
                // A negative delta or a jump above the 100 MB cap in one pass is discarded, and
                // both baselines move forward so the next pass starts clean.
                DebugLog.w(TAG, "Abnormal traffic jump detected: ${trafficBytes} bytes, resetting")
                // Reset counter
                mPreviousBytes = newBytes
                mLastTimeReading = currentTime
                return
            }

            // A pass with zero elapsed time skips measurement but still advances the baselines,
            // which keeps addBandwidth from dividing by zero.
            if (elapsedTime > 0) {
                if (trafficBytes > 0) {
                    // 有新流量才更新带宽和流量时间
                    addBandwidth(trafficBytes, elapsedTime)
                    // Any received bytes count as activity, even a rate later dropped below 10
                    // kbps. This restarts the idle clock and clears the probe flag, so a queued
                    // probe exits at its first check.
                    mLastTrafficTime = currentTime
                    mConsecutiveNoTrafficCount = 0
                    mIsActiveProbing.set(false)
                } else {
                    // 无流量样本，可能触发主动探测
                    handleNoTrafficSample(currentTime)
                }
            }

            // Baselines advance after every completed pass, empty or not, so each delta covers
            // only one interval.
            mPreviousBytes = newBytes
            mLastTimeReading = currentTime

        } catch (e: Exception) {
            DebugLog.e(TAG, "Error reading TrafficStats: ${e.message}")
        }
    }

    private fun handleNoTrafficSample(currentTime: Long) {
        // Only empty samples past the 10 s idle threshold are counted, so the limit bounds the
        // probing that follows it.
        val idlePastThreshold = currentTime - mLastTrafficTime > NO_TRAFFIC_THRESHOLD_MS
        // For example, with the last traffic at 0 s and one pass per second, passes up to 10 s
        // leave the count at 0, and the pass at about 11 s makes it 1.
        if (idlePastThreshold) {
            mConsecutiveNoTrafficCount++
        }
        DebugLog.d(TAG, "No traffic sample - count: $mConsecutiveNoTrafficCount, quality: ${mCurrentQuality.get()}, time since last traffic: ${(currentTime - mLastTrafficTime)/1000}s")

        // 当质量为POOR、无流量超过阈值且未在探测时，触发主动探测
        val currentQuality = mCurrentQuality.get()
        // Probing starts only while the quality is POOR, after more than 10 s without received
        // bytes, and within the first 6 empty samples after that. This keeps a stale POOR from
        // sticking when the link is merely idle.
        if (idlePastThreshold &&
            currentQuality == NetworkQuality.POOR &&
            !mIsActiveProbing.get() &&
            mConsecutiveNoTrafficCount <= MAX_CONSECUTIVE_NO_TRAFFIC) {

            DebugLog.d(TAG, "Triggering active probing - no traffic for ${(currentTime - mLastTrafficTime)/1000}s, quality: ${currentQuality}")
            startActiveProbing()
        }
    }

    /**
     * 主动探测网络质量
     */
    private fun startActiveProbing() {
        // getAndSet claims the flag atomically, so the sampling thread and a triggerQualityCheck
        // caller cannot both start a chain.
        if (mIsActiveProbing.getAndSet(true)) {
            DebugLog.d(TAG, "Active probing already in progress")
            return
        }

        DebugLog.d(TAG, "Starting active probing")

        // 在后台线程执行探测
        if (mSamplingHandler?.post { performActiveProbe() } != true) {
            // With monitoring stopped the handler is null, or post fails on a quitting looper. The
            // flag is then released instead of staying set with no probe queued.
            mIsActiveProbing.set(false)
        }
    }

    /**
     * Run one active probe and reschedule while no-traffic samples stay below the limit
     */
    private fun performActiveProbe() {
        // The chain ends here once traffic or a reset has cleared the flag, or sampling has
        // stopped.
        if (!mIsActiveProbing.get() || !mIsSampling.get()) {
            return
        }

        try {
            // 执行主动探测
            val startTime = System.currentTimeMillis()
            // The ping blocks the sampling looper, so MSG_SAMPLE passes wait behind it. Its
            // wall-clock duration serves as the latency measure.
            val reachable = NetworkUtils.isReachableByPing()
            val pingTime = System.currentTimeMillis() - startTime

            DebugLog.d(TAG, "Active probe result: $reachable, ping time: ${pingTime}ms")

            // Success needs a reply in under 2 s. The new tier then comes only from the network
            // type: 2G gives POOR and the chain goes on, while a null or unlisted type gives
            // UNKNOWN, which is committed.
            if (reachable && pingTime < 2000) {
                // 网络可达，更新状态
                val networkType = NetworkUtils.getNetworkType()
                val newQuality = getInitialQualityByNetworkType(networkType)
                if (newQuality != NetworkQuality.POOR) {
                    DebugLog.d(TAG, "Network recovered via active probing, updating quality to: $newQuality")
                    // Committed directly, with no three-sample confirmation or hysteresis, and the
                    // pending-change state is left as it was.
                    mCurrentQuality.set(newQuality)
                    notifyQualityChange(newQuality)
                    mIsActiveProbing.set(false)
                    return
                }
            }

            // The no-traffic count is only advanced by the 1 s sampler, so probes every 5 s
            // continue until six empty samples past the idle threshold have passed or traffic
            // resumes.
            if (mConsecutiveNoTrafficCount < MAX_CONSECUTIVE_NO_TRAFFIC) {
                // 延迟后继续探测
                mSamplingHandler?.postDelayed({ performActiveProbe() }, ACTIVE_PROBE_INTERVAL_MS)
            } else {
                DebugLog.d(TAG, "Max active probe attempts reached, stopping")
                mIsActiveProbing.set(false)
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "Error in active probing: ${e.message}")
            // Any failure ends the chain. A later idle pass can start a new chain while the count
            // is still within the limit.
            mIsActiveProbing.set(false)
        }
    }

    /**
     * Check for network switch and reset if needed
     */
    private fun checkNetworkSwitch() {
        // The first call only records the type. A change from a type to null resets, but a change
        // from null to a type does not, because null is also the never-read state.
        val currentNetworkType = NetworkUtils.getNetworkType()
        if (mLastNetworkType != null && mLastNetworkType != currentNetworkType) {
            DebugLog.d(TAG, "Network switched from $mLastNetworkType to $currentNetworkType")
            resetForNetworkSwitch()
        }
        mLastNetworkType = currentNetworkType
    }

    /**
     * Add bandwidth measurement
     */
    @Synchronized
    private fun addBandwidth(bytes: Long, timeInMs: Long) {
        // Bytes per millisecond times 8 gives kbps
        val bandwidthKbps = if (timeInMs != 0L) bytes.toDouble() / timeInMs * BYTES_TO_BITS else 0.0

        val bandwidth = bandwidthKbps

        // Filter bandwidth below 10kbps
        if (bandwidth < BANDWIDTH_LOWER_BOUND) {
            // For example, 1,000 bytes over 1,000 ms is 8 kbps and is dropped, while 125,000 bytes
            // over 1,000 ms is 1,000 kbps and is averaged.
            return
        }

        mBandwidthAverage.addMeasurement(bandwidth)

        DebugLog.d(TAG, "Added bandwidth sample: ${bandwidth.toInt()} kbps, " +
                "average: ${getCurrentBandwidthKbps().toInt()} kbps")

        // Check for quality change with hysteresis
        checkQualityChange()
    }

    /**
     * Check for quality change with hysteresis logic
     */
    private fun checkQualityChange() {
        // Tier decisions use the smoothed average, not the latest rate. A candidate opens when the
        // average's tier differs from the committed one, gains one count per agreeing sample, and
        // commits from the third onward if the hysteresis test passes. Until then it stays open
        // and is re-tested on each later sample.
        val currentBandwidthQuality = getCurrentBandwidthQuality()

        if (mIsInitiatingChange.get()) {
            // For example, with GOOD committed, averages of 500, 480 and 430 open MODERATE at
            // count 1, reach 2, then reach 3, and 430 < 440 commits. Had the third average been
            // 445, the candidate would stay open.
            mSampleCounter.incrementAndGet()

            if (currentBandwidthQuality != mNextQuality.get()) {
                // Quality changed again, restart period
                mIsInitiatingChange.set(false)
                // A disagreeing sample closes the candidate without opening another; the next
                // sample whose tier differs from the committed one opens a fresh candidate.
                mSampleCounter.set(1)
            } else if (mSampleCounter.get() >= MIN_SAMPLES_FOR_QUALITY_CHANGE) {
                // Check if significantly outside current quality band (hysteresis)
                if (isSignificantlyOutsideCurrentBand()) {
                    // Not null here, because a candidate is opened only together with setting
                    // mNextQuality.
                    val newQuality = mNextQuality.get()!!

                    mIsInitiatingChange.set(false)
                    mSampleCounter.set(1)
                    mCurrentQuality.set(newQuality)

                    // Notify listeners
                    notifyQualityChange(newQuality)
                }
            }
        } else if (mCurrentQuality.get() != currentBandwidthQuality) {
            // Initiate quality change period
            mIsInitiatingChange.set(true)
            mNextQuality.set(currentBandwidthQuality)
            mSampleCounter.set(1)
        }
    }

    /**
     * Get current bandwidth quality based on average
     */
    private fun getCurrentBandwidthQuality(): NetworkQuality {
        val average = mBandwidthAverage.getAverage()
        return mapBandwidthToQuality(average)
    }

    /**
     * Public so that shouldUseFallbackData can classify a raw rate. Bands are half-open [lower,
     * upper), and any negative value, including the -1 sentinel, is UNKNOWN.
     */
    fun mapBandwidthToQuality(bandwidth: Double): NetworkQuality {
        return when {
            bandwidth < 0 -> NetworkQuality.UNKNOWN
            bandwidth < POOR_BANDWIDTH_THRESHOLD -> NetworkQuality.POOR
            bandwidth < MODERATE_BANDWIDTH_THRESHOLD -> NetworkQuality.MODERATE
            bandwidth < GOOD_BANDWIDTH_THRESHOLD -> NetworkQuality.GOOD
            else -> NetworkQuality.EXCELLENT
        }
    }

    /**
     * Check if current average is significantly outside the current quality band
     */
    private fun isSignificantlyOutsideCurrentBand(): Boolean {
        // Compares the average with the committed band widened by the multipliers; an average
        // inside the widened band blocks the commit.
        val current = mCurrentQuality.get()
        val average = mBandwidthAverage.getAverage()
        // With no average there is no evidence, so nothing commits.
        if (average < 0) return false

        val (lowerBound, upperBound) = when (current) {
            // POOR's lower edge is 0, so a fall from POOR never passes; only a rise above 187.5
            // counts.
            NetworkQuality.POOR -> 0.0 to POOR_BANDWIDTH_THRESHOLD.toDouble()
            NetworkQuality.MODERATE -> POOR_BANDWIDTH_THRESHOLD.toDouble() to MODERATE_BANDWIDTH_THRESHOLD.toDouble()
            NetworkQuality.GOOD -> MODERATE_BANDWIDTH_THRESHOLD.toDouble() to GOOD_BANDWIDTH_THRESHOLD.toDouble()
            // EXCELLENT has no usable top, so only a drop below 1,600 counts.
            NetworkQuality.EXCELLENT -> GOOD_BANDWIDTH_THRESHOLD.toDouble() to Double.MAX_VALUE
            // From UNKNOWN, any measured tier commits once three samples agree, with no margin.
            NetworkQuality.UNKNOWN -> return true
        }

        return (if (average > upperBound) {
            average > upperBound * HYSTERESIS_TOP_MULTIPLIER
        } else {
            average < lowerBound * HYSTERESIS_BOTTOM_MULTIPLIER
        })
    }

    /**
     * Add final sample before stopping
     */
    private fun addFinalSample() {
        // Runs on the stopping caller's thread after the handler is gone. The baseline is then
        // cleared until startMonitoring takes a new one.
        addSample()
        mPreviousBytes = -1L // Reset
    }

    /**
     * Notify all listeners of quality change
     */
    private fun notifyQualityChange(newQuality: NetworkQuality) {
        DebugLog.d(TAG, "Network quality changed to: $newQuality")

        // Each listener is called in its own try, so one that throws is logged and the rest are
        // still called; the list lock is held for all the callbacks.
        synchronized(mListeners) {
            mListeners.forEach { listener ->
                try {
                    listener.onNetworkQualityChanged(newQuality)
                } catch (e: Exception) {
                    DebugLog.e(TAG, "Error notifying listener: ${e.message}")
                }
            }
        }
    }

    /**
     * Reset quality detector to initial state
     */
    fun reset() {
        // Clears the estimates and the pending-change state but leaves monitoring, the thread and
        // the byte baseline as they are, and does not notify listeners of the move to UNKNOWN.
        mBandwidthAverage.reset()
        mCurrentQuality.set(NetworkQuality.UNKNOWN)
        mNextQuality.set(null)
        mSampleCounter.set(0)
        mIsInitiatingChange.set(false)
        // With no recorded type, the next pass records the type without treating it as a switch.
        mLastNetworkType = null
        // 重置无流量监控状态
        mLastTrafficTime = 0L
        // mLastTrafficTime is now 0, so once elapsed realtime is past 10 s, the next empty pass
        // already counts as idle past the threshold.
        mConsecutiveNoTrafficCount = 0
        mIsActiveProbing.set(false)
        DebugLog.d(TAG, "Network quality detector reset")
    }

    /**
     * Reset quality detector when network switches
     */
    private fun resetForNetworkSwitch() {
        // Runs from addSample under the object lock. Seeds the tier from the new type instead of
        // UNKNOWN, without notifying listeners, and re-baselines bytes and time so traffic from
        // before the switch is not credited to the new network.
        mBandwidthAverage.reset()

        val networkType = NetworkUtils.getNetworkType()
        val initialQuality = getInitialQualityByNetworkType(networkType)

        mCurrentQuality.set(initialQuality)
        mNextQuality.set(null)
        mSampleCounter.set(0)
        mIsInitiatingChange.set(false)

        // Reset TrafficStats state
        mLastTimeReading = SystemClock.elapsedRealtime()
        mPreviousBytes = TrafficStats.getTotalRxBytes()
        // 重置无流量监控状态
        mLastTrafficTime = mLastTimeReading
        mConsecutiveNoTrafficCount = 0
        mIsActiveProbing.set(false)

        DebugLog.d(TAG, "Network quality detector reset for network switch, initial quality: $initialQuality")
    }

    /**
     * Get initial quality based on network type
     */
    private fun getInitialQualityByNetworkType(networkType: NetworkUtils.NetworkType?): NetworkQuality {
        // Fixed guesses per type: 2G POOR, 3G MODERATE, 4G and Wi-Fi GOOD, 5G EXCELLENT. A null
        // type, any other type or an exception gives UNKNOWN.
        return try {
            when {
                networkType == null -> {
                    DebugLog.w(TAG, "Network type is null, returning UNKNOWN quality")
                    NetworkQuality.UNKNOWN
                }
                networkType == NetworkUtils.NetworkType.NETWORK_2G -> {
                    NetworkQuality.POOR
                }
                networkType == NetworkUtils.NetworkType.NETWORK_3G -> {
                    NetworkQuality.MODERATE
                }
                networkType == NetworkUtils.NetworkType.NETWORK_4G -> {
                    NetworkQuality.GOOD
                }
                networkType == NetworkUtils.NetworkType.NETWORK_5G -> {
                    NetworkQuality.EXCELLENT
                }
                networkType == NetworkUtils.NetworkType.NETWORK_WIFI -> {
                    NetworkQuality.GOOD
                }
                else -> {
                    DebugLog.d(TAG, "Unknown network type: $networkType, returning UNKNOWN quality")
                    NetworkQuality.UNKNOWN
                }
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "Error getting initial quality for network type: $networkType, error: ${e.message}")
            NetworkQuality.UNKNOWN
        }
    }

    /**
     * Check if fallback data should be used based on network quality
     */
    fun shouldUseFallbackData(): Boolean {
        // Checks in order: no connection means fallback; 2G and unlisted types always fall back;
        // 3G falls back on POOR or UNKNOWN; 4G, 5G and Wi-Fi fall back on POOR or on an UNKNOWN
        // tier whose bandwidth or ping check fails. Pings run synchronously on the caller's
        // thread.
        DebugLog.d(TAG, "=== shouldUseFallbackData Debug ===")
        DebugLog.d(TAG, getDetectorStatus())

        // 1. 没网络必须显示兜底
        if (!NetworkUtils.isNetworkConnected()) {
            DebugLog.d(TAG, "No network connection - use fallback")
            return true
        }

        // 2. 根据网络类型和质量判断
        val networkType = NetworkUtils.getNetworkType()
        val quality = getCurrentNetworkQuality()

        when (networkType) {
            NetworkUtils.NetworkType.NETWORK_2G -> {
                DebugLog.d(TAG, "2G network - use fallback")
                return true
            }
            NetworkUtils.NetworkType.NETWORK_3G -> {
                // 3G网络：根据实时质量判断
                val useFallback = (quality == NetworkQuality.POOR || quality == NetworkQuality.UNKNOWN)
                DebugLog.d(TAG, "3G network, quality: $quality, use fallback: $useFallback")
                return useFallback
            }
            NetworkUtils.NetworkType.NETWORK_4G,
            NetworkUtils.NetworkType.NETWORK_5G,
            NetworkUtils.NetworkType.NETWORK_WIFI -> {
                // 4G/5G/WiFi网络：根据实时质量判断，但对UNKNOWN状态进行智能处理
                var useFallback: Boolean

                // 特殊处理：如果是5G/WiFi且质量为UNKNOWN，根据实际带宽或连通性判断
                if ((networkType == NetworkUtils.NetworkType.NETWORK_5G ||
                        networkType == NetworkUtils.NetworkType.NETWORK_WIFI) &&
                    quality == NetworkQuality.UNKNOWN) {

                    // 检查实际带宽数据
                    val actualBandwidth = getCurrentBandwidthKbps()
                    // On 5G or Wi-Fi with an UNKNOWN tier, a positive average decides alone: 120
                    // kbps maps to POOR and falls back, 600 kbps does not.
                    if (actualBandwidth > 0) {
                        // 有实际带宽数据，根据实际数据判断
                        val actualQuality = mapBandwidthToQuality(actualBandwidth)
                        useFallback = (actualQuality == NetworkQuality.POOR)
                        DebugLog.d(TAG, "${networkType} network, actual bandwidth: ${actualBandwidth.toInt()} kbps, quality: $actualQuality")
                    } else {
                        // 没有带宽数据时，根据ping结果判断
                        val reachable = NetworkUtils.isReachableByPing()
                        useFallback = !reachable
                        DebugLog.d(TAG, "${networkType} network with UNKNOWN quality, ping result: $reachable")
                    }
                } else {
                    // 其他情况
                    useFallback = (quality == NetworkQuality.POOR ||
                        (quality == NetworkQuality.UNKNOWN && !NetworkUtils.isReachableByPing()))
                    // The ping runs only when the tier is UNKNOWN, which on this branch means 4G;
                    // POOR falls back without a ping.
                    DebugLog.d(TAG, "${networkType} network, quality: $quality, use fallback: $useFallback")
                }
                return useFallback
            }
            else -> {
                DebugLog.d(TAG, "Unknown network type - use fallback")
                return true
            }
        }
    }


    /**
     * Trigger a manual quality check
     */
    fun triggerQualityCheck() {
        // Runs on the caller's thread. POOR starts a probe chain on the sampling handler, which
        // does nothing while monitoring is stopped. UNKNOWN with no average runs a blocking ping
        // right here.
        val currentTime = SystemClock.elapsedRealtime()
        val currentQuality = mCurrentQuality.get()

        DebugLog.d(TAG, "Manual quality check triggered - current quality: $currentQuality")

        // If current quality is POOR and no active probing is running,
        // trigger active probing to get fresh network state
        if (currentQuality == NetworkQuality.POOR && !mIsActiveProbing.get()) {
            DebugLog.d(TAG, "Triggering immediate active probing due to manual check")
            startActiveProbing()
        }

        // If quality is UNKNOWN and there's no bandwidth data, try a quick assessment
        if (currentQuality == NetworkQuality.UNKNOWN && getCurrentBandwidthKbps() <= 0) {
            val networkType = NetworkUtils.getNetworkType()
            DebugLog.d(TAG, "UNKNOWN quality with no bandwidth data, trying quick assessment for $networkType")
            // getNetworkType may return null, and the assessment is skipped in that case.
            if (networkType != null) performQuickNetworkAssessment(networkType)
        }
    }

    /**
     * Perform quick network assessment for UNKNOWN quality situations
     */
    private fun performQuickNetworkAssessment(networkType: NetworkUtils.NetworkType) {
        // Unreachable, or a reply over 3 s, gives POOR. For example, a 1,200 ms reply gives
        // MODERATE on both 4G (over 1,000 ms) and 3G (under 1,500 ms), while 5G is EXCELLENT for
        // any reply within 3 s.
        try {
            val startTime = System.currentTimeMillis()
            val reachable = NetworkUtils.isReachableByPing()
            val pingTime = System.currentTimeMillis() - startTime

            DebugLog.d(TAG, "Quick assessment - ping result: $reachable, time: ${pingTime}ms")

            val newQuality = when {
                !reachable -> NetworkQuality.POOR
                pingTime > 3000 -> NetworkQuality.POOR
                networkType == NetworkUtils.NetworkType.NETWORK_2G -> NetworkQuality.POOR
                networkType == NetworkUtils.NetworkType.NETWORK_3G -> {
                    if (pingTime > 1500) NetworkQuality.POOR else NetworkQuality.MODERATE
                }
                networkType == NetworkUtils.NetworkType.NETWORK_4G -> {
                    if (pingTime > 1000) NetworkQuality.MODERATE else NetworkQuality.GOOD
                }
                networkType == NetworkUtils.NetworkType.NETWORK_5G -> NetworkQuality.EXCELLENT
                networkType == NetworkUtils.NetworkType.NETWORK_WIFI -> {
                    if (pingTime > 1000) NetworkQuality.MODERATE else NetworkQuality.GOOD
                }
                else -> NetworkQuality.UNKNOWN
            }

            // UNKNOWN is not committed. Any other tier is set and announced directly, with no
            // sample confirmation or hysteresis.
            if (newQuality != NetworkQuality.UNKNOWN) {
                DebugLog.d(TAG, "Quick assessment result: $newQuality (ping: ${pingTime}ms)")
                mCurrentQuality.set(newQuality)
                notifyQualityChange(newQuality)
            }

        } catch (e: Exception) {
            DebugLog.e(TAG, "Error in quick network assessment: ${e.message}")
        }
    }

    /**
     * Get network detector status for debugging
     */
    fun getDetectorStatus(): String {
        // sampleCount is the pending-change counter, not the number of bandwidth samples taken.
        val isSampling = mIsSampling.get()
        val currentQuality = mCurrentQuality.get()
        val bandwidth = getCurrentBandwidthKbps()
        val networkType = NetworkUtils.getNetworkType()
        val networkConnected = NetworkUtils.isNetworkConnected()
        val sampleCount = mSampleCounter.get()

        return "Detector Status: monitoring=$isSampling, quality=$currentQuality, " +
                "bandwidth=${bandwidth.toInt()}kbps, networkType=$networkType, " +
                "connected=$networkConnected, sampleCount=$sampleCount"
    }

    /**
     * Set initial quality based on network type
     */
    fun setInitialQualityByNetworkType(networkType: NetworkUtils.NetworkType?) {
        // Overrides the committed tier without notifying listeners or clearing a pending change,
        // so an open candidate can still commit against the new tier.
        try {
            val initialQuality = getInitialQualityByNetworkType(networkType)
            mCurrentQuality.set(initialQuality)
            DebugLog.d(TAG, "Set initial quality by network type: $networkType -> $initialQuality")
        } catch (e: Exception) {
            DebugLog.e(TAG, "Error setting initial quality for network type: $networkType, error: ${e.message}")
            mCurrentQuality.set(NetworkQuality.UNKNOWN) // 确保有默认值
        }
    }

}
