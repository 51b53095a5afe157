package com.renvizo.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.UserInfoBean;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import util.PreferenceStore;
import util.TokenStore;

/**
 * The signed-in account: access and refresh token, the user info read from /user and the VIP
 * flags exactly as that reply states them (level 1 = VIP, subLevel 4 = forever). Everything is
 * kept in the shared name preferences, so login survives app updates. Each login, token change
 * and logout starts a new session generation; snapshots taken earlier then no longer count as
 * current.
 */
public final class TokenRequest {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_INFO = "user_info";
    public static final String KEY_LEVEL = "key_level";
    public static final String KEY_SUB_LEVEL = "key_sub_level";
    public static final String KEY_EXPIRE_TIME = "key_expire_time";
    public static final String KEY_SOURCE_STORE = "key_source_store";

    /** Guards reads that must see the grant state and the bonus together. */
    public static final Object LOCK = new Object();

    /** The login preferences, under each name its callers use. */
    public static final SpUtils spUtils = SPGlobal.getNameSPUtils();
    public static final SpUtils prefs = spUtils;
    public static final SpUtils storage = spUtils;
    public static final SpUtils userPrefs = spUtils;
    public static final TokenStore tokenStore = new TokenStore(spUtils);
    public static final PreferenceStore preferenceStore = new PreferenceStore(spUtils);

    /** VIP level the purchase page last showed; display only, the flags below do not read it. */
    public static volatile int vipLevel;
    /** End (ms) of a lifetime points grant the server stated, or null when there is none. */
    public static volatile Long lifetimeGrant;
    /** Points of that grant, or null. */
    public static volatile Long lifetimeBonus;

    private static final AtomicLong generation = new AtomicLong(1L);
    private static final Gson GSON = new Gson();

    /** The account endpoints. */
    public interface HttpUserApi {
        /** Checks the stored token with the server: the signed-in user's info. */
        @GET("/user")
        Observable<HttpResponse<UserInfoBean>> userAuth();

        @GET("/user")
        Observable<HttpResponse<UserInfoBean>> getUserInfo();

        /** Trades the refresh token for a new access token. */
        @POST("/login/refresh")
        Observable<HttpResponse<JsonObject>> refreshToken(@Body Map<String, String> body);

        /** Deletes the account. */
        @POST("/user/unregister")
        Observable<HttpResponse<Object>> unRegister();

        /** Ends the WeChat auto-renewal of the signed-in user. */
        @POST("/subscribe/wx/cancel")
        Single<HttpResponse<Object>> cancelWxSubscription();
    }

    /** The token service for callers that refresh without a body: sends the stored refresh token. */
    public static final class TokenService {
        public Observable<HttpResponse<JsonObject>> refreshToken() {
            java.util.HashMap<String, String> body = new java.util.HashMap<>();
            body.put("refreshToken", getRefreshToken());
            return getUserApi().refreshToken(body).doOnNext(r -> {
                if (r.isSuccess() && r.getData() != null && r.getData().has("token")) {
                    updateAccessToken(r.getData().get("token").getAsString());
                }
            });
        }
    }

    public static final TokenService tokenService = new TokenService();

    /** An immutable view of the account at one moment. */
    public static final class TokenBundle {
        public final String token;
        public final long generation;
        public final String userId;
        public final int level;
        public final int subLevel;
        public final long expiresAt;
        /** The app keeps no phone number or email of the account. */
        public final String phone = "";
        public final String email = "";

        TokenBundle(String token, long generation, String userId, int level, int subLevel, long expiresAt) {
            this.token = token == null ? "" : token;
            this.generation = generation;
            this.userId = userId == null ? "" : userId;
            this.level = level;
            this.subLevel = subLevel;
            this.expiresAt = expiresAt;
        }

        public boolean hasAccount() {
            return !token.isEmpty();
        }

        public boolean isVip() {
            return hasAccount() && level == 1;
        }

