package com.renvizo.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ordered effects a preview renderer draws (filters, stickers, the beauty and theme-media
 * effects). Changes made on the UI thread are taken up by the render thread at its next frame:
 * {@link #version} grows with every change that is committed.
 */
public class CallbackRegistry {
    public final List<Effect> effects = new CopyOnWriteArrayList<>();
    /** Effects whose parameters changed since the last commit. */
    public final List<Effect> changed = new CopyOnWriteArrayList<>();
    public volatile int version;

    /** Adds the effect at the end unless it is already there. */
    public void add(Effect effect) {
        if (effect != null && !effects.contains(effect)) {
            effects.add(effect);
            version++;
        }
    }

    public void remove(Effect effect) {
        if (effect != null && effects.remove(effect)) {
            changed.remove(effect);
            version++;
        }
    }

    /** Marks an effect whose parameters (bitmap, level, source) were updated in place. */
    public void attachEffect(Effect effect) {
        if (effect != null && !changed.contains(effect)) {
            changed.add(effect);
        }
    }

    /** Hands the pending parameter changes to the renderer. */
    public void commit() {
        if (!changed.isEmpty()) {
            changed.clear();
            version++;
        }
    }
}
