/*
 * Contract for a rewarded ad service looked up through ARouter. Callers prepare with a config,
 * load for a source, check isAdReady, show, and call clear at the end. Outcomes of prepare, load
 * and show come back through listeners, not as return values.
 */
package com.renvizo.base.provider

import android.app.Activity

import com.alibaba.android.arouter.facade.template.IProvider

interface IRewardedAdProvider : IProvider {

    fun prepare(activity: Activity, config: RewardedAdConfig, listener: OnRewardedPreparationListener)

    fun load(activity: Activity, source: RewardedAdSource, listener: OnRewardedAdLoadResultListener)

    fun isAdReady(): Boolean

    /**
     * The Boolean return is separate from the listener, which reports display, dismissal, failure
     * to show and the earned reward.
     */
    fun show(activity: Activity, listener: RewardedAdShowListener): Boolean

    fun clear()

    enum class RewardedAdSource {
        NON_MEMBER_PREVIEW,
        SUBSCRIBE_IMPORT,
    }

    fun interface OnRewardedPreparationListener {
        fun onPreparationFinished(canRequestAds: Boolean)
    }

    fun interface OnRewardedAdLoadResultListener {
        fun onAdLoadResult(result: RewardedAdLoadResult)
    }

    data class RewardedAdConfig(
        val adUnitId: String,
        val testDeviceIds: List<String> = emptyList(),
    )

    /**
     * Success carries no data, while Failure wraps a RewardedAdError.
     */
    sealed class RewardedAdLoadResult {
        object Success : RewardedAdLoadResult()

        data class Failure(val error: RewardedAdError) : RewardedAdLoadResult()
    }

    /**
     * Because code is nullable, an error can have a message but no numeric code.
     */
    data class RewardedAdError(
        val code: Int?,
        val message: String,
    )

    interface RewardedAdShowListener {
        fun onAdDisplayed()

        fun onAdDismissed()

        fun onAdFailedToShow(error: RewardedAdError)

        fun onUserEarnedReward()
    }
}
