package com.renvizo.preview.dialog;

import io.reactivex.functions.Consumer;

import logging.Logger2;

/**
 * Error consumers of the effect panels' list loads, picked by index (3: ImportEditEffectBottomFragment's
 * transition list, whose view then shows its empty hint).
 */
public final class TransitionErrorHandler implements Consumer<Throwable> {
    public final Object target;
    public final int index;

    public TransitionErrorHandler(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void accept(Throwable error) {
        switch (index) {
            case 3: {
                PreviewEffectBottomFragment fragment = (PreviewEffectBottomFragment) target;
                Logger2.w("ImportEditEffectBottomFragment", "requestTransitionList error: " + error, null);
                if (fragment.transitionView != null) {
                    fragment.transitionView.setTransitionItems(null);
                }
                break;
            }
            default:
                throw new IllegalStateException("no consumer " + index);
        }
    }
}
