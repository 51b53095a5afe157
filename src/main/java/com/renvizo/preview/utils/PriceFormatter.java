package com.renvizo.preview.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import androidx.annotation.Nullable;

import com.renvizo.preview.R;

/**
 * The price line of a paywall entry from SubscriptionDataManager's price info: the price with its
 * period suffix after the trial text when there is one, then the original price struck out in the
 * given colour, as one sentence.
 */
public final class PriceFormatter {
    private PriceFormatter() {
    }

    /** Null when the info has no price. */
    @Nullable
    public static CharSequence format(Context context, @Nullable SubscriptionDataManager.PriceInfo info, int originColor) {
        if (info == null || TextUtils.isEmpty(info.price)) {
            return null;
        }
        String price = yuan(info.price) + info.lifetimeSuffix;
        SpannableStringBuilder text = new SpannableStringBuilder(TextUtils.isEmpty(info.trialText) ? price
                : context.getString(R.string.paywall_price_after_trial, info.trialText, price));
        if (!TextUtils.isEmpty(info.originPrice)) {
            text.append(' ');
            int start = text.length();
            text.append(yuan(info.originPrice));
            text.setSpan(new StrikethroughSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(originColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text.append('。');
    }

    /** The price with its period suffix and the original price struck out; null without both. */
    @Nullable
    public static CharSequence buildDiscountText(Context context, @Nullable SubscriptionDataManager.PriceInfo info, int originColor) {
        if (info == null || TextUtils.isEmpty(info.price) || TextUtils.isEmpty(info.originPrice)) {
            return null;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(yuan(info.price) + info.lifetimeSuffix).append(' ');
        int start = text.length();
        text.append(yuan(info.originPrice));
        text.setSpan(new StrikethroughSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(originColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** The plan's period as "weekly", "monthly", "yearly" or "lifetime"; null when the info has none. */
    @Nullable
    public static String getPeriodKey(@Nullable SubscriptionDataManager.PriceInfo info) {
        if (info == null || TextUtils.isEmpty(info.period)) {
            return null;
        }
        return info.period.toLowerCase(java.util.Locale.US).contains("lifetime") ? "lifetime"
                : SubscriptionDataManager.normalizePeriod(info.period);
    }

    /** A one-time price (no period suffix) is shown as it is, without a period word. */
    public static boolean shouldShowRawPrice(@Nullable SubscriptionDataManager.PriceInfo info) {
        return info == null || TextUtils.isEmpty(info.lifetimeSuffix);
    }

    /** A price in the yuan sign the plan rows use: "12.00" and "￥12.00" give "¥12.00". */
    public static String yuan(String price) {
        String trimmed = price.trim();
        if (trimmed.startsWith("¥")) {
            return trimmed;
        }
        if (trimmed.startsWith("￥")) {
            return "¥" + trimmed.substring(1);
        }
        return Character.isDigit(trimmed.isEmpty() ? ' ' : trimmed.charAt(0)) ? "¥" + trimmed : trimmed;
    }
}
