/*
 * Declares the events a one-click login flow reports, covering switching to another login,
 * failures, success with a token and auth page visibility.
 */
package com.sensetime.login.common

import android.content.Context
import android.view.View

/**
 * Desc: 一键登录回调
 */
interface ILoginCallback {
    /**
     * 更换登录类型
     */
    fun onOtherLoginClicked(context: Context?, view: View?)

    /**
     * LoginActivity answers this by falling back to phone-number login.
     */
    fun onOpenOnceLoginFailed()

    /**
     * 一键登录失败
     */
    fun onOnceLoginFailed(isBack: Boolean)

    /**
     * 一键登录成功
     */
    fun onOnceLoginSuccess(token: String)

    /**
     * 授权页面状态变更
     */
    fun onOnceLoginPageChanged(isShowed: Boolean)
}
