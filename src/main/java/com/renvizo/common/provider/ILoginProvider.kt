package com.renvizo.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 登录Provider接口
 */
interface ILoginProvider : IProvider {

    /**
     * 发起登录
     */
    fun login()
}
