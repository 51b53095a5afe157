/*
 * Lazily builds two global SpUtils stores on first access. GraySwitch reads its flags from the
 * fixed-name one.
 */
package com.renvizo.common.global

import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.SpUtils

object SPGlobal {
    const val NAME_PREVIEW = "preview"

    /**
     * 全局跟版本无关的sp存储，使用"包名"当做key，保证不同的apk包不会公用缓存
     */
    @JvmStatic
    val packageSPUtils: SpUtils by lazy { SpUtils.getInstance(AppUtils.getApp().packageName) }

    /**
     * 全局跟版本无关的sp存储，使用固定名称当做key，公用缓存，保证登录注销等操作在不同apk仍然有效
     */
    @JvmStatic
    val nameSPUtils: SpUtils by lazy { SpUtils.getInstance("\u5f00\u62cdaction") }
}
