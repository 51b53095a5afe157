/*
 * Logs a failed media save and its throwable under the "saveMedia" tag; it serves as the error
 * consumer of the preview's save.
 */
package com.renvizo.preview.fragment;

import io.reactivex.functions.Consumer;

import logger.AppLogger;

public final class SaveErrorHandler implements Consumer {
    @Override
    public final void accept(Object error) throws Exception {
        AppLogger.error("saveMedia", "saveMedia error", (Throwable) error);
    }
}
