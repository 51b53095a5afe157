package callback;

import com.renvizo.paywall.common.adapter.SubscribePlanAdapter;
import com.renvizo.paywall.common.ui.CommonPaywallFragment;

import paywallplan.SubscribePlan;

/** A plan picked on the common paywall page: the buttons, trial and notices follow it. */
public final class CollageCropListener implements SubscribePlanAdapter.PlanClickListener {
    public final CommonPaywallFragment fragment;
    public final int index;

    public CollageCropListener(CommonPaywallFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onPlanClick(SubscribePlan plan, int position) {
        // As a new plan list does: the trial follows the picked plan, then notices and buttons.
        fragment.selectedPlanId = plan == null ? null : plan.id;
        fragment.freeTrialAvailable = plan != null && !plan.isTrialUsed() && plan.trialDays > 0;
        fragment.freeTrialChecked = fragment.freeTrialAvailable;
        fragment.updateNoticeViews();
        fragment.updatePayButtons();
    }
}
