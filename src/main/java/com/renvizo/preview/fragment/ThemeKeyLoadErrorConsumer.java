/*
 * Logs a failure to load a theme by key at error level; the key is kept from construction so the
 * message names the theme that failed.
 */
package com.renvizo.preview.fragment;

import io.reactivex.functions.Consumer;

import logging.AppLogger;

// 根据key加载主题错误处理
public final class ThemeKeyLoadErrorConsumer implements Consumer<Throwable> {
    public final String themeKey;

    public ThemeKeyLoadErrorConsumer(String themeKey) {
        this.themeKey = themeKey;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        AppLogger.error("CameraFuncThemesFragment", "onActivityResult: Error loading ThemeEntity by key = " + themeKey, throwable);
    }
}
