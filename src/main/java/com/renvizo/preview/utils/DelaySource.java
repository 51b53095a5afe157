package com.renvizo.preview.utils;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/** Emits at once; callers add the delay with Single.delay. */
public final class DelaySource implements SingleOnSubscribe<Object> {
    @Override
    public void subscribe(SingleEmitter<Object> emitter) {
        emitter.onSuccess("");
    }
}
