package com.renvizo.preview.darkroom.bean

import androidx.annotation.Keep
import com.renvizo.preview.db.entity.DarkRoomEntity

/**
 * 暗房下载状态数据类
 *
 * @property key 唯一标识key
 * @property progress 下载进度
 * @property downloadStatus 下载状态
 * @property darkRoomEntity 对应的数据库实体对象，可为null
 * @property hasUpdate 标记是否有更新
 */
@Keep
data class DarkRoomDownloadBean(
    val key: String,
    var progress: Int = 0,
    var downloadStatus: Int = 0,
    var darkRoomEntity: DarkRoomEntity? = null,
    var hasUpdate: Boolean = false
)
