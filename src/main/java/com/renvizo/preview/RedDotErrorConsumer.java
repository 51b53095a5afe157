/*
 * Logs a failed fetch of the effect-entrance red-dot resource, error included, under the
 * PreviewActivity tag; nothing else is done.
 */
package com.renvizo.preview;

import io.reactivex.functions.Consumer;

import support.LogUtils;

public final class RedDotErrorConsumer implements Consumer {
    @Override
    public final void accept(Object obj) throws Exception {
        LogUtils.error("PreviewActivity", "fetchEffectEntranceRedDotResourceEntity", (Throwable) obj);
    }
}
