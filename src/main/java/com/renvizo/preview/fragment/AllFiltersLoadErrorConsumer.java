/*
 * Logs an RxJava error from loading all filters by passing the throwable, a fixed message prefix
 * and a tag to LogHelpers.
 */
package com.renvizo.preview.fragment;

import io.reactivex.functions.Consumer;

// 所有过滤器加载错误处理
public final class AllFiltersLoadErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) throws Exception {
        cn.fly.commons.LogHelpers.appendMessageAndLogError(throwable, new StringBuilder("loadAllFiltersFromDb error: "),
                "CameraFuncThemesFragment", null);
    }
}
