package com.renvizo.preview;

import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.fragment.ThemesResourceFragment;

import io.reactivex.functions.Consumer;

/**
 * The filter sheet's default theme was found (3: the sheet opened with no usable selection): it
 * becomes the selection, and the theme list loads.
 */
public final class ThemeKeyConsumer implements Consumer<ThemeEntity> {
    public final ThemesResourceFragment fragment;
    public final Runnable next;
    public final int index;

    public ThemeKeyConsumer(ThemesResourceFragment fragment, Runnable next, int index) {
        this.fragment = fragment;
        this.next = next;
        this.index = index;
    }

    @Override
    public void accept(ThemeEntity theme) {
        if (fragment.controller != null) {
            fragment.controller.setSelectedTheme(theme);
        }
        next.run();
    }
}
