/*
 * Runs a pending Runnable once the user has earned a reward from a rewarded ad and then dismissed
 * it. The ad provider is looked up lazily through the router on first use. The flags isLoading,
 * shouldShowAfterLoad, isShowingAd and hasReward tie together requestLoad, the companion's load
 * callback and the show listener. A show request made during a load is folded into that load
 * instead of starting another. In the code shown, warmUp only logs and handleNonVipSaveRequest
 * returns false on every path, so neither starts a load. release drops the pending action and the
 * earned reward.
 */
package com.renvizo.preview.reward

import AppLogger.LogUtils
import AppLogger.Logger2
import android.app.Activity
import android.content.Context
import com.renvizo.base.provider.IRewardedAdProvider
import com.renvizo.common.utils.ARouterUtils
import com.renvizo.network.TokenRequest
import java.lang.ref.WeakReference

class RewardedImportController(context: Context) {

    private val applicationContext = context.applicationContext
    /**
     * The router lookup is deferred until rewardedAdProvider is first read; lazy caches the
     * result, so a null result is kept and the lookup is not repeated.
     */
    private val rewardedAdProviderDelegate = lazy { provideRewardedAdProvider() }

    /**
     * Action run at most once by consumeReward after a rewarded dismissal; a failed show or
     * release sets it back to null.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * Set by requestLoad, OR-merged while a load is in flight, and read and reset by
     * onRewardedAdLoaded.
     */
    private var shouldShowAfterLoad = false
    /**
     * Set by the listener's reward callback and checked on dismissal; release sets it back to
     * false.
     */
    private var hasReward = false
    private var isLoading = false
    /**
     * Becomes true only in onAdDisplayed, not when show is called; dismissal or a show failure
     * sets it back to false.
     */
    private var isShowingAd = false
    private var isPrepared = false
    /**
     * Weak, so get() can return null once the activity is collected; the load callback and the
     * dismiss handler show in this activity, not in the one passed to requestLoad.
     */
    private var latestActivityRef: WeakReference<Activity>? = null
    private val rewardedAdProvider: IRewardedAdProvider?
        get() = rewardedAdProviderDelegate.value

    private val rewardedAdConfig = IRewardedAdProvider.RewardedAdConfig(
        DEFAULT_AD_UNIT_ID,
        emptyList()
    )

    fun warmUp(activity: Activity) {
        // The channel flag is the constant false, so every call only logs and never prepares or
        // loads an ad.
        val isGpChannel = false
        LogUtils.logBoolean(
            "warmUp start, channel=$isGpChannel, prepared=",
            isPrepared,
            TAG,
            null
        )
        Logger2.debug(TAG, "warmUp skip, not GP channel")
    }

    fun handleNonVipSaveRequest(
        activity: Activity,
        requiresVipResource: Boolean,
        onSaveAllowed: Runnable
    ): Boolean {
        val channel = false
        val isVip = TokenRequest.isVip()
        Logger2.info(
            TAG,
            "handleNonVipSaveRequest requiresVip=$requiresVipResource " +
                "channel=$channel vip=$isVip",
            null
        )
        // Both branches return false without calling onSaveAllowed or touching any ad state.
        if (!requiresVipResource) {
            Logger2.info(TAG, "handleNonVipSaveRequest no vip resource, pass through", null)
            return false
        }
        Logger2.info(TAG, "handleNonVipSaveRequest skip, not GP channel", null)
        return false
    }

    fun release() {
        pendingRunnable = null
        hasReward = false
        // Checking isInitialized keeps release from running the router lookup just to clear a
        // provider that was never used.
        if (rewardedAdProviderDelegate.isInitialized()) {
            rewardedAdProvider?.clear()
        }
    }

    private fun requestLoad(
        activity: Activity,
        provider: IRewardedAdProvider,
        showWhenReady: Boolean
    ) {
        // A second request during a load starts nothing new; the OR keeps any pending show, so
        // false then true shows after loading, and true then false still shows.
        if (isLoading) {
            Logger2.info(
                TAG,
                "requestLoad skip, already loading. shouldShowAfterLoad=$shouldShowAfterLoad " +
                    "newShow=$showWhenReady",
                null
            )
            shouldShowAfterLoad = shouldShowAfterLoad || showWhenReady
            return
        }

        // Both flags are set before load, so a callback that arrives synchronously already sees
        // isLoading true and resets it.
        isLoading = true
        shouldShowAfterLoad = showWhenReady

        // The lambda captures this controller and passes the result to the companion's
        // onRewardedAdLoaded.
        provider.load(
            activity,
            IRewardedAdProvider.RewardedAdSource.NON_MEMBER_PREVIEW,
            { result ->
                onRewardedAdLoaded(this, provider, result)
            }
        )
    }

