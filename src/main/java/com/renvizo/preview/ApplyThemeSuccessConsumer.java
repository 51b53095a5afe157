/*
 * Handles the success signal of a theme switch by casting the value to SwitchThemeEvent and
 * writing one debug log line; no other state changes.
 */
package com.renvizo.preview;

import com.renvizo.preview.event.SwitchThemeEvent;

import io.reactivex.functions.Consumer;

import support.LogUtils;

public final class ApplyThemeSuccessConsumer implements Consumer {
    @Override
    public final void accept(Object obj) throws Exception {
        SwitchThemeEvent switchThemeEvent = (SwitchThemeEvent) obj;
        LogUtils.debug("PreviewActivity", "applyTheme success", null);
    }
}
