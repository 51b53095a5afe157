/*
 * Common serializable response envelope whose fields are all nullable, with accessors that turn
 * missing values into fixed defaults for error handling.
 */
package com.sensetime.community.base

import java.io.Serializable

open class BaseHttpResponse(val success : Boolean? = null,
                            val code : Int? = null,
                            val codeName : String? = null,
                            val message : String? = null) : Serializable {

    /**
     * A missing code becomes -1.
     */
    fun code() : Int {
        return this.code ?: -1
    }
    /**
     * Only an explicit true counts as success, so a null success flag is treated as failure.
     */
    fun isSuccess() : Boolean {
        return this.success == true
    }

    /**
     * A missing code name becomes HttpConstants.HTTP_RESP_UNKNOWN.
     */
    fun codeName() : String {
        return this.codeName ?: HttpConstants.HTTP_RESP_UNKNOWN
    }

    fun errorMessage() : String {
        return this.message ?: "服务器开小差了，请稍后再试！"
    }
}
