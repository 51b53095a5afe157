/*
 * Makes the given paywall fragment's close image visible when run.
 */
package dialog;

import android.view.View;

import com.renvizo.paywall.common.ui.CommonPaywallFragment;

/** Shows the paywall's close button once its delay has passed. */
public final class DelayedRunnable implements Runnable {
    public final CommonPaywallFragment fragment;
    public final int index;

    public DelayedRunnable(CommonPaywallFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        // A null closeImage makes the run do nothing.
        if (fragment.closeImage != null) {
            fragment.closeImage.setVisibility(View.VISIBLE);
        }
    }
}
