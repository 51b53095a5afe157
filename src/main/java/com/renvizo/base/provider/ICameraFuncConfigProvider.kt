/*
 * ARouter service contract that accepts camera function configs and returns them through a
 * callback, where the list may be null.
 */
package com.renvizo.base.provider

import com.alibaba.android.arouter.facade.template.IProvider
import com.renvizo.network.bean.CameraFuncConfig

interface ICameraFuncConfigProvider : IProvider {
    fun onReceiveConfigs(configs: List<CameraFuncConfig>?)

    fun getConfigs(callback: (List<CameraFuncConfig>?) -> Unit)
}
