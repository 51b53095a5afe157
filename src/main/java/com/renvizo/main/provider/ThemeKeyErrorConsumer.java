/*
 * Handles a failed lookup of the default theme. It logs a warning tagged with the index and the
 * error, then runs the next step, so the theme list still loads.
 */
package com.renvizo.main.provider;

import com.renvizo.preview.fragment.ThemesResourceFragment;

import io.reactivex.functions.Consumer;
import support.LogUtils;

/** The filter sheet's default theme is not stored (6): the theme list loads without it. */
public final class ThemeKeyErrorConsumer implements Consumer<Throwable> {
    public final ThemesResourceFragment fragment;
    public final Runnable next;
    public final int index;

    public ThemeKeyErrorConsumer(ThemesResourceFragment fragment, Runnable next, int index) {
        this.fragment = fragment;
        this.next = next;
        this.index = index;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtils.warn("ThemesResourceFragment", "default theme missing (" + index + ")", throwable);
        // next must not be null, or this handler throws after logging.
        next.run();
    }
}
