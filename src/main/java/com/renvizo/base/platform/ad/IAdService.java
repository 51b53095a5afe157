package com.renvizo.base.platform.ad;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 通用服务：广告。
 */
public interface IAdService extends IProvider {
}
