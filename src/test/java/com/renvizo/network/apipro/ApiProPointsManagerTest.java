/*
 * Exercises ApiProPointsManager against the test backend. Setup logs in by SMS code through the
 * app's OkHttp client and loads user info, and each test then calls the manager with a
 * TokenRequest snapshot. Balance and AI eligibility follow the points granted on the backend, and
 * an eligibility check with no points fails with the insufficient-points code. The cached tier is
 * dropped whenever the account state changes, and a snapshot from an earlier session is refused.
 */
package com.renvizo.network.apipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.network.NetworkConfig;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.TokenRequest;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.observers.TestObserver;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** AI-Pro points balance, tier and AI eligibility from the stand-in; 42203 is "not enough points". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiProPointsManagerTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private ApiProPointsManager manager;

    /**
     * The leading slash is dropped because the base URL ends with one. The reply's data object is
     * returned without checking its code.
     */
    private static JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(NetworkConfig.getBaseUrl() + path.substring(1))
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response r = NetworkHolder.getOkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @Before
    public void setUp() throws Exception {
        AppUtils.appContext = ApplicationProvider.getApplicationContext();
        SPGlobal.getNameSPUtils().sharedPreferences.edit().clear().commit();
        TokenRequest.logout();
        String phone = "13900000021";
        post("/login/code", "{\"phone\":\"" + phone + "\"}");
        JsonObject bean = post("/login/phone", "{\"phone\":\"" + phone + "\",\"captcha\":\"" + BACKEND.smsCode(phone) + "\"}");
        TokenRequest.updateRefreshToken(bean.get("refreshToken").getAsString());
        TokenRequest.updateAccessToken(bean.get("token").getAsString());
        // Loading user info stores the user id, which testGrantPoints reads below.
        TokenRequest.getUserInfo().blockingFirst();
        manager = new ApiProPointsManager();
    }

    @Test
    public void balanceAndEligibilityFollowThePointsTheServerHolds() {
        assertEquals(0L, (long) manager.fetchBalance(TokenRequest.snapshot()).blockingGet());

        // With zero points the eligibility check ends in an error. awaitTerminalEvent blocks until
        // the check finishes.
        TestObserver<Object> refused = manager.checkAiEligibility2(TokenRequest.snapshot(), "k1", "zh", "darkroom").test();
        refused.awaitTerminalEvent();
        Throwable error = refused.errors().get(0);
        // The error maps to the insufficient-points code and its fixed message.
        assertEquals(ApiProContract.CODE_INSUFFICIENT_POINTS, ApiProPointsManager.getHttpErrorCode(error));
        assertEquals("积分不足", ApiProPointsManager.getErrorMessage(error));

        BACKEND.state().testGrantPoints(TokenRequest.getUserId(), 50);
        assertEquals(50L, (long) manager.fetchBalance(TokenRequest.snapshot()).blockingGet());
        // After 50 points are granted, the same check succeeds and is eligible with 50 available.
        ApiProContract.AiEligibility ok = (ApiProContract.AiEligibility)
                manager.checkAiEligibility2(TokenRequest.snapshot(), "k1", "zh", "darkroom").blockingGet();
        assertTrue(ok.eligible);
        assertEquals(50L, ok.availablePoints);
    }

    @Test
    public void tierIsCachedOnlyWhileTheAccountStateHolds() throws Exception {
        // Before any fetch the tier is UNKNOWN. The fetch then caches FREE, which getTier returns.
        assertEquals(ApiProContract.Tier.UNKNOWN, manager.getTier());
        assertEquals(ApiProContract.Tier.FREE, manager.fetchTier(TokenRequest.snapshot()).blockingGet());
        assertEquals(ApiProContract.Tier.FREE, manager.getTier());

        JsonObject order = post("/order/subscribe", "{\"skuId\":\"102\"}");
        BACKEND.state().testMarkOrderPaid(order.get("outTradeNo").getAsString());
        TokenRequest.getUserInfo().blockingFirst();
        // Paying for plan 102 and reloading user info clears the cached tier back to UNKNOWN, and
        // fetching again gives AI_PRO.
        assertEquals(ApiProContract.Tier.UNKNOWN, manager.getTier());
        assertEquals(ApiProContract.Tier.AI_PRO, manager.fetchTier(TokenRequest.snapshot()).blockingGet());

        TokenRequest.logout();
        // Logout clears the cached tier as well.
        assertEquals(ApiProContract.Tier.UNKNOWN, manager.getTier());
    }

    @Test
    public void aBundleFromAnEndedSessionIsRefused() {
        TokenRequest.TokenBundle old = TokenRequest.snapshot();
        // Storing the same access token again still makes the earlier snapshot stale, so
        // fetchBalance with it fails with error code 40100.
        TokenRequest.updateAccessToken(TokenRequest.getToken());
        TestObserver<Long> t = manager.fetchBalance(old).test();
        t.awaitTerminalEvent();
        assertEquals(40100, ApiProPointsManager.getHttpErrorCode(t.errors().get(0)));
    }
}
