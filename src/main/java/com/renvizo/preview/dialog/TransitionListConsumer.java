package com.renvizo.preview.dialog;

import com.renvizo.base.dialog.TransitionLoadHandler;

import io.reactivex.functions.Consumer;

/**
 * Consumers of the effect panels' list loads, picked by index (1: ImportEditEffectBottomFragment's
 * transition list, which fills its transition view as TransitionLoadHandler does the import editor's).
 */
public final class TransitionListConsumer implements Consumer<Object> {
    public final Object target;
    public final int index;

    public TransitionListConsumer(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void accept(Object value) throws Exception {
        switch (index) {
            case 1: {
                PreviewEffectBottomFragment fragment = (PreviewEffectBottomFragment) target;
                if (fragment.transitionView != null) {
                    new TransitionLoadHandler(fragment.transitionView, 2).accept(value);
                }
                break;
            }
            default:
                throw new IllegalStateException("no consumer " + index);
        }
    }
}
