/*
 * Records how the launch paywall ended in PreviewActivity.paywallTracker and releases the tracker.
 * Purchase and cancel always track, then release. An error while invokingShow is true only sets
 * synchronousOpenError and does not release. Both Ref.BooleanRef objects belong to the caller, so
 * the caller sees any write made here.
 */
package com.renvizo.preview.dialog.guide

import com.renvizo.common.utils.LogUtils
import com.renvizo.preview.PreviewActivity
import kotlin.jvm.internal.Ref
import paywall.PaywallCallback

/**
 * 新用户开屏付费页的 [PaywallCallback] 实现：把购买/取消/错误三条终态记录到
 * [PreviewActivity] 的 paywallTracker，并按展示调用是否仍在进行中决定是否立即释放。
 * 所需的可变共享状态（invokingShow / synchronousOpenError）由调用方经构造器传入。
 */
internal class NewUserLaunchPaywallCallback(
    private val activity: PreviewActivity,
    private val invokingShow: Ref.BooleanRef,
    private val synchronousOpenError: Ref.BooleanRef
) : PaywallCallback {

    override fun onPurchased() {
        // The result is tracked before release in every path.
        activity.paywallTracker.trackResult("purchased")
        activity.paywallTracker.release()
    }

    override fun onCanceled() {
        activity.paywallTracker.trackResult("canceled")
        activity.paywallTracker.release()
    }

    override fun onError(code: Int, message: String?) {
        activity.paywallTracker.trackResult("open_error")
        // 展示调用进行中时只标记同步失败，否则直接释放
        if (invokingShow.element) {
            synchronousOpenError.element = true
        } else {
            activity.paywallTracker.release()
        }
        // Logged after tracking, whichever branch was taken.
        LogUtils.w(TAG, "launch paywall error code=$code, message=$message")
    }

    private companion object {
        const val TAG = "NewUserLaunchPaywall"
    }
}
