package com.renvizo.preview.viewmodel;

import io.reactivex.functions.Consumer;

/**
 * Success only ends the chain, because results already went out through LiveData.
 */
public final class LoadClassifySuccessConsumer  implements Consumer<Object> {

    /**
     * Consume the given value.
     *
     * @throws Exception on error
     */
    @Override
    public final void accept(Object o) throws Exception {

    }
}
