package com.renvizo.base.platform.paywall;

import android.os.Bundle;

/**
 * Where a paywall was opened from and which membership tier it starts on.
 */
public final class PaywallEntryContext {
    private static final String KEY_ENTRY = "paywall_entry";
    private static final String KEY_TIER = "paywall_tier";
    private static final String KEY_POINTS_PACK_PENDING = "paywall_points_pack_pending";

    public enum Tier {
        UNKNOWN, FREE, PRO, AI_PRO
    }

    public String entry;
    public Tier tier = Tier.UNKNOWN;
    public boolean pointsPackPending;

    public static PaywallEntryContext fromBundle(Bundle bundle) {
        PaywallEntryContext context = new PaywallEntryContext();
        if (bundle != null) {
            context.entry = bundle.getString(KEY_ENTRY);
            String tier = bundle.getString(KEY_TIER);
            context.tier = tier == null ? Tier.UNKNOWN : Tier.valueOf(tier);
            context.pointsPackPending = bundle.getBoolean(KEY_POINTS_PACK_PENDING);
        }
        return context;
    }

    public static PaywallEntryContext fromArguments(Bundle arguments) {
        return fromBundle(arguments);
    }

    public void writeTo(Bundle bundle) {
        bundle.putString(KEY_ENTRY, entry);
        bundle.putString(KEY_TIER, tier.name());
        bundle.putBoolean(KEY_POINTS_PACK_PENDING, pointsPackPending);
    }
}
