package com.renvizo.preview.darkroom

// 暗房页面的常量
object PreviewConstants {
    /** 点击后延迟执行的时间（毫秒），避免连击重复触发 */
    const val DOUBLE_CLICK_DELAY = 300L
}
