/*
 * Forwards fetch and cache reads to an operation-tag provider that is looked up through ARouter on
 * each call rather than kept in a field. If the lookup yields null, fetch invokes neither callback
 * and getCached returns null.
 */
package com.renvizo.common.global

import com.alibaba.android.arouter.facade.template.IProvider
import com.renvizo.common.utils.ARouterUtils
import com.renvizo.network.bean.OperationTag

/**
 * 获取服务器运营与功能标识
 */
object ServerDataGetter {
    @JvmStatic
    fun fetch(
        onSuccess: (tag: OperationTag) -> Unit = {},
        onFailed: (tag: Throwable) -> Unit = {},
    ) {
        // The default callbacks ignore both the result and the error.
        ARouterUtils.getServiceProvider(IOperationTagProvider::class.java, "/mainProvider/operationTag")
            ?.fetch(onSuccess, onFailed)
    }

    @JvmStatic
    fun getCached(): OperationTag? {
        return ARouterUtils.getServiceProvider(IOperationTagProvider::class.java, "/mainProvider/operationTag")
            ?.getCached()
    }

    /**
     * Implemented elsewhere and registered under the route path used by both methods.
     */
    interface IOperationTagProvider: IProvider{
        fun fetch(
            onSuccess: (tag: OperationTag) -> Unit = {},
            onFailed: (tag: Throwable) -> Unit = {},
        )

        fun getCached(): OperationTag?
    }
}
