/*
 * Serializable data for one guide filter page, passed through fragment arguments.
 */
package com.sensetime.oversea.bean

import java.io.Serializable

data class FilterBean(
    val imgWithFilter: Int,
    val imgRes: Int,
    val filter: String,
    val desc: String,
) : Serializable
