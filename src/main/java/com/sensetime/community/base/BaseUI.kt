package com.sensetime.community.base

import android.content.DialogInterface

/**
 * UI显示相关,包含  ：
 * └─Loading 加载弹窗 相关
 * └─Toast 弹窗相关
 */
interface BaseUI {

    /**
     * Toast 展示
     */
    fun showToast(message: String?)

    /**
     * Resource variant; implementations resolve the string and forward to the text version.
     */
    fun showToast(resId: Int)

    /**
     * Toast 隐藏
     */
    fun dismissToast()

    /**
     * Loading 展示
     */
    fun showLoading(
        hintMessage: String?,
        isCancelable: Boolean,
        onDismissListener: DialogInterface.OnDismissListener
    )

    /**
     * Loading 消失
     */
    fun dismissLoading(success: Boolean)

    /**
     * Loading 更新
     */
    fun updateLoading(hintMessage: String?, showCloseIcon: Boolean)
}
