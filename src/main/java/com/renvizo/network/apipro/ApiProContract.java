package com.renvizo.network.apipro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The data shapes of the API Pro points endpoints. */
public final class ApiProContract {
    /** Business code: the balance does not cover the request. */
    public static final int CODE_INSUFFICIENT_POINTS = 42203;

    private ApiProContract() {
    }

    /** The AI tier of the account, as the server reports it ("FREE", "AI"). */
    public enum Tier {
        UNKNOWN, FREE, AI_PRO;

        public static Tier fromServer(String value) {
            if (value == null) {
                return UNKNOWN;
            }
            switch (value.toUpperCase(java.util.Locale.ROOT)) {
                case "FREE":
                    return FREE;
                case "AI":
                case "AI_PRO":
                    return AI_PRO;
                default:
                    return UNKNOWN;
            }
        }
    }

    /** /points/ai/user-eligibility: whether the balance covers one AI task. */
    public static final class AiEligibility {
        @SerializedName("eligible")
        public boolean eligible;
        @SerializedName("availablePoints")
        public long availablePoints;
        @SerializedName("requiredPoints")
        public long requiredPoints;
        @SerializedName("scene")
        public String scene;
        @SerializedName("tier")
        public String tier;
        /** 42203 when the balance is too low; 0 otherwise. */
        @SerializedName("reasonCode")
        public int reasonCode;

        public Tier getTier() {
            return Tier.fromServer(tier);
        }
    }

    /** One page of /points/history, newest first. */
    public static final class PointsHistory {
        @SerializedName("items")
        public List<Entry> items;
        @SerializedName("nextCursor")
        public String nextCursor;
        @SerializedName("hasMore")
        public boolean hasMore;
    }

    public static final class Entry {
        @SerializedName("id")
        public String id;
        @SerializedName("points")
        public long points;
        @SerializedName("balanceAfter")
        public long balanceAfter;
        @SerializedName("reason")
        public String reason;
        @SerializedName("createdAt")
        public String createdAt;
    }
}
