package callbacks;

import android.view.View;

/**
 * The guides' buttons, picked by index. 16: the AI pose eye guide's confirm tells its
 * PointsLongClickListener; 17: the feature intro card's close runs its Runnable.
 */
public final class CloseClickListener implements View.OnClickListener {
    private final Object target;
    private final int index;

    public CloseClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 16:
                ((PointsLongClickListener) target).onConfirm();
                break;
            case 17:
                ((Runnable) target).run();
                break;
            default:
                break;
        }
    }
}
