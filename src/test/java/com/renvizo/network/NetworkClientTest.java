/*
 * Checks the app's Retrofit services against the test backend. Both service factories build
 * against the configured base URL, and a login's tokens sign user requests. An expired access
 * token is refreshed and the call is retried, while a refused refresh logs the user out. Each test
 * resets the account first, so tokens never carry over from one test to the next.
 */
package com.renvizo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.renvizo.common.utils.DeviceIdUtils;
import com.renvizo.network.bean.ConfigBean;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.UserInfoBean;
import com.renvizo.network.service.ConfigService;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.HttpException;

/** The app's Retrofit services, their headers and the 401 token refresh, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkClientTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() {
        NetTestSupport.reset();
    }

    @Test
    public void everyFactoryMakesServicesAgainstTheBaseUrlSetting() {
        // reset selects the official environment, and its base URL must equal the Backend rule's
        // URL.
        assertEquals(BACKEND.baseUrl(), NetworkConfig.getBaseUrl());
        HttpResponse<ConfigBean> viaHolder = NetworkHolder.create(ConfigService.class)
                .requestConfig("Android_FAQ", "Android_FAQ").blockingFirst();
        HttpResponse<ConfigBean> viaFactory = ApiServiceFactory.Holder.INSTANCE.create(ConfigService.class)
                .requestConfig("Contact_US", "Contact_US").blockingFirst();
        assertTrue(viaHolder.isSuccess());
        // The FAQ value from the backend contains the word question. The factory path is only
        // checked for success.
        assertTrue(viaHolder.getData().getValue().contains("question"));
        assertTrue(viaFactory.isSuccess());
    }

    @Test
    public void signedInRequestsCarryTheTokenAndTheUserInfoIsStored() throws Exception {
        NetTestSupport.login(BACKEND, "13900000001");
        HttpResponse<UserInfoBean> reply = TokenRequest.getUserInfo().blockingFirst();
        assertTrue(reply.isSuccess());
        assertEquals(reply.getData().mUserId, TokenRequest.getUserId());
        assertFalse(TokenRequest.getUserId().isEmpty());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestRetried() throws Exception {
        NetTestSupport.login(BACKEND, "13900000002");
        String oldToken = TokenRequest.getToken();
        String oldRefresh = TokenRequest.getRefreshToken();
        // Expiring every access token on the backend makes the next user request get a 401, which
        // starts the refresh.
        BACKEND.state().testExpireAccessTokens();

        HttpResponse<UserInfoBean> reply = TokenRequest.getUserInfo().blockingFirst();

        assertTrue(reply.isSuccess());
        // Both tokens change, so the refresh also replaced the refresh token.
        assertNotEquals(oldToken, TokenRequest.getToken());
        assertNotEquals(oldRefresh, TokenRequest.getRefreshToken());
        assertTrue(TokenRequest.isLoggedIn());
    }

    @Test
    public void aRefusedRefreshLogsTheUserOutAndSaysSoOnce() throws Exception {
        NetTestSupport.login(BACKEND, "13900000003");
        // The backend never issued this refresh token, so the refresh after the 401 is refused.
        TokenRequest.updateRefreshToken("rt-not-issued");
        BACKEND.state().testExpireAccessTokens();
        try {
            TokenRequest.getUserInfo().blockingFirst();
            fail("the 401 should reach the caller");
        } catch (HttpException e) {
            // The 401 reaches the caller as a Retrofit HttpException instead of being handled
            // silently.
            assertEquals(401, e.code());
        }
        assertFalse(TokenRequest.isLoggedIn());
        assertFalse(TokenRequest.isVip());
        // The first read reports the invalid id after the forced logout and the second does not,
        // so the signal is given once and then used up.
        assertFalse(DeviceIdUtils.isIdValid());
        assertTrue(DeviceIdUtils.isIdValid());
    }
}
