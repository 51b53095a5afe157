package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.renvizo.preview.dialog.PreviewEffectBottomFragment;

/**
 * End-of-animation actions, picked by code (3: an effect panel's crossfade to its transition view
 * ended: the list it faded out is hidden and its alpha reset, so it shows fully when shown again).
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int code;

    public AnimatorEndListener(Object target, int code) {
        this.target = target;
        this.code = code;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (code) {
            case 3: {
                PreviewEffectBottomFragment fragment = (PreviewEffectBottomFragment) target;
                if (fragment.listView != null) {
                    fragment.listView.setVisibility(View.GONE);
                    fragment.listView.setAlpha(1f);
                }
                break;
            }
            default:
                throw new IllegalStateException("no listener " + code);
        }
    }
}
