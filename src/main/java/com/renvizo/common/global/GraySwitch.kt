/*
 * Exposes per-user boolean gray switches through a provider looked up via ARouter, plus two flags
 * read straight from shared preferences. Until a provider exists, getBooleanSwitch returns the
 * caller's default, and onLogin, onLogout and fetch do nothing. The two preference-backed flags
 * default to false when their key is absent.
 */
package com.renvizo.common.global

import com.alibaba.android.arouter.facade.template.IProvider
import com.renvizo.common.utils.ARouterUtils
import java.util.concurrent.atomic.AtomicBoolean

object GraySwitch {

    private var provider: ISwitchDataProvider? = null

    private val initTag = AtomicBoolean(false)

    @JvmStatic
    fun init() {
        // compareAndSet lets only the first caller continue, even when threads race. The flag is
        // taken before the lookup, so a null provider is never retried.
        if (!initTag.compareAndSet(false, true)) {
            return
        }
        provider = ARouterUtils.getServiceProvider(ISwitchDataProvider::class.java, "/mainProvider/switch")
        provider?.init()
    }

    /**
     * 下载到的用户灰度开关（基本不变）
     */
    @JvmStatic
    fun getBooleanSwitch(key: String, defData: Boolean): Boolean {
        // For example, with no provider getBooleanSwitch("x", true) returns true.
        return provider?.getBooleanSwitch(key, defData) ?: defData
    }

    /**
     * 登录后更新用户信息到下载中
     */
    @JvmStatic
    fun onLogin() {
        provider?.onLogin()
    }

    /**
     * 登出后更新用户信息到默认值
     */
    @JvmStatic
    fun onLogout() {
        provider?.onLogout()
    }

    /**
     * 拉取用户灰度开关
     */
    @JvmStatic
    fun fetch() {
        provider?.fetch()
    }

    interface ISwitchDataProvider: IProvider {
        fun init()
        fun onLogin()
        fun onLogout()
        fun fetch()
        fun getBooleanSwitch(key: String, defData: Boolean): Boolean
    }

    // -------------------------------------------------------
    /**
     * 视觉实验室是否对用户灰度
     */
    @JvmStatic
    val enableCommunity: Boolean get() = SPGlobal.nameSPUtils.sharedPreferences.getBoolean(KEY_ENABLE_COMMUNITY, false)
    /**
     * 是否支持4K导出
     */
    @JvmStatic
    val enablePic4K: Boolean get() = SPGlobal.nameSPUtils.sharedPreferences.getBoolean(KEY_ENABLE_PIC_4K, false)
    /**
     * Keys looked up in the fixed-name store from SPGlobal.
     */
    const val KEY_ENABLE_COMMUNITY = "KEY_ENABLE_COMMUNITY"
    const val KEY_ENABLE_PIC_4K = "KEY_ENABLE_PIC_4K"
}
