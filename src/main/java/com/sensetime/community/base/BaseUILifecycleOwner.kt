/*
 * Gives a screen a LifecycleOwner and a BaseUI, plus hooks for showing a custom loading view and
 * hiding it with a success flag.
 */
package com.sensetime.community.base

import androidx.lifecycle.LifecycleOwner

interface BaseUILifecycleOwner {

    val owner: LifecycleOwner

    val baseUI : BaseUI
    /**
     * 自定义 loading
     */
    fun showCustomLoading()

    /**
     * 隐藏
     */
    fun dismissCustomLoading(success : Boolean)
}
