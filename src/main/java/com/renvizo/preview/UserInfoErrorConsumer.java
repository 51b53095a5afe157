/*
 * Logs failures of the user-info request from BuyVipActivity.checkVipAfterLogin under the
 * BuyVipActivity tag.
 */
package com.renvizo.preview;

import applog.AppLogger;

import io.reactivex.functions.Consumer;

public final class UserInfoErrorConsumer implements Consumer{
    @Override
    public final void accept(Object obj) throws Exception {
        Throwable throwable = (Throwable) obj;
        AppLogger.logError("BuyVipActivity", "getUserInfoObservable error", throwable);
    }
}
