/*
 * Wraps a typed payload next to the shared success, code, codeName and message fields inherited
 * from BaseHttpResponse.
 */
package com.sensetime.community.base

open class BaseData<T>(val data : T) : BaseHttpResponse()