        public boolean isVipForever() {
            return isVip() && subLevel == 4;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TokenBundle)) {
                return false;
            }
            TokenBundle b = (TokenBundle) o;
            return generation == b.generation && token.equals(b.token) && level == b.level
                    && subLevel == b.subLevel && expiresAt == b.expiresAt;
        }

        @Override
        public int hashCode() {
            return token.hashCode() * 31 + (int) generation;
        }
    }

    /** A signed-in session as a page captured it; the page marks it invalidated when it leaves. */
    public static final class TokenSession {
        public final String token;
        public final String key;
        public final String userId;
        public final long generation;
        public volatile boolean invalidated;

        TokenSession(String token, String userId, long generation) {
            this.token = token == null ? "" : token;
            this.key = this.token;
            this.userId = userId == null ? "" : userId;
            this.generation = generation;
        }

        public boolean isLoggedIn() {
            return !token.isEmpty();
        }

        /** Logged in, not invalidated, and still the current session. */
        public boolean isValid() {
            return isLoggedIn() && !invalidated && generation == TokenRequest.generation.get();
        }

        /** The user info of a logged-in session is read again from the server when the page opens. */
        public boolean needsRefresh() {
            return isValid();
        }
    }

    /** The VIP state behind a token: flag, subLevel and expiry time. */
    public static final class TokenStatus {
        public final boolean flag;
        public final int type;
        public final long version;

        TokenStatus(boolean flag, int type, long version) {
            this.flag = flag;
            this.type = type;
            this.version = version;
        }
    }

    private TokenRequest() {
    }

    // ---------------------------------------------------------------- token state

    public static String getToken() {
        return spUtils.getString(KEY_TOKEN, "");
    }

    public static String getPhoneToken() {
        return getToken();
    }

    public static String getRefreshToken() {
        return spUtils.getString(KEY_REFRESH_TOKEN, "");
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    public static boolean isLoggedIn() {
        return hasToken();
    }

    public static boolean isSignedIn() {
        return hasToken();
    }

    public static String getUserId() {
        return spUtils.getString(KEY_USER_ID, "");
    }

    public static String getLoginUserId() {
        return getUserId();
    }

    /** The current session generation, sent with account-bound requests. */
    public static String getSessionGeneration() {
        return String.valueOf(generation.get());
    }

    /** Stores a new access token (login or refresh); a new session generation starts. */
    public static void updateAccessToken(String token) {
        boolean wasLoggedIn;
        synchronized (LOCK) {
            wasLoggedIn = hasToken();
            spUtils.putStringNow(KEY_TOKEN, token == null ? "" : token);
            generation.incrementAndGet();
        }
        if (!wasLoggedIn && !TextUtils.isEmpty(token)) {
            spUtils.putBoolean("key_session_expired", false);
            GraySwitch.onLogin();
        }
    }

    public static void updateRefreshToken(String refreshToken) {
        spUtils.putStringNow(KEY_REFRESH_TOKEN, refreshToken == null ? "" : refreshToken);
    }

    /** Ends the session: tokens, user info and VIP flags are removed. */
    public static void logout() {
        synchronized (LOCK) {
            spUtils.preferences.edit()
                    .remove(KEY_TOKEN).remove(KEY_REFRESH_TOKEN).remove(KEY_USER_ID).remove(KEY_USER_INFO)
                    .remove(KEY_LEVEL).remove(KEY_SUB_LEVEL).remove(KEY_EXPIRE_TIME)
                    .commit();
            lifetimeGrant = null;
            lifetimeBonus = null;
            generation.incrementAndGet();
        }
        GraySwitch.onLogout();
    }

    /** The refresh token was refused: the user is logged out and told once (DeviceIdUtils.isIdValid). */
    public static void onSessionExpired() {
        logout();
        spUtils.putBoolean("key_session_expired", true);
    }

    // ---------------------------------------------------------------- user info and VIP flags

    /** Stores the user info the server sent: id, level, subLevel and VIP expiry. */
    public static void saveUserInfo(UserInfoBean info) {
        if (info == null) {
            return;
        }
        spUtils.preferences.edit()
                .putString(KEY_USER_INFO, GSON.toJson(info))
                .putString(KEY_USER_ID, info.mUserId == null ? getUserId() : info.mUserId)
                .putInt(KEY_LEVEL, info.mLevel)
                .putInt(KEY_SUB_LEVEL, info.mSubLevel)
                .putLong(KEY_EXPIRE_TIME, info.mExpireTimestamp)
                .commit();
    }

    /** The stored user info, or null before the first /user reply. */
    public static UserInfoBean getStoredUserInfo() {
        String json = spUtils.getString(KEY_USER_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, UserInfoBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isVip() {
        return hasToken() && spUtils.getInt(KEY_LEVEL, 0) == 1;
    }

    public static boolean isVipForever() {
        return isVip() && spUtils.getInt(KEY_SUB_LEVEL, 0) == 4;
    }

    public static boolean isMember() {
        return isVip();
    }

    public static boolean isLifetimeVip() {
        return isVipForever();
    }

    public static boolean isPermanentVip() {
        return isVipForever();
    }

    public static boolean isFreeUser() {
        return !isVip();
    }

    /** Eligible for member offers: signed in. */
    public static boolean isEligible() {
        return hasToken();
    }

    /** The server's user info states no blocked flag; a blocked account would get no token. */
    public static boolean isBlocked() {
        return false;
    }

    public static boolean isSuspended() {
        return false;
    }

    /** Whether the store the membership was bought in is known. */
    public static boolean hasSourceStore() {
        return !TextUtils.isEmpty(spUtils.getString(KEY_SOURCE_STORE, ""));
    }

    public static boolean isActive(Long grantUntil) {
        return grantUntil != null && grantUntil > System.currentTimeMillis();
    }

    /** Reads the stored flags once so later checks are warm. */
    public static void prefetch() {
        spUtils.getAll();
    }

    public static void initStorage() {
        prefetch();
    }

    // ---------------------------------------------------------------- snapshots

    public static TokenBundle snapshot() {
        synchronized (LOCK) {
            return new TokenBundle(getToken(), generation.get(), getUserId(), spUtils.getInt(KEY_LEVEL, 0),
                    spUtils.getInt(KEY_SUB_LEVEL, 0), spUtils.getLong(KEY_EXPIRE_TIME, 0L));
        }
    }

    public static TokenBundle current() {
        return snapshot();
    }

    public static TokenSession currentSession() {
        synchronized (LOCK) {
            return new TokenSession(getToken(), getUserId(), generation.get());
        }
    }

    public static boolean isCurrent(TokenBundle bundle) {
        return bundle != null && bundle.generation == generation.get();
    }

    public static boolean isCurrent(TokenSession session) {
        return session != null && session.generation == generation.get();
    }

    public static boolean isValid(TokenSession session) {
        return session != null && session.isValid();
    }

    public static boolean isValid(TokenBundle bundle) {
        return bundle != null && isCurrent(bundle);
    }

    /** The bundle's VIP flag, if it is still the current account state. */
    public static boolean isVipValid(TokenBundle bundle) {
        return isValid(bundle) && bundle.isVip();
    }

    /** The account's VIP state now, for the bundle's session; null when that session has ended. */
    public static TokenStatus getStatus(TokenBundle bundle) {
        if (!isCurrent(bundle)) {
            return null;
        }
        return new TokenStatus(isVip(), spUtils.getInt(KEY_SUB_LEVEL, 0), spUtils.getLong(KEY_EXPIRE_TIME, 0L));
    }

    // ---------------------------------------------------------------- requests

    public static HttpUserApi getUserApi() {
        return NetworkHolder.create(HttpUserApi.class);
    }

    public static TokenService getApi() {
        return tokenService;
    }

    /** GET /user; a successful reply is stored, so the VIP flags follow what the server states. */
    public static Observable<HttpResponse<UserInfoBean>> getUserInfo() {
        return getUserApi().getUserInfo().doOnNext(response -> {
            if (response.isSuccess() && hasToken()) {
                saveUserInfo(response.getData());
            }
        });
    }

    public static Observable<HttpResponse<UserInfoBean>> updateUserInfo() {
        return getUserInfo();
    }

    /** Reads the user info again for the bundle's account; the bundle's own state is in the reply. */
    public static Single<HttpResponse<UserInfoBean>> refreshToken(TokenBundle bundle) {
        return getUserInfo().firstOrError();
    }

    /** Reads the user info again for the session, if the session is still the current one. */
    public static Single<HttpResponse<UserInfoBean>> refresh(String key, TokenSession session, boolean force) {
        if (!isCurrent(session) || (!force && !session.needsRefresh())) {
            return Single.error(new IllegalStateException("session is no longer current"));
        }
        return getUserInfo().firstOrError();
    }

    /** Asks the server to end the WeChat auto-renewal; the user info is read again afterwards. */
    public static Single<HttpResponse<Object>> cancelWxSubscription(String token, TokenSession session, boolean refreshAfter) {
        if (!isCurrent(session) || TextUtils.isEmpty(token)) {
            return Single.error(new IllegalStateException("session is no longer current"));
        }
        Single<HttpResponse<Object>> call = getUserApi().cancelWxSubscription();
        if (refreshAfter) {
            call = call.flatMap(r -> getUserInfo().firstOrError().map(u -> r).onErrorReturnItem(r));
        }
        return call;
    }

    /**
     * After a store purchase: the membership comes from the server, so the user info is read again
     * (no flag is set here).
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void markSubscribeVip() {
        getUserInfo().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(r -> { }, e -> { });
    }

    public static void markPermanentVip() {
        markSubscribeVip();
    }

    public static void setSubscriptionVip() {
        markSubscribeVip();
    }

    public static void setLifetimeVip() {
        markSubscribeVip();
    }
}
