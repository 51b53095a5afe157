/*
 * Logs a fixed error for a failed async entity load and ignores the value it receives.
 */
package com.renvizo.preview.fragment;

import applogger.Logger2;

import io.reactivex.functions.Consumer;

public final class LoadErrorConsumer implements Consumer {
    @Override
    public final void accept(Object obj) throws Exception {
        Logger2.logError("BaseSkinFragment", "loadEntityByIDAsync error", null);
    }
}
