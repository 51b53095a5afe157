/*
 * An immutable, serializable pair made of a device resource ID and a work type.
 */
package com.sensetime.community.bean

import java.io.Serializable

data class UvSaveParam(
  val deviceResourceID: String,
  val workType: Int,
) : Serializable
