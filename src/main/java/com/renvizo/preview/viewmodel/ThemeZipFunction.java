/*
 * Zip combiner for loading a theme: once both the border list and the switch event arrive, only
 * the event goes on.
 */
package com.renvizo.preview.viewmodel;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.event.SwitchThemeEvent;

import io.reactivex.functions.BiFunction;

import java.util.List;

/**
 * 合并边框列表与主题切换事件，返回主题切换事件
 */
public final class ThemeZipFunction implements BiFunction<List<BorderEntity>, SwitchThemeEvent, SwitchThemeEvent> {
    @Override
    public SwitchThemeEvent apply(List<BorderEntity> filters, SwitchThemeEvent themeEvent)
            throws Exception {

        // The border list is dropped here; it only controls when this fires.
        return themeEvent;
    }
}
