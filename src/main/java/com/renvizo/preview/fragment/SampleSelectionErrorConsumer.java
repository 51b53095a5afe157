/*
 * Logs at error level, with the throwable, a failure to load filters from the database while
 * syncing the selection from the sample sheet.
 */
package com.renvizo.preview.fragment;

import io.reactivex.functions.Consumer;

import logging.AppLogger;

// updateFilterSelectionFromSample 中从数据库加载过滤器错误处理
public final class SampleSelectionErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) throws Exception {
        AppLogger.error("CameraFuncThemesFragment", "updateFilterSelectionFromSample: Error loading filters from database", throwable);
    }
}
