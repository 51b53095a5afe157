/*
 * RxJava global error handler installed in AppApplication.onCreate; it logs each undelivered
 * throwable under the AppApplication tag and does not rethrow it.
 */
package com.renvizo.action;

import AppLogger.Logger;

import io.reactivex.functions.Consumer;

public final class UnhandledErrorLogger implements Consumer<Throwable> {

    @Override
    public final void accept(Throwable throwable) throws Exception {
        Logger.e("AppApplication", "unhandle excpetion : ", throwable);
    }
}
