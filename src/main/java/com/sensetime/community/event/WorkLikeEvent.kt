/*
 * Immutable like event for one work, where fromWho holds its referent only weakly and so never
 * keeps that object alive.
 */
package com.sensetime.community.event

import java.io.Serializable
import java.lang.ref.WeakReference

data class WorkLikeEvent(
    val workId: String,
    val like: Boolean,      //true表示点击了喜欢，false表示取消喜欢
    val authorID: String? = "",
    val fromWho: WeakReference<Any>? = null
) : Serializable
