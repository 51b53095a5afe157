/*
 * The agree click of the agreement dialog ticks the paywall agreement, then runs the waiting
 * action if there is one.
 */
package callback;

import android.view.View;

import com.renvizo.paywall.common.ui.CommonPaywallFragment;

/** The agreement dialog's agree: the agreement is ticked, then the waiting action runs. */
public final class ConfirmCallback implements View.OnClickListener {
    public final CommonPaywallFragment fragment;
    public final Runnable onConfirm;
    public final int index;

    public ConfirmCallback(CommonPaywallFragment fragment, Runnable onConfirm, int index) {
        this.fragment = fragment;
        this.onConfirm = onConfirm;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // Ticking comes first, so the action runs with the agreement already checked.
        fragment.setAgreementChecked(true);
        // A null action only ticks the agreement.
        if (onConfirm != null) {
            onConfirm.run();
        }
    }
}
