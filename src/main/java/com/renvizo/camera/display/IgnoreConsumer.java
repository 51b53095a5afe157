/*
 * RxJava consumer that discards every value it receives, for subscriptions whose results are not
 * used.
 */
package com.renvizo.camera.display;

import io.reactivex.functions.Consumer;

/**
 * 不处理结果的 Consumer。
 */
public final class IgnoreConsumer implements Consumer<Object> {

    @Override
    public final void accept(Object o) throws Exception {
    }
}
