package adjustlistener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import adjustitem.AdjustItem;

import com.renvizo.preview.widget.CameraAdjustView;

/**
 * The first value panel has faded out while the item switches: it takes the new item, shows
 * again at full opacity, and the adjust button takes taps again.
 */
public final class SwitchItemListener extends AnimatorListenerAdapter {
    public final CameraAdjustView view;
    public final AdjustItem item;

    public SwitchItemListener(CameraAdjustView view, AdjustItem item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.showAdjustItem(item);
        view.getValueAdjustLayout().setAlpha(1f);
        view.setAnimating(false);
    }
}
