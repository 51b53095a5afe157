package pricing;

import android.content.Context;

import com.renvizo.paywall.common.R;

import java.util.List;

import paywallplan.SubscribePlan;

/** What a plan's pay button and agreement say. */
public final class PayUtils {
    private PayUtils() {
    }

    /** A subscription renews on its own until cancelled; a one-time plan does not. */
    public static boolean isAutoRenew(SubscribePlan plan, boolean offerMode) {
        return plan != null && !plan.isOneTime();
    }

    /** In offer mode a one-time plan is sold as a plain purchase ("buy now"). */
    public static boolean isOneTimePurchase(SubscribePlan plan, boolean offerMode) {
        return offerMode && plan != null && plan.isOneTime();
    }

    /** The offer's button title: the trial, when the plan offers one not yet used; else empty. */
    public static String getOfferButtonTitle(Context context, SubscribePlan plan, List<?> plans) {
        if (context == null || plan == null || plan.isTrialUsed() || plan.trialDays <= 0) {
            return "";
        }
        return context.getString(R.string.paywall_try_free_for_days, plan.trialDays);
    }

    public static String getOfferButtonDesc(Context context, SubscribePlan plan, List<?> plans) {
        if (context == null || plan == null || plan.isTrialUsed() || plan.trialDays <= 0) {
            return "";
        }
        return context.getString(R.string.paywall_free_trial_enabled, plan.trialDays);
    }

    /** The period word of a plan type (0 weekly … 3 yearly); 0 for lifetime and unknown types. */
    public static int getPeriodRes(int periodType) {
        switch (periodType) {
            case SubscribePlan.TYPE_WEEKLY:
                return R.string.paywall_unit_week;
            case SubscribePlan.TYPE_MONTHLY:
                return R.string.paywall_unit_month;
            case SubscribePlan.TYPE_QUARTERLY:
                return R.string.paywall_unit_quarter;
            case SubscribePlan.TYPE_YEARLY:
                return R.string.paywall_unit_year;
            default:
                return 0;
        }
    }

    /** The renewal line of a monthly or yearly subscription; 0 for other plans. */
    public static int renewTextRes(SubscribePlan plan) {
        if (plan == null || plan.isOneTime()) {
            return 0;
        }
        if (plan.isMonthly()) {
            return R.string.paywall_mainland_renew_next_month_cancel_anytime;
        }
        if (plan.isYearly()) {
            return R.string.paywall_mainland_renew_next_year_cancel_anytime;
        }
        return 0;
    }

    /** A member's button title: buying lifetime is an upgrade; "" where the plain title stands. */
    public static String memberTitle(Context context, SubscribePlan plan, List<?> plans) {
        if (context == null || plan == null || !plan.isLifetime()) {
            return "";
        }
        return android.text.TextUtils.isEmpty(plan.price)
                ? context.getString(R.string.paywall_mainland_lifetime_upgrade_subscribe)
                : context.getString(R.string.paywall_mainland_lifetime_upgrade_subscribe_with_price, plan.price);
    }

    /** A member's line under the button for a lifetime upgrade. */
    public static String memberSubtitle(Context context, SubscribePlan plan, List<?> plans) {
        if (context == null || plan == null || !plan.isLifetime()) {
            return "";
        }
        return context.getString(R.string.paywall_lifetime_valid_forever);
    }

    /** The day a monthly or yearly plan bought today renews (yyyy-MM-dd); "" for other plans. */
    public static String renewDate(SubscribePlan plan) {
        int res = renewTextRes(plan);
        if (res == 0) {
            return "";
        }
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(res == R.string.paywall_mainland_renew_next_year_cancel_anytime
                ? java.util.Calendar.YEAR : java.util.Calendar.MONTH, 1);
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(calendar.getTime());
    }
}
