package adjustlistener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.renvizo.preview.widget.CameraAdjustView;

/** The colour temperature panel has faded out for a value item: it is hidden and made opaque for its next show. */
public final class HideSewenListener extends AnimatorListenerAdapter {
    public final CameraAdjustView view;

    public HideSewenListener(CameraAdjustView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!"key_sewen".equals(view.getCurrentKey())) {
            view.getColorTemperatureAdjustLayout().setVisibility(View.GONE);
            view.getColorTemperatureAdjustLayout().setAlpha(1f);
        }
    }
}
