/*
 * Reads the device id when subscribed and always succeeds, emitting either the id or, when it is
 * null, a fixed failure text.
 */
package com.renvizo.main;

import com.renvizo.common.utils.DeviceIdUtils;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class DeviceIdSource implements SingleOnSubscribe<String> {
    @Override
    public final void subscribe(SingleEmitter<String> emitter) throws Exception {
        String id = DeviceIdUtils.getDeviceId();
        String result = id;
        if (id == null) {
            result = "获取失败";
        }
        emitter.onSuccess(result);
    }
}
