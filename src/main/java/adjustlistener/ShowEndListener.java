package adjustlistener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.renvizo.preview.widget.CameraAdjustView;

/** The colour temperature panel has faded in: the value panels it replaces are put away. */
public final class ShowEndListener extends AnimatorListenerAdapter {
    public final CameraAdjustView view;

    public ShowEndListener(CameraAdjustView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if ("key_sewen".equals(view.getCurrentKey())) {
            view.getValueAdjustLayout().setVisibility(View.GONE);
            view.getValueAdjustLayout().setAlpha(1f);
            view.getValueAdjustLayoutAnim().setVisibility(View.GONE);
        }
    }
}
