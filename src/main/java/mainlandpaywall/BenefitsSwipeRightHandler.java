package mainlandpaywall;

import com.renvizo.base.platform.paywall.PaywallEntryContext;
import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

/** A swipe to the right on the AI-Pro paywall: shows the PRO tab. */
public final class BenefitsSwipeRightHandler implements Runnable {
    public final MainlandAiProPaywallFragment fragment;
    public final int kind;

    public BenefitsSwipeRightHandler(MainlandAiProPaywallFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        fragment.switchTier(PaywallEntryContext.Tier.PRO, true);
    }
}
