/*
 * Recovers from an HTTP 401 inside an OkHttp interceptor by getting new tokens and replaying the
 * failed request on the same chain. intercept401 is the entry point: it drops blacklisted paths,
 * then hands off to handleTokenRefresh. handleTokenRefresh either retries at once when the stored
 * token already differs from the one the request carried, or reads the stored refresh token and
 * calls performTokenRefresh. performTokenRefresh is synchronized on the object, so concurrent 401s
 * queue there and later callers see that the refresh token changed and skip the network call. Any
 * failure yields null.
 */
package com.renvizo.network

import android.text.TextUtils
import AppLogger.Logger2
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Token管理器 - 专门处理401错误的token刷新
 * 
 * 核心功能：
 * 1. 仅处理HTTP 401状态码的响应
 * 2. 自动刷新过期的AccessToken
 * 3. 支持线程安全的Token更新
 * 4. 提供请求黑名单机制，避免对特定接口进行Token刷新
 * 5. 使用refresh token机制进行静默刷新
 * 
 */
object TokenManager {
    private const val TAG = "TokenManager"

    // 接口路径常量
    private const val REPORT_ENDPOINT = "/data-tracking/api/v1/report"
    private const val PHONE_LOGIN_ENDPOINT = "/login/phone"
    private const val FLASH_LOGIN_ENDPOINT = "/login/flash"
    /**
     * This is the path the refresh call is actually sent to; REFRESH_ACCESS_TOKEN_ENDPOINT is only
     * referenced by the blacklist.
     */
    private const val REFRESH_LOGIN_ENDPOINT = "/login/oauth/token"
    private const val REFRESH_ACCESS_TOKEN_ENDPOINT = "/login/refresh"

    /**
     * Token刷新黑名单
     * 这些接口路径的401错误不会触发token刷新
     */
    private val BLACKLIST_MAP = mapOf(
        REPORT_ENDPOINT to true,           // 数据上报接口
        PHONE_LOGIN_ENDPOINT to true,      // 手机登录接口
        FLASH_LOGIN_ENDPOINT to true,      // 一键登录接口
        REFRESH_LOGIN_ENDPOINT to true,    // 刷新登录接口
        REFRESH_ACCESS_TOKEN_ENDPOINT to true // 刷新AccessToken接口
    )

    /**
     * 处理401错误的核心方法
     * 
     * 工作流程：
     * 1. 检查请求是否在黑名单中
     * 2. 使用线程安全的方式刷新token
     * 3. 自动重试原始请求
     * 4. 如果刷新失败，返回null
     * 
     * @param chain OkHttp拦截器链
     * @param request 原始请求
     * @param oldAccessToken 旧的AccessToken
     * @return 重试后的响应，失败时返回null
     */
    @JvmStatic
    fun intercept401(chain: Interceptor.Chain, request: Request, oldAccessToken: String?): Response? {
        val requestURL = request.url
        // Only the first ten characters are logged; take returns the whole string when it is
        // shorter, and a null token stays null.
        val tokenPrefix = oldAccessToken?.take(10)
        
        Logger2.d(TAG, "intercept401: $requestURL，旧Token=${tokenPrefix}...", null)
        
        // 检查是否为黑名单请求
        if (isTokenRefreshBlacklist(request)) {
            Logger2.d(TAG, "intercept401: 请求在黑名单中，跳过Token刷新", null)
            // Null means no retry was made, so login, report and refresh paths never start a
            // refresh.
            return null
        }

        Logger2.d(TAG, "intercept401: 请求不在黑名单中，尝试刷新Token", null)
        // A non-null result is the replayed request's response, whatever its status code.
        val refreshResponse = handleTokenRefresh(chain, request, oldAccessToken)
        if (refreshResponse != null) {
            Logger2.d(TAG, "intercept401: Token刷新成功，返回重试响应", null)
            return refreshResponse
        } else {
            Logger2.w(TAG, "intercept401: Token刷新失败，无法重试请求", null)
        }
        return null
    }

    /**
     * 检查请求是否在黑名单中
     * 
     * @param request 要检查的请求
     * @return true表示在黑名单中，false表示不在黑名单中
     */
    private fun isTokenRefreshBlacklist(request: Request): Boolean {
        val encodedPath = request.url.encodedPath
        // Matching is exact on the encoded path, so "/login/phone/" or "/api/login/phone" is not
        // blacklisted; the map's Boolean values are never read.
        return !encodedPath.isNullOrEmpty() && BLACKLIST_MAP.containsKey(encodedPath)
    }

    /**
     * 处理Token刷新的主要逻辑
     * 
     * @param chain OkHttp拦截器链
     * @param originalRequest 原始请求
     * @param oldAccessToken 旧的AccessToken
     * @return 重试后的响应，失败时返回null
     */
    private fun handleTokenRefresh(
        chain: Interceptor.Chain, 
        originalRequest: Request, 
        oldAccessToken: String?
    ): Response? {
        Logger2.d(TAG, "handleTokenRefresh: 开始处理Token刷新", null)
        
        // 检查原始token是否已经更新，避免重复刷新
        if (!oldAccessToken.isNullOrEmpty()) {
            val currentAccessToken = TokenRequest.getPhoneToken()
            // Example: the request was sent with token A and storage now holds B, so another
            // request already refreshed and the request is replayed with B without calling the
            // server; an empty stored token falls through to a refresh.
            if (!currentAccessToken.isNullOrEmpty() && oldAccessToken != currentAccessToken) {
                Logger2.d(TAG, "handleTokenRefresh: 检测到Token已被其他请求刷新，直接重试", null)
                return retryRequest(chain, originalRequest)
            }
        }

        val preference = TokenRequest.prefs.preferences
        // Read outside the lock; performTokenRefresh compares this value with a fresh read inside
        // the lock to detect a refresh that finished meanwhile.
        val refreshToken = preference.getString("refresh_token", "")
        if (TextUtils.isEmpty(refreshToken)) {
            Logger2.w(TAG, "handleTokenRefresh: 没有可用的refresh token进行刷新", null)
            return null
        }

        val success = performTokenRefresh(chain, originalRequest, refreshToken)
        if (success) {
            Logger2.i(TAG, "handleTokenRefresh: Token刷新成功，准备重试原始请求")
            return retryRequest(chain, originalRequest)
        } else {
            Logger2.w(TAG, "handleTokenRefresh: Token刷新失败", null)
        }
        return null
    }

