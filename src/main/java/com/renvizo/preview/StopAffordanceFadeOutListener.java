package com.renvizo.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.renvizo.preview.widget.AIModeCapabilityButtonView;

/**
 * End of the stop-affordance (or points badge) fade-out started before the AI mode button
 * rotates: while that rotation is still the current one, the faded view stays hidden until the
 * rotation end fades it back in. target 1 is the stop affordance, 2 the beta tag.
 */
public class StopAffordanceFadeOutListener extends AnimatorListenerAdapter {
    public final AIModeCapabilityButtonView view;
    public final int generation;
    public final int target;

    public StopAffordanceFadeOutListener(AIModeCapabilityButtonView view, int generation, int target) {
        this.view = view;
        this.generation = generation;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (generation != view.animationGeneration) {
            return;
        }
        View faded = target == 2 ? view.betaTagView : view.stopAffordanceView;
        if (faded != null) {
            faded.setVisibility(View.INVISIBLE);
        }
    }
}
