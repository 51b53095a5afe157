package com.renvizo.base.platform.account;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 通用服务：账号。
 */
public interface IAccountService extends IProvider {
}