    /**
     * 执行token刷新操作
     * 
     * @param chain OkHttp拦截器链
     * @param originalRequest 原始请求
     * @param refreshToken 用于刷新的refresh token
     * @return 刷新成功返回true，失败返回false
     */
    @Synchronized
    private fun performTokenRefresh(
        chain: Interceptor.Chain, 
        originalRequest: Request, 
        refreshToken: String?
    ): Boolean {
        // Logs only a ten-character prefix of the refresh token.
        val refreshTokenPrefix = refreshToken?.take(10)
        Logger2.d(TAG, "performTokenRefresh: ${refreshTokenPrefix}...", null)
        
        // 双重校验，确保只有一个线程刷新token
        val preference = TokenRequest.prefs.preferences
        val currentRefreshToken = preference.getString("refresh_token", "")
        
        // If the refresh token this caller read no longer matches storage, a thread that held the
        // lock earlier has already replaced it, so success is reported with no network call.
        if (refreshToken != null && refreshToken != currentRefreshToken) {
            Logger2.d(TAG, "performTokenRefresh: 已被其他请求刷新，跳过当前刷新", null)
            return true
        }
        var response: Response? = null
        try {
            // 构建刷新token请求体
            val jsonObject = JSONObject()
            // The request body is {"oldRefreshToken": <token>}.
            jsonObject.put("oldRefreshToken", refreshToken)
            
            // 构建刷新请求
            val refreshRequest = originalRequest.newBuilder()
            // The refresh call reuses the original request's host and headers but swaps in the
            // refresh path, clears the query and replaces the method and body with a JSON POST.
            val urlBuilder = originalRequest.url.newBuilder()
            urlBuilder.encodedPath(REFRESH_LOGIN_ENDPOINT)
            urlBuilder.query(null) // 清除查询参数
            refreshRequest.url(urlBuilder.build())
            refreshRequest.post(jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            
            // 执行刷新请求
            response = chain.proceed(refreshRequest.build())
            // Only a 200 with a body is parsed, expecting {"success": true, "data":
            // {"refreshToken", "token"}}; getJSONObject throws when data is missing, which ends in
            // the catch and returns false.
            if (response.code == 200 && response.body != null) {
                val responseData = response.body?.string() ?: "{}"
                val json = JSONObject(responseData)
                if (json.optBoolean("success")) {
                    val data = json.getJSONObject("data")
                    val newRefreshToken = data.optString("refreshToken")
                    val newAccessToken = data.optString("token")
                    
                    // optString returns "" for a missing key, so both tokens must be present for
                    // the refresh to count.
                    if (!TextUtils.isEmpty(newRefreshToken) && !TextUtils.isEmpty(newAccessToken)) {
                        // 更新本地存储的token
                        TokenRequest.updateRefreshToken(newRefreshToken)
                        TokenRequest.updateAccessToken(newAccessToken)
                        Logger2.i(TAG, "performTokenRefresh: Token更新成功")
                        // True is returned while the lock is still held, so threads waiting on it
                        // then read the new refresh token and skip their own call.
                        return true
                    } else {
                        Logger2.w(TAG, "performTokenRefresh: 新Token为空，刷新失败", null)
                    }
                } else {
                    Logger2.w(TAG, "performTokenRefresh: 服务器返回失败，响应=$responseData", null)
                }
            } else {
                Logger2.w(TAG, "performTokenRefresh: 请求失败，状态码=${response.code}", null)
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "performTokenRefresh: Token刷新过程中发生异常", e)
        } finally {
            // The refresh response is closed on every path; its body, if read, has already been
            // consumed as a string.
            response?.close()
        }
        return false
    }

    /**
     * 重试原始请求
     * 
     * @param chain OkHttp拦截器链
     * @param originalRequest 原始请求
     * @return 重试后的响应
     */
    private fun retryRequest(chain: Interceptor.Chain, originalRequest: Request): Response {
        Logger2.d(TAG, "retryRequest: 开始重试请求，原始URL=${originalRequest.url}", null)
        
        val retryRequest = originalRequest.newBuilder()
        // The token is read again from storage rather than from the refresh reply.
        val newAccessToken = TokenRequest.getPhoneToken()
        
        // If the token is empty the request is sent with its original headers.
        if (!TextUtils.isEmpty(newAccessToken)) {
            // The old header is removed first so the request carries only one value.
            retryRequest.removeHeader("Authentication")
            retryRequest.addHeader("Authentication", "Bearer $newAccessToken")
            val tokenPrefix = newAccessToken?.take(10)
            Logger2.d(TAG, "retryRequest: 使用新Token重试请求，Token=${tokenPrefix}...", null)
        } else {
            Logger2.w(TAG, "retryRequest: 新Token为空，无法重试请求", null)
        }
        
        val finalRequest = retryRequest.build()
        Logger2.i(TAG, "retryRequest: 重试请求，URL=${finalRequest.url}")
        // An IOException from proceed is not caught here and propagates out through intercept401.
        return chain.proceed(finalRequest)
    }
}
