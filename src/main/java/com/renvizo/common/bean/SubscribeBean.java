package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One purchasable plan as /subscribe/info lists it; the Google prices are filled from the store. */
public class SubscribeBean implements Serializable {
    @SerializedName("productId")
    public String mProductId;
    /** The plan's id on the server: orders are created for it (/order/subscribe bussId). */
    @SerializedName("id")
    public long mBusinessId;
    @SerializedName("name")
    public String mName;
    @SerializedName("nameSub")
    public String mNameSub;
    @SerializedName("originalPrice")
    public String mOriginPrice;
    @SerializedName("currentPrice")
    public String mCurrentPrice;
    @SerializedName("discount")
    public String mDiscount;
    @SerializedName("mTopDesc")
    public String mTopDesc;
    @SerializedName("mBottomDesc")
    public String mBottomDesc;
    @SerializedName("tagUrl")
    public String mTagUrl;
    @SerializedName("freeDays")
    public int mFreeDays;
    @SerializedName("subscribeTime")
    public String mSubscribeTime;
    @SerializedName("subLevel")
    public int mSubLevel;
    public String mGooglePrice;
    public String mGoogleOriginPrice;
    /** The store's price per week of a yearly / monthly plan, when the store gives one. */
    public String mWeeklyPriceForYear;
    public String mWeeklyPriceForMonth;
    /** The plan's period: 0 weekly, 1 monthly (when the server names none), 2 quarterly, 3 yearly, 4 lifetime. */
    @SerializedName("timeType")
    public int mTimeType = 1;
    /** The plan offers a free trial (the store's offer has a free phase the user has not used). */
    /** An AI-Pro points pack (not a subscription); bonusText tells its bonus points. */
    @SerializedName("pointsPack")
    public boolean mPointsPack;
    @SerializedName("bonusText")
    public String mBonusText;
    @SerializedName("recommended")
    public boolean mRecommended;
    /** The AI-Pro paywall's tier of this plan (set when the page lists the tiers together). */
    public transient com.renvizo.base.platform.paywall.PaywallEntryContext.Tier mTier;

    @SerializedName("hasTry")
    public boolean mHasTry;
    /** The product the store is asked to sell; null means mProductId. */
    public String mPayProductId;

    /** Back to paying for the plan itself (no trial offer chosen). */
    public void resetPayProductId() {
        mPayProductId = null;
    }

    /** A one-time (lifetime) product rather than a subscription. */
    public static boolean isPermanentProduct(String productId) {
        if (productId == null) {
            return false;
        }
        String id = productId.toLowerCase();
        return id.contains("forever") || id.contains("lifetime") || id.contains("permanent");
    }
}
