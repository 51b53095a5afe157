/*
 * Builds requests to a fixed set of referral and points endpoints and checks their input before
 * handing them to Retrofit. request accepts only known method and path pairs and checks every
 * parameter key against a per-endpoint allowlist. Values are checked against length and pattern
 * limits. The call is then bound to the current base URL and account session. Every rejection is
 * thrown as IOException, so callers handle bad input the same way as a network failure. Each
 * instance owns its OkHttpClient, and all of its calls share it.
 */
package com.renvizo.main.aiinvite;

import com.renvizo.network.ApiServiceFactory;
import com.renvizo.network.HeaderInterceptor;
import com.renvizo.network.TokenRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Tag;
import retrofit2.http.Url;

public final class AIInviteClient {
    public final OkHttpClient httpClient;

    public AIInviteClient() {
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Timeouts are 10 s to connect, 20 s to read and 15 s to write, with no retry and no
        // redirect following. RequestGuardInterceptor gets 1 here and 0 in AIInviteAvailability,
        // and no network interceptor is added.
        httpClient = newBuilder.connectTimeout(10L, timeUnit).readTimeout(20L, timeUnit).writeTimeout(15L, timeUnit).retryOnConnectionFailure(false).followRedirects(false).followSslRedirects(false).addInterceptor(new RequestGuardInterceptor(1)).addInterceptor(new HeaderInterceptor(Collections.EMPTY_MAP)).build();
    }

    /**
     * Throws before building a call if anything fails validation. tokenBundle is only dereferenced
     * for paths other than /referral/campaign, so that path accepts a null bundle.
     */
    public Call<ResponseBody> request(String method, String path, Map<String, String> params, TokenRequest.TokenBundle tokenBundle) throws IOException {
        if (AIInviteEnvironment.isRequestEnabled()) {
            // The lookup key joins method and path with a space, for example "GET /referral/me".
            // An unknown pair, or a known path with the wrong method, hits the default branch.
            String key = method + " " + path;
            Set<String> allowedKeys;
            switch (key) {
                case "GET /referral/campaign":
                    allowedKeys = AIInviteUtils.setOf("campaignId");
                    break;
                case "POST /referral/bind":
                    allowedKeys = AIInviteUtils.setOf("campaignId", "inviteCode", "requestId");
                    break;
                case "POST /referral/code":
                    allowedKeys = AIInviteUtils.setOf("campaignId");
                    break;
                case "GET /points/balance":
                    allowedKeys = Collections.emptySet();
                    break;
                case "GET /referral/records":
                    allowedKeys = AIInviteUtils.setOf("campaignId", "cursor");
                    break;
                case "GET /referral/me":
                    allowedKeys = AIInviteUtils.setOf("campaignId", "rewardCursor");
                    break;
                default:
                    throw new IOException("request unavailable");
            }
            // Extra keys are rejected, but missing keys are not checked here. For example,
            // {campaignId, x} for GET /referral/campaign fails, while an empty map passes this
            // step.
            if (!allowedKeys.containsAll(params.keySet())) {
                throw new IOException("request unavailable");
            }
            for (String value : params.values()) {
                // A null value, or one longer than 2048 characters, rejects the whole request.
                if (value == null || value.length() > 2048) {
                    throw new IOException("request unavailable");
                }
            }
            String campaignId = params.get("campaignId");
            // Every path except /points/balance needs a campaignId of 1 to 64 characters from
            // letters, digits, '_' and '-'. /referral/campaign may omit it or pass an empty
            // string, but a non-empty value must still match. Example: "spring_1" passes, "a b" is
            // rejected.
            if (!path.equals("/points/balance") && (!path.equals("/referral/campaign") || (campaignId != null && !campaignId.isEmpty()))) {
                if (campaignId == null || !campaignId.matches("[A-Za-z0-9_-]{1,64}")) {
                    throw new IOException("request unavailable");
                }
            }
            if (path.equals("/referral/bind")) {
                String inviteCode = params.get("inviteCode");
                String requestId = params.get("requestId");
                // bind also needs an inviteCode of 6 to 12 uppercase letters or digits, and a
                // requestId in the 8-4-4-4-12 hexadecimal UUID layout.
                if (inviteCode == null || !inviteCode.matches("[A-Z0-9]{6,12}") || requestId == null || !requestId.matches("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}")) {
                    throw new IOException("request unavailable");
                }
            }
            String baseUrl = AIInviteEnvironment.getBaseUrl();
            EnvironmentTag environmentTag = new EnvironmentTag(baseUrl);
            // The base URL is read twice. If it is null, or changed between the two reads, the
            // request fails as "environment changed" instead of carrying a tag from one URL and a
            // call built for another.
            if (baseUrl != null && baseUrl.equals(AIInviteEnvironment.getBaseUrl())) {
                Api api = ApiServiceFactory.newRetrofit(baseUrl, httpClient).create(Api.class);
                boolean equals = "/referral/campaign".equals(path);
                // /referral/campaign runs under the device scope with no account. Every other path
                // needs an account whose bundle is still current, and sends that bundle's
                // generation.
                if (!equals && (!tokenBundle.hasAccount() || !TokenRequest.isCurrent(tokenBundle))) {
                    throw new IOException("account session changed");
                }
                String generation = equals ? null : String.valueOf(tokenBundle.generation);
                String scope = "ai";
                if (equals) {
                    scope = "device";
                }
                // GET sends the params as query parameters. POST serializes the same map into a
                // JSON object body. The path goes through @Url and is resolved against the base
                // URL given to newRetrofit.
                return "GET".equals(method) ? api.read(path, params, generation, scope, HeaderInterceptor.CacheTag.INSTANCE, HeaderInterceptor.AuthTag.INSTANCE, environmentTag) : api.write(path, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString()), generation, scope, HeaderInterceptor.CacheTag.INSTANCE, HeaderInterceptor.AuthTag.INSTANCE, environmentTag);
            }
            throw new IOException("environment changed");
        }
        throw new IOException("request unavailable");
    }

    /**
     * Carries the base URL a call was built for, attached to the request as a tag.
     */
    public static final class EnvironmentTag {
        public final String environment;

        public EnvironmentTag(String environment) {
            this.environment = environment;
        }
    }

    public interface Api {
        @GET
        Call<ResponseBody> read(@Url String url, @QueryMap Map<String, String> map, @Header("X-Kapi-Expected-Account-Session-Generation") String sessionGeneration, @Header("X-Kapi-Authentication-Scope") String scope, @Tag HeaderInterceptor.CacheTag cacheTag, @Tag HeaderInterceptor.AuthTag authTag, @Tag EnvironmentTag environmentTag);

        @POST
        Call<ResponseBody> write(@Url String url, @Body RequestBody body, @Header("X-Kapi-Expected-Account-Session-Generation") String sessionGeneration, @Header("X-Kapi-Authentication-Scope") String scope, @Tag HeaderInterceptor.CacheTag cacheTag, @Tag HeaderInterceptor.AuthTag authTag, @Tag EnvironmentTag environmentTag);
    }
}
