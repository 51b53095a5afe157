package com.renvizo.core;

import java.util.LinkedList;

/**
 * The effects applied to one picture or preview, in the order they are applied.
 */
public class EffectGroup {
    public final LinkedList<Effect> effects = new LinkedList<>();

    public void addEffect(Effect effect) {
        if (effect != null) {
            effects.add(effect);
        }
    }

    public void removeEffect(Effect effect) {
        effects.remove(effect);
    }

    public void clear() {
        effects.clear();
    }

    /** The last filter of the group, or null. */
    public FilterEffect getFilterEffect() {
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (effects.get(i) instanceof FilterEffect) {
                return (FilterEffect) effects.get(i);
            }
        }
        return null;
    }
}
