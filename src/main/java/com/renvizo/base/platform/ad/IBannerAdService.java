package com.renvizo.base.platform.ad;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Banner 广告服务。
 */
public interface IBannerAdService extends IProvider {
}
