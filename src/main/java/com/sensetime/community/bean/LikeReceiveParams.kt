/*
 * Mutable, serializable pair of work ID and like flag, defaulting to disabled.
 */
package com.sensetime.community.bean

import java.io.Serializable

data class LikeReceiveParams(
    var workID: String = "",
    var enable: Boolean = false
) : Serializable
