/*
 * Centres a plan item in its horizontal row, meant to run once layout has given the item its
 * position.
 */
package mainlandpaywall;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

/** Before the next draw: scrolls the plan row so the selected item is centred. */
public final class PlanScrollRunnable implements Runnable {
    public final int kind;
    public final MainlandAiProPaywallFragment fragment;
    public final View item;
    public final ViewGroup plans;
    public final HorizontalScrollView scroll;

    public PlanScrollRunnable(int kind, MainlandAiProPaywallFragment fragment, View item, ViewGroup plans,
            HorizontalScrollView scroll) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
        this.plans = plans;
        this.scroll = scroll;
    }

    @Override
    public void run() {
        // If the item was removed or moved to another parent since this was posted, its left no
        // longer refers to this row, so nothing scrolls.
        if (item.getParent() != plans) {
            return;
        }
        // Example: item left 300, width 200, scroll width 400 gives 300 + 100 - 200 = 200.
        int target = item.getLeft() + item.getWidth() / 2 - scroll.getWidth() / 2;
        // Clamped at 0 so items near the start never ask for a negative scroll.
        scroll.smoothScrollTo(Math.max(0, target), 0);
    }
}
