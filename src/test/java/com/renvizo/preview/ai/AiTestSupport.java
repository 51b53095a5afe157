/*
 * Shared setup for the AI tests. reset clears preferences and tokens, and post sends JSON to the
 * test backend and unwraps its data field. login chains these into an SMS-code login. await and
 * idleUntil run the Robolectric main looper until an observable ends or a condition holds. login
 * calls reset itself, so a caller that logs in starts from a cleared state without a separate
 * reset.
 */
package com.renvizo.preview.ai;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.network.NetworkConfig;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.TokenRequest;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.testsupport.Backend;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Set-up shared by the AI part's tests: a clean account, a phone login on the stand-in, main-looper waits. */
public final class AiTestSupport {
    private AiTestSupport() {
    }

    /**
     * Returns the application context after pointing AppUtils at it, wiping the named preferences,
     * logging out and choosing the official environment; later base URLs follow that setting.
     */
    public static Context reset() {
        Context context = ApplicationProvider.getApplicationContext();
        AppUtils.appContext = context;
        // commit writes the wipe synchronously, before the next step reads preferences.
        SPGlobal.getNameSPUtils().sharedPreferences.edit().clear().commit();
        TokenRequest.logout();
        NetworkConfig.environment = NetworkConfig.ENV_OFFICIAL;
        return context;
    }

    public static JsonObject post(String path, String json) throws IOException {
        // The path's leading slash is dropped before it is appended to the base URL: "/login/code"
        // becomes "login/code".
        Request request = new Request.Builder()
                .url(NetworkConfig.getBaseUrl() + path.substring(1))
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        // try-with-resources closes the response however reading it ends.
        try (Response response = NetworkHolder.getOkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Any reply code other than 200 becomes an IOException naming the path and the full
            // reply.
            if (reply.get("code").getAsInt() != 200) {
                throw new IOException("stand-in refused " + path + ": " + reply);
            }
            // A data field that is present but not an object, such as JSON null or a string,
            // yields an empty JsonObject.
            return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : new JsonObject();
        }
    }

    /** Logs in by SMS code as the login page does; returns the user's id. */
    public static String login(Backend backend, String phone) throws IOException {
        // Starting from reset means each login begins with no earlier user's preferences or
        // tokens.
        reset();
        // Asks for an SMS code first; the backend then reports that code through smsCode, and the
        // second call sends it as the captcha.
        post("/login/code", "{\"phone\":\"" + phone + "\"}");
        JsonObject bean = post("/login/phone", "{\"phone\":\"" + phone + "\",\"captcha\":\"" + backend.smsCode(phone) + "\"}");
        // Both tokens from the login reply are stored before the user info is fetched.
        TokenRequest.updateRefreshToken(bean.get("refreshToken").getAsString());
        TokenRequest.updateAccessToken(bean.get("token").getAsString());
        // Blocks until the user info arrives, before the id is read.
        TokenRequest.getUserInfo().blockingFirst();
        return TokenRequest.getUserId();
    }

    /** Subscribes and runs the main looper until SOURCE ends (it may deliver on the main thread). */
    public static <T> TestObserver<T> await(Observable<T> source) {
        // test() subscribes at once; anything delivered on the main thread waits until the looper
        // is idled.
        TestObserver<T> observer = source.test();
        // A 15-second wall-clock cap; on timeout the observer is returned as it stands rather than
        // failing.
        long end = System.currentTimeMillis() + 15000;
        // Stops at the first value, any error or termination, so a stream that keeps emitting is
        // returned after its first item.
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && !observer.isTerminated()
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Waits up to 20 ms for termination between looper runs.
                observer.await(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs anything posted right after the last event.
        shadowOf(Looper.getMainLooper()).idle();
        return observer;
    }

    /** Runs the main looper until CONDITION holds. */
    public static void idleUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        // Unlike await, running past this deadline throws an AssertionError.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A real 20 ms sleep lets other threads progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
