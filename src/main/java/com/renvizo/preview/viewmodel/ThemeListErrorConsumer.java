/*
 * Error handler for the theme-list database stream: it logs the throwable under the view model's
 * tag and does nothing else.
 */
package com.renvizo.preview.viewmodel;

import io.reactivex.functions.Consumer;

import logging.AppLogger;

/**
 * 主题列表加载失败时记录错误日志
 */
public final class ThemeListErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) throws Exception {
        AppLogger.error("ThemesViewModel", "loadThemeList error", throwable);
    }
}
