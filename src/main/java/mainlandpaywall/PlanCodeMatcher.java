/*
 * Predicate matching plans whose productId equals the stored id; a null plan never matches.
 */
package mainlandpaywall;

import android.text.TextUtils;

import java.util.function.Predicate;

import paywallplan.SubscribePlan;

/** Matches the plan with this product id. */
public final class PlanCodeMatcher implements Predicate<SubscribePlan> {
    public final String productId;
    public final int kind;

    public PlanCodeMatcher(String productId, int kind) {
        this.productId = productId;
        this.kind = kind;
    }

    @Override
    public boolean test(SubscribePlan plan) {
        // TextUtils.equals counts two nulls as equal, so a null stored id matches a plan that has
        // no id.
        return plan != null && TextUtils.equals(productId, plan.productId);
    }
}
