/*
 * Receives the error of an Rx subscription and takes no action beyond casting it to Throwable.
 */
package com.renvizo.preview;

import io.reactivex.functions.Consumer;

public final class ErrorLogConsumer implements Consumer {
    @Override
    public final void accept(Object obj) throws Exception {
        Throwable throwable = (Throwable) obj;
    }
}
