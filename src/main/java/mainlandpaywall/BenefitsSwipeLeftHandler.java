package mainlandpaywall;

import com.renvizo.base.platform.paywall.PaywallEntryContext;
import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

/** A swipe to the left on the AI-Pro paywall: shows the AI_PRO tab. */
public final class BenefitsSwipeLeftHandler implements Runnable {
    public final MainlandAiProPaywallFragment fragment;
    public final int kind;

    public BenefitsSwipeLeftHandler(MainlandAiProPaywallFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        fragment.switchTier(PaywallEntryContext.Tier.AI_PRO, true);
    }
}
