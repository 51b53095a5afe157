package com.renvizo.base.platform.ad;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Splash 广告服务。
 */
public interface ISplashAdService extends IProvider {
}
