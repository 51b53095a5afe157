/*
 * Gson-mapped shared settings: a nested VIP block and three integers read from vipEffectCount,
 * showGoodRateMediaCount and free_type. Keys missing from the JSON leave the integers at 0 and the
 * VIP block null, so callers of getVipConfigBean must handle null. VipConfigBean reads
 * expiryReminderDays, expiryType and tips, and its showRemain method reports whether expiryType is
 * 0.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonConfigBean implements Serializable {

    @SerializedName("vip")
    private VipConfigBean mVipConfigBean;

    @SerializedName("vipEffectCount")
    private int mVipEffectCount;

    @SerializedName("showGoodRateMediaCount")
    private int mShowGoodRateMediaCount;

    @SerializedName("free_type")
    private int mFreeType;

    public int getFreeType() {
        return mFreeType;
    }

    public int getShowGoodRateMediaCount() {
        return mShowGoodRateMediaCount;
    }

    public VipConfigBean getVipConfigBean() {
        return mVipConfigBean;
    }

    public int getVipEffectCount() {
        return mVipEffectCount;
    }

    public void setFreeType(final int freeType) {
        mFreeType = freeType;
    }

    public void setShowGoodRateMediaCount(final int showGoodRateMediaCount) {
        mShowGoodRateMediaCount = showGoodRateMediaCount;
    }

    public void setVipConfigBean(VipConfigBean vipConfigBean) {
        mVipConfigBean = vipConfigBean;
    }

    public void setVipEffectCount(final int vipEffectCount) {
        mVipEffectCount = vipEffectCount;
    }

    /**
     * Static nested class, so Gson can create it without an outer instance; it is filled from the
     * keys inside the "vip" object.
     */
    public static final class VipConfigBean {
        @SerializedName("expiryReminderDays")
        private int mExpiryReminderDays;

        @SerializedName("expiryType")
        private int mExpiryType;

        @SerializedName("tips")
        private String mTips;

        public int getExpiryReminderDays() {
            return mExpiryReminderDays;
        }

        public int getExpiryType() {
            return mExpiryType;
        }

        public String getTips() {
            return mTips;
        }

        public void setExpiryReminderDays(final int expiryReminderDays) {
            mExpiryReminderDays = expiryReminderDays;
        }

        public void setExpiryType(final int expiryType) {
            mExpiryType = expiryType;
        }

        public void setTips(final String tips) {
            mTips = tips;
        }

        /**
         * True only for expiryType 0, which is also the value Gson leaves when the key is missing.
         */
        public boolean showRemain() {
            return mExpiryType == 0;
        }
    }
}
