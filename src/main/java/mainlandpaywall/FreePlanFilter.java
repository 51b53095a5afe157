package mainlandpaywall;

import com.renvizo.network.apipro.ApiProContract;
import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

import java.util.function.Predicate;

import paywallplan.SubscribePlan;

/** Removes from the page's full plan list what this user may not buy (points packs need AI-Pro). */
public final class FreePlanFilter implements Predicate<SubscribePlan> {
    public final ApiProContract.Tier tier;
    public final boolean member;

    public FreePlanFilter(ApiProContract.Tier tier, boolean member) {
        this.tier = tier;
        this.member = member;
    }

    @Override
    public boolean test(SubscribePlan plan) {
        return plan == null || !MainlandAiProPaywallFragment.isPlanAvailable(plan, member, tier);
    }
}
