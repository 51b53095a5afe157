package com.renvizo.network;

import android.text.TextUtils;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DeviceIdUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Adds the app's headers to every request: the access token ("Authentication: Bearer …"), the
 * device id, platform and app version, plus the fixed headers it was made with. An HTTP 401 on a
 * request that carried a token goes to {@link TokenManager#intercept401}; when the token can't be
 * refreshed the user is logged out and the 401 reaches the caller.
 */
public final class HeaderInterceptor implements Interceptor {
    public static final String HEADER_AUTH = "Authentication";
    public static final String HEADER_DEVICE_ID = "X-Kapi-Device-Id";
    public static final String HEADER_PLATFORM = "X-Kapi-Platform";
    public static final String HEADER_VERSION = "X-Kapi-App-Version";

    /** Request tag: the request needs the account's token even when it sets its own scope. */
    public static final class AuthTag {
        public static final AuthTag INSTANCE = new AuthTag();

        private AuthTag() {
        }
    }

    /** Request tag: the reply must not come from a cache. */
    public static final class CacheTag {
        public static final CacheTag INSTANCE = new CacheTag();

        private CacheTag() {
        }
    }

    private final Map<String, String> extraHeaders;

    public HeaderInterceptor(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders == null ? Collections.<String, String>emptyMap() : extraHeaders;
    }

    public HeaderInterceptor() {
        this(null);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        for (Map.Entry<String, String> e : extraHeaders.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        String token = TokenRequest.getToken();
        boolean sendsToken = false;
        if (original.header(HEADER_AUTH) == null && !TextUtils.isEmpty(token)) {
            builder.header(HEADER_AUTH, "Bearer " + token);
            sendsToken = true;
        }
        if (original.header(HEADER_DEVICE_ID) == null) {
            builder.header(HEADER_DEVICE_ID, DeviceIdUtils.getDeviceId());
        }
        builder.header(HEADER_PLATFORM, "android");
        builder.header(HEADER_VERSION, AppUtils.getVersionName());
        if (original.tag(CacheTag.class) != null) {
            builder.header("Cache-Control", "no-cache");
        }
        Request request = builder.build();
        Response response = chain.proceed(request);
        if (response.code() != 401 || !sendsToken) {
            return response;
        }
        // Keep the 401 reply to hand back if the token can't be renewed.
        ResponseBody body = response.peekBody(Long.MAX_VALUE);
        response.close();
        Response retried = TokenManager.intercept401(chain, request, token);
        if (retried != null) {
            return retried;
        }
        if (TextUtils.equals(token, TokenRequest.getToken())) {
            TokenRequest.onSessionExpired();
        }
        return response.newBuilder().body(body).build();
    }
}
