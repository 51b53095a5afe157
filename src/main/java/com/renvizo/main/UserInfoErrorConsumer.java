package com.renvizo.main;

import io.reactivex.functions.Consumer;
import log.Logger2;

/** The user info could not be read; the settings rows stay as they are. */
public final class UserInfoErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        Logger2.error("SettingActivity", "getUserInfo failed", throwable);
    }
}
