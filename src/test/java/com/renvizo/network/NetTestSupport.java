package com.renvizo.network;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.testsupport.Backend;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Test set-up shared by the network tests: a clean account state and a phone login against the stand-in. */
final class NetTestSupport {
    private NetTestSupport() {
    }

    /** Points the app at this test's Application and forgets any earlier account. */
    static Context reset() {
        Context context = ApplicationProvider.getApplicationContext();
        AppUtils.appContext = context;
        SPGlobal.getNameSPUtils().sharedPreferences.edit().clear().commit();
        TokenRequest.logout();
        NetworkConfig.environment = NetworkConfig.ENV_OFFICIAL;
        return context;
    }

    /** POSTs JSON to the stand-in with the app's own client and returns the reply's data. */
    static JsonObject post(String path, String json) throws IOException {
        Request request = new Request.Builder()
                .url(NetworkConfig.getBaseUrl() + path.substring(1))
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        try (Response response = NetworkHolder.getOkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (reply.get("code").getAsInt() != 200) {
                throw new IOException("stand-in refused " + path + ": " + reply);
            }
            return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : new JsonObject();
        }
    }

    /** Logs in by SMS code, as the login page does, and stores the tokens in TokenRequest. */
    static void login(Backend backend, String phone) throws IOException {
        post("/login/code", "{\"phone\":\"" + phone + "\"}");
        JsonObject bean = post("/login/phone", "{\"phone\":\"" + phone + "\",\"captcha\":\"" + backend.smsCode(phone) + "\"}");
        TokenRequest.updateRefreshToken(bean.get("refreshToken").getAsString());
        TokenRequest.updateAccessToken(bean.get("token").getAsString());
    }

    /** Orders a plan and lets the stand-in mark it paid (only tests may). */
    static void buyPlan(Backend backend, long skuId) throws IOException {
        JsonObject order = post("/order/subscribe", "{\"skuId\":\"" + skuId + "\"}");
        backend.state().testMarkOrderPaid(order.get("outTradeNo").getAsString());
    }
}
