/*
 * Carries a paywall's entry details through a Bundle. writeTo stores each field under its own key,
 * and fromBundle reads them back into a new instance. fromArguments does the same for fragment
 * arguments.
 */
package com.renvizo.base.platform.paywall;

import android.os.Bundle;

/**
 * Where a paywall was opened from and which membership tier it starts on.
 */
public final class PaywallEntryContext {
    private static final String KEY_ENTRY = "paywall_entry";
    private static final String KEY_TIER = "paywall_tier";
    private static final String KEY_POINTS_PACK_PENDING = "paywall_points_pack_pending";
    private static final String KEY_SCENE = "paywall_scene";
    private static final String KEY_SOURCE = "paywall_source";
    private static final String KEY_SESSION_ID = "paywall_session_id";
    private static final String KEY_RESOURCE_TYPE = "paywall_resource_type";
    private static final String KEY_CAPABILITY = "paywall_capability";

    /**
     * The tier travels as its enum name; a stored name not listed here makes Tier.valueOf throw
     * IllegalArgumentException.
     */
    public enum Tier {
        UNKNOWN, FREE, PRO, AI_PRO
    }

    public String entry;
    /**
     * Stays UNKNOWN when the bundle is null or holds no tier.
     */
    public Tier tier = Tier.UNKNOWN;
    public boolean pointsPackPending;
    /** The AI-mode scene, source, session, resource type and capability that led to the paywall. */
    public String scene;
    public String source;
    public String sessionId;
    public String resourceType;
    public String capability;

    /**
     * A null bundle gives all strings null, tier UNKNOWN and pointsPackPending false; a missing
     * key gives the same default for its own field.
     */
    public static PaywallEntryContext fromBundle(Bundle bundle) {
        PaywallEntryContext context = new PaywallEntryContext();
        if (bundle != null) {
            context.entry = bundle.getString(KEY_ENTRY);
            String tier = bundle.getString(KEY_TIER);
            // Example: writeTo stores PRO as "PRO", and valueOf("PRO") reads it back as PRO.
            context.tier = tier == null ? Tier.UNKNOWN : Tier.valueOf(tier);
            context.pointsPackPending = bundle.getBoolean(KEY_POINTS_PACK_PENDING);
            context.scene = bundle.getString(KEY_SCENE);
            context.source = bundle.getString(KEY_SOURCE);
            context.sessionId = bundle.getString(KEY_SESSION_ID);
            context.resourceType = bundle.getString(KEY_RESOURCE_TYPE);
            context.capability = bundle.getString(KEY_CAPABILITY);
        }
        return context;
    }

    public static PaywallEntryContext fromArguments(Bundle arguments) {
        return fromBundle(arguments);
    }

    /**
     * The bundle must not be null, and tier must not be null, since name() is called on it;
     * fromBundle on the written bundle gives back the same fields.
     */
    public void writeTo(Bundle bundle) {
        bundle.putString(KEY_ENTRY, entry);
        bundle.putString(KEY_TIER, tier.name());
        bundle.putBoolean(KEY_POINTS_PACK_PENDING, pointsPackPending);
        bundle.putString(KEY_SCENE, scene);
        bundle.putString(KEY_SOURCE, source);
        bundle.putString(KEY_SESSION_ID, sessionId);
        bundle.putString(KEY_RESOURCE_TYPE, resourceType);
        bundle.putString(KEY_CAPABILITY, capability);
    }
}
