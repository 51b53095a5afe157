package com.renvizo.base.platform.ad;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Interstitial 广告服务。
 */
public interface IInterstitialAdService extends IProvider {
}
