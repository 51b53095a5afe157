/*
 * Declares the Retrofit service for the PixelCake generate endpoint and turns its failures into a
 * numeric error code and a user-facing message. A GenerationException supplies its own business
 * code and display message. Other throwables fall back to the HTTP code and message extracted by
 * ApiProPointsManager. Network-level failures anywhere in the cause chain are checked first and
 * map to a dedicated network message.
 */
package com.renvizo.preview.collage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.renvizo.network.apipro.ApiProPointsManager;
import com.renvizo.network.tag.RequestTag;

import io.reactivex.Observable;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Tag;

public final class LegacyCollageManager {
    /**
     * Its business code and display message are read through static accessors; when they are not
     * set they stay 0 and null, and a null message leads to the caller's fallback.
     */
    public static final class GenerationException extends IllegalStateException {
        private int businessCode;
        private String displayMessage;

        public static int getBusinessCode(GenerationException e) {
            return e.businessCode;
        }

        public static String getDisplayMessage(GenerationException e) {
            return e.displayMessage;
        }
    }

    public static final class PixelCakeRequest {
        @SerializedName("image_url")
        String imageUrl;
        @SerializedName("aspect_ratio")
        String aspectRatio;
        @SerializedName("longitude")
        double longitude;
        @SerializedName("latitude")
        double latitude;
        @SerializedName("preset_code")
        String presetCode;
    }

    public interface Service {
        /**
         * Every call carries the expected account-session generation as a header, and the
         * RequestTag is attached to the request as a Retrofit tag.
         */
        @Headers("X-Kapi-Authentication-Scope: ai")
        @POST("/social/pixel-cake/generate")
        Observable<Response<Object>> generate(
                @Tag RequestTag point,
                @Header("X-Kapi-Expected-Account-Session-Generation")
                String accountSessionGeneration,
                @Body PixelCakeRequest request
        );
    }

    public static int getErrorCode(@Nullable Throwable error) {
        return error instanceof GenerationException
                ? GenerationException.getBusinessCode((GenerationException) error)
                : ApiProPointsManager.getHttpErrorCode(error);
    }

    @NonNull
    public static String getErrorMessage(@NonNull String fallback, @Nullable Throwable error) {
        // A backend message is taken only from a GenerationException or when the HTTP error code
        // is 42203; for example, an error with code 500 yields null here and therefore the
        // fallback.
        String message = error instanceof GenerationException
                ? GenerationException.getDisplayMessage((GenerationException) error)
                : (ApiProPointsManager.getHttpErrorCode(error) == 42203
                ? ApiProPointsManager.getErrorMessage(error)
                : null);
        // Blank or whitespace-only messages also fall back.
        return message != null && !message.trim().isEmpty() ? message : fallback;
    }

    @NonNull
    public static String getNetworkErrorMessage(@NonNull String fallback,
                                                @NonNull String networkMessage,
                                                @Nullable Throwable error) {
        // Walks the whole cause chain, so a timeout wrapped inside another exception still counts
        // as a network failure.
        for (Throwable current = error; current != null; current = current.getCause()) {
            if (current instanceof UnknownHostException
                    || current instanceof ConnectException
                    || current instanceof NoRouteToHostException
                    || current instanceof SocketTimeoutException
                    || current instanceof TimeoutException) {
                return networkMessage;
            }
            // Stops on a throwable that reports itself as its own cause, which prevents an endless
            // loop.
            if (current.getCause() == current) {
                break;
            }
        }
        return getErrorMessage(fallback, error);
    }
}
