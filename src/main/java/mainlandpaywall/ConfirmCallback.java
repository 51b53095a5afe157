package mainlandpaywall;

import android.view.View;

import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

import paywallplan.SubscribePlan;

/** A plan row item tapped: that plan becomes the tab's choice and is bought (a plan tap). */
public final class ConfirmCallback implements View.OnClickListener {
    public final MainlandAiProPaywallFragment fragment;
    public final SubscribePlan plan;
    public final int kind;

    public ConfirmCallback(MainlandAiProPaywallFragment fragment, SubscribePlan plan, int kind) {
        this.fragment = fragment;
        this.plan = plan;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        fragment.selectedPlan = plan;
        fragment.updateContinueButton();
        fragment.onPlanPurchase(plan, true);
    }
}
