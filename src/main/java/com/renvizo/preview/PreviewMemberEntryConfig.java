/*
 * Holds the member entry choice, a membership tier plus one line of marketing text, read from the
 * remote config key cameraMemberEntry. loadConfig returns the per-process cached instance if there
 * is one. Otherwise it parses the remote JSON and stores a valid result in shared preferences
 * under a per-locale key, or falls back to the last stored result, then caches whatever valid
 * config it ends up with. parse holds the shape and value checks that both paths share.
 */
package com.renvizo.preview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;

import i4.RemoteConfig;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolved from remote config {@code cameraMemberEntry}: which membership (pro vs ai_pro) and copy.
 *
 * <h3>Wire schema</h3>
 *
 * <pre>{@code
 * {
 *   "resourceType": "pro" | "ai_pro",
 *   "marketingText": "..."
 * }
 * }</pre>
 *
 * {@code resourceType} must match {@link ResourceType#value} exactly; {@code marketingText}
 * is a non-empty single-line string (no {@code \n} / {@code \r}).
 *
 * <h3>Runtime</h3>
 *
 * <ul>
 *   <li>{@link #loadConfig()} caches per process in {@link #cachedInstance}.
 *   <li>The last valid config is stored in SP, keyed by the default locale's language tag, and
 *       used as fallback when the remote value is missing or invalid.
 * </ul>
 */
public final class PreviewMemberEntryConfig {
    /** Per-process cache of the resolved config. */
    @Nullable
    public static PreviewMemberEntryConfig cachedInstance = null;

    /** Last-valid cache key prefix; the locale language tag is appended. */
    private static final String KEY_LAST_VALID_PREFIX = "camera_member_entry_last_valid_";

    public PreviewMemberEntryConfig(@NonNull ResourceType resourceType, @NonNull String marketingText) {
        this.resourceType = resourceType;
        this.marketingText = marketingText;
    }

    /** Resolve from remote config and cache; returns {@code null} if remote (and last-valid) are not a valid config. */
    @Nullable
    public static synchronized PreviewMemberEntryConfig loadConfig() {
        if (cachedInstance != null) {
            return cachedInstance;
        }
        // Example: with en-US as the default locale the key becomes
        // camera_member_entry_last_valid_en-US, so each language keeps its own fallback.
        String lastValidKey = KEY_LAST_VALID_PREFIX + Locale.getDefault().toLanguageTag();
        SpUtils cache = SPGlobal.getPackageSPUtils();
        PreviewMemberEntryConfig config = parse(RemoteConfig.getJson("cameraMemberEntry"));
        if (config != null) {
            // Store the normalized values as the last-valid fallback.
            JSONObject lastValid = new JSONObject();
            try {
                lastValid.put("resourceType", config.resourceType.value);
                lastValid.put("marketingText", config.marketingText);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // The fallback is written only for a valid remote config, so a later broken remote
            // value falls back to this one.
            cache.put(lastValidKey, lastValid.toString());
        } else {
            // An empty default means nothing was stored for this locale, so the fallback is
            // skipped. Stored text that is not valid JSON, or that fails parse, leaves config
            // null.
            String cachedRaw = cache.preferences.getString(lastValidKey, "");
            if (cachedRaw != null && !cachedRaw.isEmpty()) {
                try {
                    config = parse(new JSONObject(cachedRaw));
                } catch (JSONException e) {
                    config = null;
                }
            }
        }
        // Only a non-null config is cached. When both the remote value and the fallback fail, the
        // cache stays null and the next call resolves again.
        if (cachedInstance == null) {
            cachedInstance = (config != null) ? config : cachedInstance;
        }
        return cachedInstance;
    }

    /**
     * Parse {@code json} into a {@link PreviewMemberEntryConfig}, or {@code null} if the
     * schema is incomplete / values are malformed. Pure JSON parse — SP fallback and caching
     * are the caller's concern.
     */
    @Nullable
    public static PreviewMemberEntryConfig parse(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        // opt yields null for missing keys, so absent fields fail the String checks just as
        // numbers or objects do.
        Object resourceTypeRaw = json.opt("resourceType");
        Object marketingTextRaw = json.opt("marketingText");
        if (!(resourceTypeRaw instanceof String) || !(marketingTextRaw instanceof String)) {
            return null;
        }
        // Matching is exact after trimming: " ai_pro " gives AI_PRO, while "AI_PRO" or "Pro" gives
        // null.
        String resourceTypeString = ((String) resourceTypeRaw).trim();
        ResourceType resourceType = null;
        for (ResourceType candidate : ResourceType.values()) {
            if (candidate.value.equals(resourceTypeString)) {
                resourceType = candidate;
                break;
            }
        }
        // The text is trimmed before the line-break check, so a trailing line break is dropped,
        // while one inside the text, such as "a\nb", rejects the config.
        String marketingText = ((String) marketingTextRaw).trim();
        if (resourceType == null || marketingText.isEmpty()
                || marketingText.indexOf('\n') >= 0 || marketingText.indexOf('\r') >= 0) {
            return null;
        }
        return new PreviewMemberEntryConfig(resourceType, marketingText);
    }

    /**
     * Resource tier — values are the exact JSON strings on the wire ({@link #value}).
     * <ul>
     *   <li>{@link #PRO}: standard pro membership.
     *   <li>{@link #AI_PRO}: AI pro membership.
     * </ul>
     */
    public enum ResourceType {
        PRO("pro"),
        AI_PRO("ai_pro");

        /** Wire / JSON string form (the {@code resourceType} field value). */
        final String value;

        ResourceType(String value) {
            this.value = value;
        }
    }

    /** Parsed schema: the resource tier ({@code resourceType}). */
    @NonNull
    public final ResourceType resourceType;

    /** Parsed schema: the marketing copy ({@code marketingText}). */
    @NonNull
    public final String marketingText;

}
