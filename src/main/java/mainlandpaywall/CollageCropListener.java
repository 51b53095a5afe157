/*
 * Forwards every scroll change of a NestedScrollView to a Runnable, dropping the offsets; the
 * target reads the current scroll position itself.
 */
package mainlandpaywall;

import androidx.core.widget.NestedScrollView;

/** The page scrolled: the top bar's fade follows (kind 1). */
public final class CollageCropListener implements NestedScrollView.OnScrollChangeListener {
    public final Runnable target;
    public final int kind;

    public CollageCropListener(Runnable target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Fires on each scroll step, so the target runs many times during one fling.
        target.run();
    }
}
