/*
 * Dispatches clicks on the AI-Pro paywall by the kind fixed at construction: tab and card clicks
 * go to switchTier with the swipe flag off, the plans action builds a fresh bottom sheet from the
 * fragment's selection and member state, and close is handed to the fragment.
 */
package mainlandpaywall;

import android.view.View;

import com.renvizo.base.platform.paywall.PaywallEntryContext;
import com.renvizo.paywall.common.dialog.CommonSubscribePlansBottomDialog;
import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

/**
 * Clicks on the AI-Pro paywall: 0 the AI-Pro tab, 1 the AI-Pro benefits card (both show the
 * AI_PRO tab), 2 "all plans" (the plans sheet with the tab's plans), 3 close.
 */
public final class PaywallClickListener implements View.OnClickListener {
    public final MainlandAiProPaywallFragment fragment;
    public final int kind;

    public PaywallClickListener(MainlandAiProPaywallFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
            case 1:
                fragment.switchTier(PaywallEntryContext.Tier.AI_PRO, false);
                break;
            case 2:
                // With no context or an empty plan list there is nothing to show, so the click
                // does nothing.
                if (fragment.getContext() == null || fragment.allPlans.isEmpty()) {
                    break;
                }
                // Dismisses a sheet still on screen before its reference is replaced, so the old
                // one is not left showing with nothing pointing at it.
                if (fragment.plansDialog != null && fragment.plansDialog.isShowing()) {
                    fragment.plansDialog.dismiss();
                }
                // Preselects the selected plan's product id, or none when no plan is selected.
                fragment.plansDialog = new CommonSubscribePlansBottomDialog(fragment.getContext(),
                        fragment.selectedPlan == null ? null : fragment.selectedPlan.productId,
                        fragment.getPaywallHost2(), fragment.isMember, -1, true);
                fragment.plansDialog.show();
                // Called after show, so the refresh works on the sheet now stored in plansDialog.
                fragment.refreshPlansDialog();
                break;
            case 3:
                fragment.onCloseClick();
                break;
            default:
                break;
        }
    }
}
