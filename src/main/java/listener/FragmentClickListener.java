package listener;

import android.view.View;

import com.renvizo.paywall.common.dialog.CommonSubscribePlansBottomDialog;
import com.renvizo.paywall.common.ui.CommonPaywallFragment;

/**
 * Taps on the common paywall page, by index: 0 the agreement dialog's cancel (the agreement stays
 * unticked), 1 close, 2 the trial button, 3 all plans, 4 the agreement tick.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final CommonPaywallFragment fragment;
    public final int index;

    public FragmentClickListener(CommonPaywallFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 1:
                fragment.onCloseClick();
                break;
            case 2:
                fragment.onPayClick(false);
                break;
            case 3:
                // All plans: the plans sheet over the page, on the plan picked here.
                if (fragment.getContext() == null || fragment.displayPlans.isEmpty()) {
                    break;
                }
                if (fragment.plansDialog != null && fragment.plansDialog.isShowing()) {
                    fragment.plansDialog.dismiss();
                }
                fragment.plansDialog = new CommonSubscribePlansBottomDialog(fragment.getContext(),
                        fragment.selectedPlanId, fragment.getPaywallHost(), fragment.freeTrialAvailable, -1, false);
                fragment.plansDialog.setPlans(fragment.displayPlans);
                fragment.plansDialog.show();
                break;
            case 4:
                fragment.setAgreementChecked(!fragment.agreementChecked);
                break;
            default:
                break;
        }
    }
}
