package com.renvizo.preview.widget

/**
 * Maps type keys to their Chinese display labels.
 */
val typeMap = mapOf(
    "device" to "设备",
    "sign" to "签名",
    "location" to "位置",
    "date" to "时间",
    "camera_params" to "相机参数",
    "logo" to "Logo"
)
