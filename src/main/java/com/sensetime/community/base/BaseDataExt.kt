/*
 * Extension helpers that check a BaseData response before use and throw ApiException, built from
 * its code, codeName and errorMessage, when the response is not successful.
 */
@file:JvmName("BaseDataKt")

package com.sensetime.community.base

/**
 * Returns data only after verifyData passes, so a failed response throws instead of returning its
 * payload.
 */
fun <T> BaseData<T>.data(dataNullable : Boolean = false, fallbackData : T? = null) : T {
    return verifyData().let {
        this.data
    }
}

fun <T> BaseData<T>.verifyBaseData(): BaseData<T> {
    if (!this@verifyBaseData.isSuccess()) {
        throw ApiException(Throwable(this.codeName()),
            code(), codeName(), errorMessage())
    }
    return this
}
