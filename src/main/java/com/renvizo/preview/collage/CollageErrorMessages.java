package com.renvizo.preview.collage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.network.apipro.ApiProContract;
import com.renvizo.preview.db.entity.BorderEntity;

/**
 * What a failed collage shows, and which borders are collage borders (their key names the
 * collage).
 */
public final class CollageErrorMessages {

    private CollageErrorMessages() {
    }

    public static boolean isCollage(@Nullable BorderEntity border) {
        return border != null && border.getKey() != null && border.getKey().contains("collage");
    }

    public static boolean isCollageBorder(@Nullable BorderEntity border) {
        return isCollage(border);
    }

    /**
     * An AI-points shortfall (42203) shows the server's message; a network failure NETWORK; any
     * other failure FALLBACK.
     */
    @NonNull
    public static String messageFor(@Nullable Throwable error, @NonNull String fallback, @NonNull String network) {
        if (error instanceof TaskV2Protocol.ApiException) {
            TaskV2Protocol.ApiException api = (TaskV2Protocol.ApiException) error;
            if (api.code == ApiProContract.CODE_INSUFFICIENT_POINTS && api.backendMessage != null
                    && !api.backendMessage.trim().isEmpty()) {
                return api.backendMessage;
            }
            return fallback;
        }
        return LegacyCollageManager.getNetworkErrorMessage(fallback, network, error);
    }
}
