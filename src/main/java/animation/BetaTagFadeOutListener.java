package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.renvizo.preview.widget.AIModeCapabilityButtonView;

/**
 * End of a badge fade-out started before the AI mode button rotates: while that rotation is still
 * the current one (same generation), the faded badge stays hidden until the rotation end fades it
 * back in. target 1 is the stop affordance, 2 the beta tag.
 */
public class BetaTagFadeOutListener extends AnimatorListenerAdapter {
    public final int generation;
    public final int target;
    public final AIModeCapabilityButtonView view;

    public BetaTagFadeOutListener(int generation, int target, AIModeCapabilityButtonView view) {
        this.generation = generation;
        this.target = target;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (generation != view.animationGeneration) {
            return;
        }
        View faded = target == 1 ? view.stopAffordanceView : view.betaTagView;
        if (faded != null) {
            faded.setVisibility(View.INVISIBLE);
        }
    }
}
