package adjustlistener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.renvizo.preview.widget.CameraAdjustView;

/**
 * The second value panel, faded in over the first while the item switches, has done its part:
 * it is hidden again (the first panel shows the new item from now on).
 */
public final class HideListener extends AnimatorListenerAdapter {
    public final CameraAdjustView view;

    public HideListener(CameraAdjustView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.getValueAdjustLayoutAnim().setVisibility(View.GONE);
    }
}
