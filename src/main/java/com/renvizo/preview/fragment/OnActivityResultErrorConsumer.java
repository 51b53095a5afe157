/*
 * Logs a failure to load filters from the database during an activity result by passing the
 * throwable, a message prefix and a tag to LogHelpers.
 */
package com.renvizo.preview.fragment;

import io.reactivex.functions.Consumer;

// onActivityResult 中从数据库加载过滤器错误处理
public final class OnActivityResultErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) throws Exception {
        cn.fly.commons.LogHelpers.appendMessageAndLogError(throwable,
                new StringBuilder("onActivityResult: Error loading filters from database: "),
                "CameraFuncThemesFragment", null);
    }
}
