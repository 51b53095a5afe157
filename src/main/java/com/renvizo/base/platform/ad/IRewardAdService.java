package com.renvizo.base.platform.ad;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Reward 广告服务。
 */
public interface IRewardAdService extends IProvider {
}
