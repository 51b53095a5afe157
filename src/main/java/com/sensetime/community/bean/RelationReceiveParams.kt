/*
 * Pairs a target user id with an enable flag, which default to an empty string and false.
 */
package com.sensetime.community.bean

import java.io.Serializable

class RelationReceiveParams(var toUserID: String = "", var enable: Boolean = false) : Serializable
