package com.sensetime.community.bean

/**
 * Outcome of saving the user's profile: the server status code (-1 when no answer came back) and
 * its message.
 */
data class UpdateUserInfoResult(val code: Int, val message: String?)
