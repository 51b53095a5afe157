package com.renvizo.base.platform.init;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Feature 模块的平台初始化入口。
 */
public interface IPlatformInitializer extends IProvider {
    /**
     * 执行初始化。
     */
    void initialize();
}
