package mainlandpaywall;

import android.text.TextUtils;

import com.renvizo.network.apipro.ApiProContract;
import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

import java.util.function.Predicate;

import paywallplan.SubscribePlan;

/**
 * Removes from the plan row what this user may not buy (as {@link FreePlanFilter}) and plans
 * without a price, which the row could not show.
 */
public final class FreePlanRemovePredicate implements Predicate<SubscribePlan> {
    public final ApiProContract.Tier tier;
    public final boolean member;

    public FreePlanRemovePredicate(ApiProContract.Tier tier, boolean member) {
        this.tier = tier;
        this.member = member;
    }

    @Override
    public boolean test(SubscribePlan plan) {
        return plan == null || TextUtils.isEmpty(plan.price)
                || !MainlandAiProPaywallFragment.isPlanAvailable(plan, member, tier);
    }
}
