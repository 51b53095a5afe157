/*
 * One logo choice for the strip: id, image source, weight and selection flag.
 */
package com.renvizo.preview.widget

data class OutlineLogoItem(
    val id: String,
    val icon: String,
    val weight: Int,
    var isSelected: Boolean = false, // 是否选中
)
