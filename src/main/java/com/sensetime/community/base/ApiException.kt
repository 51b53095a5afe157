/*
 * Carries a failed request's code, code name and user-facing message, plus an optional cause, and
 * puts all three values into the exception's own message text.
 */
package com.sensetime.community.base

data class ApiException(val e : Throwable?, val httpCode : Int, val httpCodeName : String,
                        val errorMsg : String
) : Exception("ApiException, errorCode=$httpCode, codeName=$httpCodeName, msg=$errorMsg")
