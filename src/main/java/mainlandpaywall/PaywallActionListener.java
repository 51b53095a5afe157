package mainlandpaywall;

import android.view.View;

import com.renvizo.base.platform.paywall.PaywallEntryContext;
import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

/**
 * Clicks on the AI-Pro paywall: 0 the PRO tab, 1 the PRO benefits card (both show the PRO tab),
 * 2 continue (buys the selected plan).
 */
public final class PaywallActionListener implements View.OnClickListener {
    public final MainlandAiProPaywallFragment fragment;
    public final int kind;

    public PaywallActionListener(MainlandAiProPaywallFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
            case 1:
                fragment.switchTier(PaywallEntryContext.Tier.PRO, false);
                break;
            case 2:
                fragment.onPlanPurchase(fragment.selectedPlan, false);
                break;
            default:
                break;
        }
    }
}
