/*
 * Makes the inspiration fragment's media layout visible at an animation's start, so its fade and
 * rise are seen from their first frame; no other animator event is handled.
 */
package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** The inspiration page's media shows as its opening animation starts. */
public final class IntroAnimationListener extends AnimatorListenerAdapter {
    public final InspirationBottomFragment fragment;

    public IntroAnimationListener(InspirationBottomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // A null binding skips the change without error.
        if (fragment.binding != null) {
            fragment.binding.mediaLayout.setVisibility(View.VISIBLE);
        }
    }
}
