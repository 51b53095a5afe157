/*
 * Wraps the API Pro points and tier endpoints behind one shared manager. Requests are built lazily
 * with Single.defer, run on the io scheduler and are unwrapped through extractData or
 * requireSuccess. Static error helpers turn any failure into a code and message. Device
 * authentication lives in the api_pro_points preferences through loadToken and saveToken, and
 * refreshToken either reuses a stored unexpired token or starts one shared refresh. getTier
 * answers from the volatile tierCache only while the cached token status and session generation
 * still match the current ones, and otherwise falls back to UNKNOWN.
 */
package com.renvizo.network.apipro;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.network.ApiServiceFactory;
import com.renvizo.network.TokenRequest;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API Pro 积分 / Tier 客户端管理器。
 *
 * <p>管理 device token 的读取与本地持久化（{@code prefs}）以及当前设备
 * 的 Tier 缓存（{@link TierCache}）。对外提供 RxJava {@link Single} 链式 API。
 *
 * <h3>接口拓扑</h3>
 * <ul>
 *   <li>{@link ApiProService}：{@code X-Kapi-Authentication-Scope: device}，
 *       token 放在 {@code Authentication} 头</li>
 *   <li>{@link DomesticPointsService}：{@code /points/*} + {@code /membership/reconcile}，
 *       携带 {@code X-Kapi-Expected-Account-Session-Generation} 头</li>
 * </ul>
 *
 * <h3>线程模型</h3>
 * <ul>
 *   <li>网络调用以 {@link Single} 暴露，自带 {@code subscribeOn(Schedulers.io())}</li>
 *   <li>不做 {@code observeOn}，消费方决定回调线程</li>
 *   <li>AI 资格与 Tier 请求 timeout=10s</li>
 * </ul>
 *
 * <h3>Token 生命周期</h3>
 * <ul>
 *   <li>本地保存 {@code authentication} 与 {@code token_expires_at}</li>
 *   <li>过期判定使用本地时钟</li>
 *   <li>{@link #pendingAuth} 在锁内对并发刷新去重，{@code cache()} 给多消费方共享</li>
 *   <li>{@link #disabled} 为 true 时刷新直接失败</li>
 * </ul>
 *
 * <h3>单例</h3>
 * <p>使用 {@link SingletonHolder} 惰性初始化，线程安全。
 */
public final class ApiProPointsManager {

    /**
     * Default charset for parseErrorBody when the error response declares none.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Used here only to parse error bodies; Gson instances are thread-safe, so one static instance
     * is shared.
     */
    public static final Gson gson = new Gson();
    public final ApiProService apiProService;
    public final DomesticPointsService domesticPointsService;
    public final SpUtils prefs;
    /**
     * The in-flight refresh; it is read and written only inside the synchronized refreshToken.
     */
    public Single<AuthToken> pendingAuth;
    public volatile boolean disabled;
    /**
     * Volatile so a value written on an io thread is seen by other threads; getTier reads it once
     * into a local so every check uses the same snapshot.
     */
    public volatile TierCache tierCache;
    /**
     * Read once into a local by getTokenExpiry for the same single-snapshot reason as tierCache.
     */
    public volatile TokenInfo tokenInfo;
    public final AtomicLong tokenGeneration = new AtomicLong();
    /**
     * getTier compares this with the generation recorded in TierCache, so raising it makes every
     * existing cache entry read as UNKNOWN.
     */
    public final AtomicLong sessionGeneration = new AtomicLong();

    public ApiProPointsManager() {
        ApiServiceFactory factory = ApiServiceFactory.Holder.INSTANCE;
        this.apiProService = factory.create(ApiProService.class);
        this.domesticPointsService = factory.create(DomesticPointsService.class);
        // Every stored token value lives in this one named preferences store.
        this.prefs = SpUtils.getInstance("api_pro_points");
    }

    public static final class SingletonHolder {
        public static final ApiProPointsManager INSTANCE = new ApiProPointsManager();
    }

    public static final class Holder {
        public static final ApiProPointsManager INSTANCE = SingletonHolder.INSTANCE;
    }

    /**
     * Succeeds only when the envelope carries non-null data. A null envelope becomes
     * ApiProException with code 0 and an empty message, and a null data field keeps the envelope's
     * own code and message.
     */
    public static Single extractData(ApiProPointsManager manager, ApiResponse response) {
        if (response != null && response.data != null) {
            return Single.just(response.data);
        }
        return Single.error(new ApiProException(
                response == null ? 0 : response.code,
                response == null ? "" : response.message, null));
    }

    /**
     * Stricter than extractData because the envelope must report success and code 200, so
     * {success:true, code:201} still fails with code 201. The envelope itself is passed on, which
     * suits calls whose data may be null.
     */
    public static Single requireSuccess(ApiProPointsManager manager, ApiResponse response) {
        if (response == null || !response.success || response.code != 200) {
            return Single.error(new ApiProException(
                    response == null ? 0 : response.code,
                    response == null ? "" : response.message, null));
        }
        return Single.just(response);
    }

    /**
     * Returns 0 when the throwable is not an HttpException or its body can't be parsed, so 0 means
     * no backend code.
     */
    public static int getErrorCode(@Nullable Throwable throwable) {
        ApiErrorBody errorBody = parseErrorBody(throwable);
        return errorBody == null ? 0 : errorBody.code;
    }

    /**
     * Priority runs from an ApiProException's own code, to 401 kept as is, to a non-zero backend
     * code from the body, and finally to the HTTP status. HTTP 403 with body {code:40302} yields
     * 40302. HTTP 500 with an unparseable body yields 500. HTTP 401 yields 401 whatever the body
     * says, and any other throwable yields 0.
     */
    public static int getHttpErrorCode(@Nullable Throwable throwable) {
        if (throwable instanceof ApiProException) {
            return ((ApiProException) throwable).code;
        }
        if (throwable instanceof HttpException) {
            int httpCode = ((HttpException) throwable).code();
            int errorCode = getErrorCode(throwable);
            if (httpCode == 401) {
                return 401;
            }
            return errorCode == 0 ? httpCode : errorCode;
        }
        return 0;
    }

    /**
     * Tries the trimmed backend message of an ApiProException, then the message in an HTTP error
     * body, then repeats on the cause chain. The cause != throwable check stops a self-referencing
     * cause from recursing forever, and an empty string is returned when nothing is found.
     */
    public static String getErrorMessage(@Nullable Throwable throwable) {
        if (throwable instanceof ApiProException) {
            String message = ((ApiProException) throwable).backendMessage;
            if (message.length() > 0) {
                return message;
            }
        }
        ApiErrorBody errorBody = parseErrorBody(throwable);
        if (errorBody != null && errorBody.message != null) {
            return errorBody.message.trim();
        }
        Throwable cause = throwable == null ? null : throwable.getCause();
        return cause != null && cause != throwable ? getErrorMessage(cause) : "";
    }

    @Nullable
    public static ApiErrorBody parseErrorBody(@Nullable Throwable throwable) {
        if (!(throwable instanceof HttpException)) {
            return null;
        }
        Response<?> response = ((HttpException) throwable).response();
        ResponseBody responseBody = response == null ? null : response.errorBody();
        if (responseBody == null) {
            return null;
        }
        try {
            BufferedSource source = responseBody.source();
            // Buffers the whole body, then reads a clone so the original buffer is not consumed
            // and the body can still be read elsewhere.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer().clone();
            MediaType contentType = responseBody.contentType();
            Charset charset = contentType == null ? UTF8 : contentType.charset(UTF8);
            return gson.fromJson(buffer.readString(charset), ApiErrorBody.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Defer builds the request anew for each subscription; timeout fails the Single with a
     * TimeoutException after ten seconds, timed on the io scheduler.
     */
    public final Single checkAiEligibility2(final TokenRequest.TokenBundle tokenBundle, final String key, final String language, final String scene) {
        return Single.defer(new ApiProRequestCallable(this, key, language, scene, tokenBundle, 0))
                .timeout(10, TimeUnit.SECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io());
    }

    public final Single<Long> fetchBalance(TokenRequest.TokenBundle tokenBundle) {
        // 国内版余额请求
        ApiProFunction balanceRequest = new ApiProFunction(domesticPointsService, 2);
        // Deferred so the authorized request is built per subscriber; the later steps turn the
        // response into the Long balance the method returns.
        return Single.defer(new AuthorizedRequestCallable(this, tokenBundle, true, balanceRequest))
                .flatMap(new ApiProFunction(this, 1))
                .map(new ApiProMapper(this, 1))
                .subscribeOn(Schedulers.io());
    }

    /**
     * A mismatch in the cached token status fields or in sessionGeneration means the cache belongs
     * to an older token or session, so UNKNOWN is returned instead of a stale tier. FREE is exempt
     * from the grace check below.
     */
    public final ApiProContract.Tier getTier() {
        TierCache cache = tierCache;
        if (cache == null) {
            return ApiProContract.Tier.UNKNOWN;
        }
        TokenRequest.TokenStatus current = TokenRequest.getStatus(cache.token);
        if (current == null) {
            return ApiProContract.Tier.UNKNOWN;
        }
        boolean currentFlag = current.flag;
        int currentType = current.type;
        long currentVersion = current.version;
        long nowSeconds = System.currentTimeMillis();
        long currentSessionGeneration = sessionGeneration.get();
        if (cache.sessionGeneration != currentSessionGeneration
                || cache.tokenFlag != currentFlag
                || cache.tokenType != currentType
                || cache.tokenVersion != currentVersion) {
            return ApiProContract.Tier.UNKNOWN;
        }
        // 非 FREE 的缓存只在 tokenVersion 不超过 graceUntil 或晚于当前时间时有效
        if (cache.tier != ApiProContract.Tier.FREE
                && currentVersion > cache.graceUntil
                && currentVersion <= nowSeconds) {
            return ApiProContract.Tier.UNKNOWN;
        }
        return cache.tier;
    }

    /** Caches the tier read for this account state; getTier answers from it while the state holds. */
    public final void storeTier(TokenRequest.TokenBundle token, ApiProContract.Tier tier) {
        TokenRequest.TokenStatus status = TokenRequest.getStatus(token);
        if (status == null) {
            return;
        }
        tierCache = new TierCache(token, tier, status.flag, status.type, status.version,
                sessionGeneration.get(), status.version);
    }

    // ───────────────────────── Token API ─────────────────────────

    public final synchronized Single<AuthToken> refreshToken(boolean force) {
        // Checked first, so a disabled manager fails with code 40302 even when a refresh is
        // pending or a valid token is stored.
        if (disabled) {
            return Single.error(new ApiProException(40302));
        }
        Single<AuthToken> pending = pendingAuth;
        if (pending != null) {
            return pending;
        }
        // force skips the stored token, so a forced call always starts a refresh unless one is
        // already in flight.
        if (!force) {
            AuthToken localToken = loadToken();
            if (LogUtils.isTokenValid(localToken.expiresAt, System.currentTimeMillis(), localToken.token)) {
                return Single.just(localToken);
            }
        }
        // 并发刷新共享同一个缓存的 Single
        return pendingAuth = Single.defer(new TokenRefreshCallable(this))
                .onErrorResumeNext(new ApiProFunction(this, 0))
                .doFinally(new TokenRefreshFinallyAction(this))
                .cache();
    }

    /**
     * Returns -1 when no token info is stored or when TokenRequest.isCurrent rejects its token, so
     * callers can tell a missing value from a real expiry.
     */
    public final long getTokenExpiry() {
        TokenInfo snapshot = tokenInfo;
        if (snapshot != null && TokenRequest.isCurrent(snapshot.token)) {
            return snapshot.expiresAt;
        }
        return -1L;
    }

    /**
     * Same defer, timeout and io pattern as checkAiEligibility2, bounded at ten seconds.
     */
    public final Single<ApiProContract.Tier> fetchTier(TokenRequest.TokenBundle tokenBundle) {
        return Single.defer(new TierRequestCallable(this, tokenBundle, 0))
                .timeout(10, TimeUnit.SECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Never returns null; with nothing stored, the token is empty and expiresAt is 0.
     */
    public final AuthToken loadToken() {
        String authentication = prefs.preferences.getString("authentication", "");
        if (authentication.length() == 0) {
            // 没有 authentication 时回退到单独保存的 access_token
            String accessToken = prefs.preferences.getString("access_token", "");
            if (accessToken.length() > 0) {
                try {
                    authentication = LogUtils.buildAuthorization("Bearer", accessToken);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return new AuthToken(authentication, prefs.preferences.getLong("token_expires_at", 0L));
    }

    /**
     * Shares the instance lock with refreshToken. Clearing access_token means loadToken cannot
     * later fall back to an older access token once an authentication value has been saved.
     */
    public final synchronized void saveToken(AuthToken token) {
        prefs.putString("authentication", token.token);
        prefs.putString("access_token", "");
        prefs.putLong("token_expires_at", token.expiresAt);
        prefs.apply();
    }

    public interface ApiProService {
        @Headers("X-Kapi-Authentication-Scope: device")
        @GET("/points/history")
        Single<ApiResponse<ApiProContract.PointsHistory>> getPointsHistory(
                @Header("Authentication") String token, @Query("cursor") String cursor, @Query("limit") int limit);

        @Headers("X-Kapi-Authentication-Scope: device")
        @POST("/device/token")
        Single<ApiResponse<DeviceToken>> getDeviceToken(@Header("Authentication") String token);

        @Headers("X-Kapi-Authentication-Scope: device")
        @GET("/points/balance")
        Single<ApiResponse<PointsBalance>> getBalance(@Header("Authentication") String token);

        @Headers("X-Kapi-Authentication-Scope: device")
        @POST("/points/ai/user-eligibility")
        Single<ApiResponse<ApiProContract.AiEligibility>> checkAiEligibility(@Header("Authentication") String token, @Body Map<String, String> body);

        @Headers("X-Kapi-Authentication-Scope: device")
        @POST("/membership/reconcile")
        Single<ApiResponse<Object>> reconcile(@Header("Authentication") String token, @Body Map<String, Object> body);
    }

    /**
     * Account-scoped variant without a token header; each call instead sends the expected session
     * generation, and history paging takes only a cursor.
     */
    public interface DomesticPointsService {
        @GET("/points/history")
        Single<ApiResponse<ApiProContract.PointsHistory>> getPointsHistory(
                @Header("X-Kapi-Expected-Account-Session-Generation") String sessionGeneration, @Query("cursor") String cursor);

        @GET("/points/balance")
        Single<ApiResponse<PointsBalance>> getBalance(@Header("X-Kapi-Expected-Account-Session-Generation") String sessionGeneration);

        @POST("/points/ai/user-eligibility")
        Single<ApiResponse<ApiProContract.AiEligibility>> checkAiEligibility(
                @Header("X-Kapi-Expected-Account-Session-Generation") String sessionGeneration, @Body Map<String, String> body);

        @POST("/membership/reconcile")
        Single<ApiResponse<Void>> reconcile(@Header("X-Kapi-Expected-Account-Session-Generation") String sessionGeneration);
    }

    /**
     * Extends IOException so it travels the same error paths as network failures; getHttpErrorCode
     * and getErrorMessage read its code and backendMessage before anything else.
     */
    public static final class ApiProException extends IOException {
        final int code;
        final String backendMessage;

        public ApiProException(int code) {
            this(code, "", null);
        }

        public ApiProException(int code, String backendMessage, Throwable cause) {
            super("API Pro request failed, code=" + code, cause);
            this.code = code;
            // Null becomes empty and whitespace is trimmed, so getErrorMessage can test the length
            // alone.
            this.backendMessage = backendMessage == null ? "" : backendMessage.trim();
        }
    }

    /**
     * Common response envelope parsed by Gson; extractData reads code, data and message, and
     * requireSuccess also reads success.
     */
    public static final class ApiResponse<T> {
        @SerializedName("code")
        int code;
        @SerializedName("data")
        T data;
        @SerializedName("message")
        String message;
        @SerializedName("success")
        boolean success;
    }

    /**
     * Shape read from an HTTP error body by parseErrorBody; the private constructor leaves
     * creation to Gson.
     */
    public static final class ApiErrorBody {
        @SerializedName("code")
        int code;
        @SerializedName("message")
        String message;

        private ApiErrorBody() {
        }
    }

    public static final class TokenInfo {
        public final TokenRequest.TokenBundle token;
        public final long expiresAt;
        public final long issuedAt;

        public TokenInfo(TokenRequest.TokenBundle token, long expiresAt, long issuedAt) {
            this.token = token;
            this.expiresAt = expiresAt;
            this.issuedAt = issuedAt;
        }
    }

    /**
     * Holds the tier together with the token status fields and sessionGeneration it was fetched
     * under. getTier compares each of these with the current values, and graceUntil limits how
     * long a non-FREE tier stays usable.
     */
    public static final class TierCache {
        public final TokenRequest.TokenBundle token;
        public final ApiProContract.Tier tier;

        public final boolean tokenFlag;
        public final int tokenType;
        public final long tokenVersion;
        public final long sessionGeneration;
        public final long graceUntil;

        public TierCache(TokenRequest.TokenBundle token, ApiProContract.Tier tier, boolean tokenFlag, int tokenType,
                  long tokenVersion, long sessionGeneration, long graceUntil) {
            this.token = token;
            this.tier = tier;
            this.tokenFlag = tokenFlag;
            this.tokenType = tokenType;
            this.tokenVersion = tokenVersion;
            this.sessionGeneration = sessionGeneration;
            this.graceUntil = graceUntil;
        }
    }

    /**
     * Pairs the header value with its expiry, as stored under authentication and token_expires_at.
     */
    public static final class AuthToken {

        public final String token;
        public final long expiresAt;

        public AuthToken(String token, long expiresAt) {
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Boxed so that an absent field parses as null rather than 0.
     */
    public static final class PointsBalance {
        @SerializedName("availablePoints")
        Long availablePoints;
    }

    /**
     * Payload of the device token call; expiresIn is boxed so a missing value stays null.
     */
    public static final class DeviceToken {
        @SerializedName("accessToken")
        String accessToken;
        @SerializedName("tokenType")
        String tokenType;
        @SerializedName("tokenName")
        String tokenName;
        @SerializedName("expiresIn")
        Long expiresIn;

        private DeviceToken() {
        }
    }
}
