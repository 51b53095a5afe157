package mainlandpaywall;

import android.widget.CheckBox;

import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;
import com.renvizo.paywall.mainland.R;

import paywallplan.SubscribePlan;

/**
 * Runs for the AI-Pro paywall page: kind 0 applies a pending scroll restore (once, then the page
 * forgets it); kind 1 is the agreement dialog's confirm for a tapped plan: the agreement counts as
 * ticked and that plan is bought.
 */
public final class PlanClickListener implements Runnable {
    public final MainlandAiProPaywallFragment fragment;
    public final Object target;
    public final int kind;

    public PlanClickListener(MainlandAiProPaywallFragment fragment, Object target, int kind) {
        this.fragment = fragment;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ScrollRestoreCallback restore = (ScrollRestoreCallback) target;
            if (fragment.pendingScrollRestore == restore) {
                fragment.pendingScrollRestore = null;
                restore.run();
            }
            return;
        }
        fragment.agreedToTerms = true;
        if (fragment.rootView != null) {
            ((CheckBox) fragment.rootView.findViewById(R.id.mainland_ai_pro_agree)).setChecked(true);
        }
        fragment.onPlanPurchase((SubscribePlan) target, true);
    }
}
