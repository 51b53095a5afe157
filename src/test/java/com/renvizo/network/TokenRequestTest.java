/*
 * Checks that TokenRequest's VIP flags come only from the /user reply, and that a logout ends both
 * the flags and any snapshot or session taken earlier. Each test logs in fresh after a reset.
 * Where needed, it buys plans through the backend and reloads user info before reading the flags.
 */
package com.renvizo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VIP flags are what /user states, and nothing stored locally raises them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenRequestTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() {
        NetTestSupport.reset();
    }

    @Test
    public void vipFlagsFollowTheServerAndEndWithLogout() throws Exception {
        NetTestSupport.login(BACKEND, "13900000011");
        TokenRequest.getUserInfo().blockingFirst();
        assertFalse(TokenRequest.isVip());

        // After plan 101 is paid and user info is reloaded, the user is VIP but not forever. Plan
        // 103 then makes isVipForever true, this time read through updateUserInfo.
        NetTestSupport.buyPlan(BACKEND, 101);
        TokenRequest.getUserInfo().blockingFirst();
        assertTrue(TokenRequest.isVip());
        assertFalse(TokenRequest.isVipForever());

        NetTestSupport.buyPlan(BACKEND, 103);
        TokenRequest.updateUserInfo().blockingFirst();
        assertTrue(TokenRequest.isVipForever());

        TokenRequest.logout();
        assertFalse(TokenRequest.isVip());
        assertNull(TokenRequest.getStoredUserInfo());
    }

    @Test
    public void localKeysAndPurchaseMarksDoNotMakeAUserVip() throws Exception {
        NetTestSupport.login(BACKEND, "13900000012");
        // This sets a local VIP key, vipLevel and the permanent mark. The getUserInfo call that
        // follows overrides them from the server, so both flags stay false.
        TokenRequest.storage.putString("key_vip2", "1");
        TokenRequest.vipLevel = 1;
        TokenRequest.markPermanentVip();
        TokenRequest.getUserInfo().blockingFirst();
        assertFalse(TokenRequest.isVip());
        assertFalse(TokenRequest.isPermanentVip());
    }

    @Test
    public void snapshotsOfAnEndedSessionAreNoLongerCurrent() throws Exception {
        NetTestSupport.login(BACKEND, "13900000013");
        TokenRequest.TokenBundle before = TokenRequest.snapshot();
        TokenRequest.TokenSession session = TokenRequest.currentSession();
        assertTrue(TokenRequest.isValid(session));
        // A second snapshot in the same session keeps the same generation number.
        assertEquals(before.generation, TokenRequest.snapshot().generation);

        TokenRequest.logout();
        // After logout, the earlier snapshot is not current, the session is no longer valid and
        // getStatus returns null.
        assertFalse(TokenRequest.isCurrent(before));
        assertFalse(TokenRequest.isValid(session));
        assertNull(TokenRequest.getStatus(before));
    }
}
