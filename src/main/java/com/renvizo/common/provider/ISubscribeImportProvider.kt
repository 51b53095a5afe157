package com.renvizo.common.provider

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 订阅导入Provider接口
 * 用于约束各个横屏应用的订阅导入相关接口
 */
interface ISubscribeImportProvider : IProvider {

    /**
     * 展示订阅导入弹窗
     *
     * @param activity 宿主Activity
     * @param onPurchaseSuccess 购买成功回调
     * @param onAdRewardEarned 广告奖励回调
     * @param onDialogDismissed 弹窗关闭回调
     */
    fun showSubscribeImportDialog(
        activity: Activity,
        onPurchaseSuccess: Runnable,
        onAdRewardEarned: Runnable,
        onDialogDismissed: Runnable?
    )

    /**
     * 展示订阅导入弹窗
     *
     * @param fragmentManager Fragment管理器
     * @param onPurchaseSuccess 购买成功回调
     * @param onAdRewardEarned 广告奖励回调
     * @param onDialogDismissed 弹窗关闭回调
     * @deprecated Use showSubscribeImportDialog(Activity, ...) instead
     */
    @Deprecated("Use showSubscribeImportDialog(Activity, ...) instead")
    fun showSubscribeImportDialog(
        fragmentManager: FragmentManager,
        onPurchaseSuccess: Runnable,
        onAdRewardEarned: Runnable,
        onDialogDismissed: Runnable?
    )

    /**
     * 直接开启订阅事件
     *
     * @param fragmentManager Fragment管理器
     * @param subscriptionType 订阅类型
     * @param onPurchaseSuccess 购买成功回调
     * @param onPurchaseFailed 购买失败回调
     * @param onPurchaseCancelled 购买取消回调
     */
    fun startDirectSubscription(
        fragmentManager: FragmentManager,
        subscriptionType: String,
        onPurchaseSuccess: Runnable,
        onPurchaseFailed: Runnable?,
        onPurchaseCancelled: Runnable?
    )
}
