/*
 * An RxJava consumer that passes each loaded result, holding the default theme and the saved-edit
 * map, straight to the waiting callback's onLoaded, on whichever thread the stream delivers it.
 */
package com.renvizo.preview;

import com.renvizo.preview.db.repository.MediaEffectInfoMapResult;

import io.reactivex.functions.Consumer;

/** Hands the loaded saved edits to the callback waiting for them. */
public final class EffectMapResultWrapper implements Consumer<MediaEffectInfoMapResult> {
    public final EffectMapLoadedCallback callback;
    public final int type;

    public EffectMapResultWrapper(EffectMapLoadedCallback callback, int type) {
        this.callback = callback;
        this.type = type;
    }

    @Override
    public final void accept(MediaEffectInfoMapResult result) {
        callback.onLoaded(result);
    }
}
