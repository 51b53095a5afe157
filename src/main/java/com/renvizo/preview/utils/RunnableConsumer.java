/*
 * Adapts a Runnable to RxJava's Consumer so the same task runs for every emitted value, ignoring
 * the value itself.
 */
package com.renvizo.preview.utils;

import io.reactivex.functions.Consumer;

/** Runs its task whatever the value. */
public final class RunnableConsumer implements Consumer<Object> {
    public final Runnable task;

    public RunnableConsumer(Runnable task) {
        this.task = task;
    }

    @Override
    public void accept(Object o) {
        task.run();
    }
}
