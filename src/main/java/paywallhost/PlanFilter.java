package paywallhost;

import com.renvizo.base.platform.paywall.PaywallEntryContext.Tier;
import com.renvizo.common.bean.SubscribeBean;

import java.util.ArrayList;
import java.util.List;

import paywallplan.SubscribePlan;

/**
 * The tiers of the AI-Pro paywall's plans: the server lists PRO and AI_PRO plans apart, the page
 * lists them together, each plan marked with its tier. An unmarked plan is PRO.
 */
public final class PlanFilter {
    private PlanFilter() {
    }

    /** Adds the plans of one tier to the list, marked with that tier. */
    public static void addTier(ArrayList<SubscribeBean> result, List<SubscribeBean> plans, Tier tier) {
        if (plans == null) {
            return;
        }
        for (SubscribeBean bean : plans) {
            if (bean != null) {
                bean.mTier = tier;
                result.add(bean);
            }
        }
    }

    public static Tier tierOf(SubscribeBean bean, List<SubscribePlan> plans) {
        return bean == null || bean.mTier == null ? Tier.PRO : bean.mTier;
    }

    /**
     * The plans of this tier; a plan that carries no tier takes the one of the host's plan with its
     * product id.
     */
    public static List<SubscribePlan> filterByTier(Tier tier, List<SubscribePlan> plans, List<SubscribePlan> hostPlans) {
        ArrayList<SubscribePlan> result = new ArrayList<>();
        if (plans == null) {
            return result;
        }
        for (SubscribePlan plan : plans) {
            if (plan != null && tierOf(plan, hostPlans) == tier) {
                result.add(plan);
            }
        }
        return result;
    }

    public static Tier tierOf(SubscribePlan plan, List<SubscribePlan> hostPlans) {
        if (plan.tier != null) {
            return plan.tier;
        }
        if (hostPlans != null) {
            for (SubscribePlan host : hostPlans) {
                if (host != null && host.tier != null && host.productId != null && host.productId.equals(plan.productId)) {
                    return host.tier;
                }
            }
        }
        return Tier.PRO;
    }
}
