/*
 * Reads the device id when subscribed and emits it unchanged; a null id makes RxJava signal an
 * error instead.
 */
package com.renvizo.main;

import com.renvizo.common.utils.DeviceIdUtils;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class DeviceIdFallbackSource implements SingleOnSubscribe<String> {
    @Override
    public final void subscribe(SingleEmitter<String> emitter) throws Exception {
        emitter.onSuccess(DeviceIdUtils.getDeviceId());
    }
}
