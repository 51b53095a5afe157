package com.sensetime.community

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.AppUtils
import com.renvizo.network.NetworkConfig
import com.renvizo.network.NetworkHolder
import com.renvizo.network.TokenRequest
import com.renvizo.testsupport.Backend
import com.sensetime.community.utils.PublishManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Set-up shared by the community tests: a clean account, a phone login, waiting on the main looper. */
object CommunityTestSupport {

    fun reset(): Context {
        val context: Context = ApplicationProvider.getApplicationContext()
        AppUtils.appContext = context
        SPGlobal.nameSPUtils.sharedPreferences.edit().clear().commit()
        TokenRequest.logout()
        NetworkConfig.environment = NetworkConfig.ENV_OFFICIAL
        NetworkConfig.needRefresh = true
        // An earlier test's publish leaves PublishManager set up for its stand-in's OSS endpoint, and its result.
        PublishManager.instance.clear(true)
        PublishManager::class.java.getDeclaredField("stateLiveData").apply { isAccessible = true }
            .set(PublishManager.instance, androidx.lifecycle.MutableLiveData<com.sensetime.community.bean.UploadResult>())
        return context
    }

    /** Runs the main looper until [condition] holds, for up to 10 s. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) {
                throw AssertionError("condition not reached in time")
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun post(path: String, json: String): JsonObject {
        val request = Request.Builder()
            .url(NetworkConfig.getBaseUrl() + path.substring(1))
            .post(json.toRequestBody("application/json".toMediaType()))
            .build()
        NetworkHolder.okHttpClient.newCall(request).execute().use { response ->
            val reply = JsonParser.parseString(response.body!!.string()).asJsonObject
            check(reply.get("code").asInt == 200) { "stand-in refused $path: $reply" }
            return if (reply.get("data").isJsonObject) reply.getAsJsonObject("data") else JsonObject()
        }
    }

    /** Logs in by SMS code as the login page does, and returns the user id the server gave. */
    fun login(backend: Backend, phone: String): String {
        post("/login/code", "{\"phone\":\"$phone\"}")
        val bean = post("/login/phone", "{\"phone\":\"$phone\",\"captcha\":\"${backend.smsCode(phone)}\"}")
        TokenRequest.updateRefreshToken(bean.get("refreshToken").asString)
        TokenRequest.updateAccessToken(bean.get("token").asString)
        val userId = backend.state().userByPhone(phone).userId
        TokenRequest.prefs.sharedPreferences.edit().putString(TokenRequest.KEY_USER_ID, userId).commit()
        return userId
    }
}