    private fun showRewardedAd(activity: Activity, provider: IRewardedAdProvider) {
        // This guard only blocks ads that are already displayed, because isShowingAd is set in
        // onAdDisplayed rather than here.
        if (isShowingAd) {
            Logger2.info(TAG, "showRewardedAd skip, already showing", null)
            return
        }

        val displayed = provider.show(
            activity,
            object : IRewardedAdProvider.RewardedAdShowListener {

                override fun onAdDisplayed() {
                    Logger2.info(TAG, "showRewardedAd onAdDisplayed", null)
                    isShowingAd = true
                }

                override fun onUserEarnedReward() {
                    Logger2.info(TAG, "showRewardedAd onUserEarnedReward", null)
                    hasReward = true
                }

                override fun onAdDismissed() {
                    isShowingAd = false
                    LogUtils.logBoolean(
                        "showRewardedAd onAdDismissed reward=",
                        hasReward,
                        TAG,
                        null
                    )
                    // The reward is consumed only on dismissal, so the pending action runs after
                    // the ad screen closes.
                    if (hasReward) {
                        consumeReward()
                    }
                    // Preloads the next ad without showing it, and only if the latest activity is
                    // still reachable.
                    latestActivityRef?.get()?.let { resumedActivity ->
                        requestLoad(resumedActivity, provider, showWhenReady = false)
                    }
                }

                override fun onAdFailedToShow(error: IRewardedAdProvider.RewardedAdError) {
                    isShowingAd = false
                    // Dropping the pending action means a failed show never runs it later.
                    pendingRunnable = null
                    LogUtils.logString(
                        "showRewardedAd failed: ",
                        error.message,
                        TAG,
                        null
                    )
                }
            }
        )

        // A false result means nothing was displayed; the reload asks to show the ad as soon as it
        // finishes loading.
        if (!displayed) {
            Logger2.warn(TAG, "showRewardedAd display false, try reload", null)
            requestLoad(activity, provider, showWhenReady = true)
        }
    }

    private fun consumeReward() {
        // The field is cleared before run, so the action executes at most once even if running it
        // leads back here.
        val runnable = pendingRunnable
        if (runnable == null) {
            Logger2.warn(TAG, "consumeReward skip, pending null", null)
            return
        }
        pendingRunnable = null
        Logger2.info(TAG, "consumeReward execute", null)
        runnable.run()
    }

    companion object {
        private const val TAG = "RewardedImportController"
        private const val DEFAULT_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

        /**
         * Looks up the provider by interface and path; the return type is nullable, and callers
         * reach it through ?.
         */
        private fun provideRewardedAdProvider(): IRewardedAdProvider? {
            return ARouterUtils.getServiceProvider(
                IRewardedAdProvider::class.java,
                "/ads/rewardedAd"
            )
        }

        /**
         * Lives in the companion, so the controller is passed in explicitly; because it is inside
         * the class, it can still reach private state.
         */
        private fun onRewardedAdLoaded(
            controller: RewardedImportController,
            provider: IRewardedAdProvider,
            result: IRewardedAdProvider.RewardedAdLoadResult
        ) {
            // Cleared first, so a requestLoad started while the result is handled, such as the
            // reload in showRewardedAd, can begin a new load.
            controller.isLoading = false
            when (result) {
                is IRewardedAdProvider.RewardedAdLoadResult.Success -> {
                    LogUtils.logBoolean(
                        "requestLoad success, shouldShow=",
                        controller.shouldShowAfterLoad,
                        TAG,
                        null
                    )
                    if (controller.shouldShowAfterLoad) {
                        // Shows in the most recent activity; if that activity was collected, the
                        // ad stays loaded and only a warning is logged.
                        val activity = controller.latestActivityRef?.get()
                        if (activity != null) {
                            controller.showRewardedAd(activity, provider)
                        } else {
                            Logger2.warn(TAG, "requestLoad success but activity null", null)
                        }
                    }
                    controller.shouldShowAfterLoad = false
                }

                is IRewardedAdProvider.RewardedAdLoadResult.Failure -> {
                    // A failure discards any pending show, and nothing here retries the load.
                    controller.shouldShowAfterLoad = false
                    LogUtils.logString(
                        "requestLoad failure: ",
                        result.error.message,
                        TAG,
                        null
                    )
                }
            }
        }

        private fun onWarmUpPrepared(
            controller: RewardedImportController,
            activity: Activity,
            provider: IRewardedAdProvider,
            canRequestAds: Boolean
        ) {
            LogUtils.logBoolean(
                "warmUp prepare callback, canRequestAds=",
                canRequestAds,
                TAG,
                null
            )
            // Only a prepare callback that allows ad requests preloads an ad, and it does not show
            // it.
            if (canRequestAds) {
                controller.requestLoad(activity, provider, showWhenReady = false)
            }
        }
    }
}
