package com.renvizo.preview.event

import com.renvizo.network.bean.CameraFuncConfig

/**
 * 设置变动事件
 */
data class CameraFuncChangeEvent(val configs: List<CameraFuncConfig>? = null)
