package com.renvizo.preview.db.repository

import com.renvizo.preview.bean.MediaEffectInfo
import com.renvizo.preview.db.entity.ThemeEntity

/**
 * The saved edits of a batch of photos: the default theme (null when loading failed) and each
 * photo's edit, keyed by the photo's path in photo order.
 */
data class MediaEffectInfoMapResult(
    val defaultTheme: ThemeEntity?,
    val effectInfoMap: Map<String, MediaEffectInfo>,
)
