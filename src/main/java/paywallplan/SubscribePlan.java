package paywallplan;

import android.text.TextUtils;

import com.renvizo.common.bean.SubscribeBean;

import java.io.Serializable;

/**
 * One plan as the paywall pages show it, built from a plan of the server's subscribe info
 * ({@link #from}). periodType: 0 weekly, 1 monthly, 2 quarterly, 3 yearly, 4 lifetime (the server's
 * subLevel); period is the unit code the price lines use (1 day, 2 week, 3 month, 4 quarter,
 * 5 year, 666 once).
 */
public class SubscribePlan implements Serializable {
    public static final int TYPE_WEEKLY = 0;
    public static final int TYPE_MONTHLY = 1;
    public static final int TYPE_QUARTERLY = 2;
    public static final int TYPE_YEARLY = 3;
    public static final int TYPE_LIFETIME = 4;

    /** The server's plan id: orders are created for it. */
    public String id;
    public String productId;
    public String planId;
    public String name;
    public String nameSub;
    /** The retention offer's button text. */
    public String priceDesc;
    /** The plan's length as the retention offer states it. */
    public int subscribeTime;
    public String price;
    public String strikePrice;
    public String discountPrice;
    public String leftPrice;
    public String bestValue;
    public String monthlyPerWeekPrice;
    public String yearlyPerWeekPrice;
    /** "week", "month", "quarter", "year" or "once". */
    public String periodUnit;
    public int periodType = TYPE_MONTHLY;
    public int period = 3;
    public int trialDays;
    public boolean trialUsed;
    public boolean purchased;
    public boolean isDefault;
    /** How the plan row lays out its prices: "left", "period", "monthly", "yearly", "simple" or none. */
    public String layout;

    /** AI-Pro paywall: the plan's tier (null outside it), texts and server flags. */
    public com.renvizo.base.platform.paywall.PaywallEntryContext.Tier tier;
    public String originalPrice;
    public String description;
    public String tag;
    public String summary;
    public String bonusText;
    public boolean recommended;
    public boolean pointsPack;

    public static SubscribePlan from(SubscribeBean bean) {
        SubscribePlan plan = new SubscribePlan();
        plan.id = String.valueOf(bean.mBusinessId);
        plan.planId = plan.id;
        plan.productId = bean.mProductId;
        plan.name = bean.mName;
        plan.price = bean.mCurrentPrice;
        plan.strikePrice = TextUtils.equals(bean.mOriginPrice, bean.mCurrentPrice) ? null : bean.mOriginPrice;
        plan.bestValue = bean.mTopDesc;
        plan.trialDays = bean.mFreeDays;
        plan.trialUsed = !bean.mHasTry;
        plan.tier = bean.mTier;
        plan.originalPrice = plan.strikePrice;
        plan.description = bean.mBottomDesc;
        plan.tag = bean.mTopDesc;
        plan.summary = bean.mNameSub;
        plan.bonusText = bean.mBonusText;
        plan.recommended = bean.mRecommended;
        plan.pointsPack = bean.mPointsPack;
        plan.periodType = SubscribeBean.isPermanentProduct(bean.mProductId) ? TYPE_LIFETIME : bean.mSubLevel;
        switch (plan.periodType) {
            case TYPE_WEEKLY:
                plan.period = 2;
                plan.periodUnit = "week";
                break;
            case TYPE_QUARTERLY:
                plan.period = 4;
                plan.periodUnit = "quarter";
                break;
            case TYPE_YEARLY:
                plan.period = 5;
                plan.periodUnit = "year";
                plan.layout = "yearly";
                break;
            case TYPE_LIFETIME:
                plan.period = 666;
                plan.periodUnit = "once";
                plan.layout = "simple";
                break;
            default:
                plan.periodType = TYPE_MONTHLY;
                plan.period = 3;
                plan.periodUnit = "month";
                plan.layout = "monthly";
        }
        return plan;
    }

    public boolean isPointsPack() {
        return pointsPack;
    }

    public boolean isTrialUsed() {
        return trialUsed;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isWeekly() {
        return periodType == TYPE_WEEKLY;
    }

    public boolean isMonthly() {
        return periodType == TYPE_MONTHLY;
    }

    public boolean isYearly() {
        return periodType == TYPE_YEARLY;
    }

    public boolean isLifetime() {
        return periodType == TYPE_LIFETIME;
    }

    public boolean isOneTime() {
        return isLifetime() || "once".equals(periodUnit);
    }

    public boolean isLeftLayout() {
        return "left".equals(layout);
    }

    public boolean isPeriodLayout() {
        return "period".equals(layout);
    }

    public boolean isMonthlyLayout() {
        return "monthly".equals(layout);
    }

    public boolean isYearlyLayout() {
        return "yearly".equals(layout);
    }

    public boolean isSimpleLayout() {
        return "simple".equals(layout);
    }
}
