/*
 * Sets a fixed "click to copy" title on the device id preference when the Single built from
 * DeviceIdSource emits, on the thread the subscription delivers to.
 */
package com.renvizo.main;

import android.preference.Preference;

import io.reactivex.functions.Consumer;

public final class DeviceIdTitleUpdater implements Consumer {
    public final Preference preference;

    public DeviceIdTitleUpdater(Preference preference) {
        this.preference = preference;
    }

    @Override
    public final void accept(Object value) throws Exception {
        String deviceId = (String) value;
        StringBuilder sb = new StringBuilder();
        sb.append("deviceId获取：");
        sb.append("（点击可复制）");
        this.preference.setTitle(sb.toString());
    }
}
