package com.renvizo.common.provider

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import pricing.DisplayPriceCallback

/**
 * Subscribe Plans Dialog Provider Interface
 * Provides unified subscribe dialog functionality for all landscape apps
 *
 * 订阅方案对话框Provider接口
 * 为所有横屏应用提供统一的订阅对话框功能
 */
interface ISubscribePlansProvider : IProvider {

    /**
     * Dismiss current subscribe dialog
     * 关闭当前订阅对话框
     */
    fun dismissSubscribePlansDialog()

    /**
     * Request and show subscribe plans dialog
     *
     * @param activity The activity context
     *
     * 请求并显示订阅方案对话框
     */
    fun requestAndShowSubscribePlansDialog(activity: Activity)

    /**
     * Request and show subscribe plans dialog with purchase success callback
     *
     * @param activity The activity context
     * @param onPurchaseSuccess Callback executed when purchase is successful
     *
     * 请求并显示订阅方案对话框（带购买成功回调）
     */
    fun requestAndShowSubscribePlansDialog(
        activity: Activity,
        onPurchaseSuccess: Runnable
    )

    /**
     * Request the display price texts of the plan of this period (the first plan when null)
     *
     * 请求该周期套餐的展示价格信息
     */
    fun requestDisplayPriceInfo(activity: Activity, period: String?, callback: DisplayPriceCallback)
}
