package com.renvizo.preview.widget

import com.renvizo.preview.utils.border.FittingCustomParams

/**
 * 配置编辑事件监听器。
 */
interface OnConfigEditListener {
    /**
     * 配置变化时回调。
     */
    fun onConfigChanged(config: FittingCustomParams)
    /**
     * 用户确认保存配置时回调。
     */
    fun onConfigConfirm(config: FittingCustomParams)
    /**
     * 用户取消编辑返回时回调。
     */
    fun onCancel()
}
