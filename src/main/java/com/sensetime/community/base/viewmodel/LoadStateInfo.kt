/*
 * One load-state event: a status plus an optional text or resource message, where resMessage -1
 * means none.
 */
package com.sensetime.community.base.viewmodel

class LoadStateInfo(
    val status: LoadStatus,
    val message: String? = null,
    val resMessage: Int = -1
)
