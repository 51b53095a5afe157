/*
 * Shared response constants: the success code string, the unknown fallbacks, and comment error
 * names with their numeric codes.
 */
package com.sensetime.community.base

object HttpConstants {
    /**
     * Kept as a string because HttpResponseStatus.isSuccess compares it with a string code.
     */
    const val HTTP_RESP_SUCCESS = "200"

    const val HTTP_RESP_UNKNOWN = "UNKNOWN"

    const val HTTP_RESP_UNKNOWN_CODE = -1

    const val COMMENT_EXAMINE_NOT_PASS = "ExamineNotPassError"
    const val COMMENT_EXAMINE_NOT_PASS_CODE = 1072016

    const val COMMENT_FOCUS_NOT_EXIST = "1072023"
    const val COMMENT_FOCUS_NOT_EXIST_CODE = 1072023

}
