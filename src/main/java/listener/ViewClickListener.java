/*
 * Sends a tap on the paywall page to the fragment action picked by the index fixed at
 * construction. An index other than 0, 1 or 2 does nothing.
 */
package listener;

import android.view.View;

import com.renvizo.paywall.common.ui.CommonPaywallFragment;

/** Taps on the common paywall page, by index: 0 the trial tick, 1 the pay button, 2 the agreement row. */
public final class ViewClickListener implements View.OnClickListener {
    public final CommonPaywallFragment fragment;
    public final int index;

    public ViewClickListener(CommonPaywallFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                // After the trial flag flips, the trial views refresh first and then the pay
                // buttons, so both show the new value.
                fragment.freeTrialChecked = !fragment.freeTrialChecked;
                fragment.updateFreeTrialViews();
                fragment.updatePayButtons();
                break;
            case 1:
                fragment.onPayClick(false);
                break;
            case 2:
                // The new value is read from the fragment's current flag, so repeated taps
                // alternate.
                fragment.setAgreementChecked(!fragment.agreementChecked);
                break;
            default:
                break;
        }
    }
}
