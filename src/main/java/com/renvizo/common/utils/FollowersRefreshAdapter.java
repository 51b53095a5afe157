package com.renvizo.common.utils;

import com.hyy.highlightpro.parameter.HighlightParameter;
import com.renvizo.preview.fragment.MediaControlFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The app's own lambdas that R8 merged into one class, picked by index. 2: hands a built guide
 * step (HighlightParameter) to HighlightPro; 3: the multi-step guide of MediaControlFragment was
 * dismissed, so the fragment forgets it.
 */
@SuppressWarnings("rawtypes")
public final class FollowersRefreshAdapter implements Function0 {
    public final Object first;
    public final int index;

    public FollowersRefreshAdapter(Object first, int index) {
        this.first = first;
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch (index) {
            case 2:
                return (HighlightParameter) first;
            case 3: {
                MediaControlFragment fragment = (MediaControlFragment) first;
                fragment.guideShowing = false;
                fragment.guideHighlight = null;
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("no lambda " + index);
        }
    }
}
