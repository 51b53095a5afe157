/*
 * Turns any Throwable into an ApiException and checks base responses for success. For a Retrofit
 * HttpException it reads the error body's JSON responseStatus object to get the server's code,
 * codeName and message. Any other throwable, or a body that cannot be read or parsed, gets the
 * unknown code, the unknown code name and a generic network message.
 */
package com.sensetime.community.base

import org.json.JSONObject
import retrofit2.HttpException

fun Throwable.toApiException(): ApiException {
    // An ApiException is returned as is, so mapping it twice is harmless.
    if (this is ApiException) {
        return this
    }
    var responseCode : Int? = null
    var responseCodeName : String? = null
    var message : String? = null
    if (this is HttpException) {
        // With no error body, the generic unknown error is returned at once.
        val errorBody = this.response()?.errorBody()?.string()
            ?: return ApiException(this, HttpConstants.HTTP_RESP_UNKNOWN_CODE, HttpConstants.HTTP_RESP_UNKNOWN, "网络异常，请检查网络！")
        // optString and optInt fill missing keys with an empty string and 0. For example,
        // {"responseStatus":{"code":1072016}} yields code 1072016 with an empty codeName and
        // message, while invalid JSON is caught and leaves all three null.
        try {
           (JSONObject(errorBody).optJSONObject("responseStatus"))?.let { status ->
               message = status.optString(("message"))
               responseCodeName = status.optString("codeName")
               responseCode = status.optInt("code")
           }
        } catch (_: Exception) {
        }
    }
    // All three values are set together only when responseStatus was present, so either all are
    // used or the generic error is returned.
    return if (message != null && responseCode != null && responseCodeName != null) {
        ApiException(Throwable(responseCodeName), responseCode!!, responseCodeName!!, message!!)
    } else {
        ApiException(this, HttpConstants.HTTP_RESP_UNKNOWN_CODE, HttpConstants.HTTP_RESP_UNKNOWN, "网络异常，请检查网络！")
    }
}

fun BaseHttpResponse.verifyData(): BaseHttpResponse {
    if (!this@verifyData.isSuccess()) {
        throw ApiException(Throwable(this.codeName()),
            code(), codeName(), errorMessage())
    }
    return this
}
