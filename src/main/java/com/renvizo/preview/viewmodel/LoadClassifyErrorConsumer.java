/*
 * Logs a failed album load with its throwable and takes no further action, so the previously
 * posted list stays visible.
 */
package com.renvizo.preview.viewmodel;

import io.reactivex.functions.Consumer;

import applogger.Logger2;

public final class LoadClassifyErrorConsumer implements Consumer<Throwable> {

    /**
     * Consume the given value.
     *
     * @throws Exception on error
     */
    @Override
    public final void accept(Throwable throwable) throws Exception {
        Logger2.error("ClipOperateViewModel", "loadClassifyData error", throwable);
    }
}
