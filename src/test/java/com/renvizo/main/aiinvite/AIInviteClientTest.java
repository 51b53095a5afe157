/*
 * Binds a referral code from start to finish and checks which requests AIInviteClient refuses
 * before sending. The send helper runs a request synchronously with the current token snapshot. It
 * parses the success body or the error body as JSON, so refusals from the backend can be checked
 * the same way as successes. Each test resets settings and logs in against the class-wide Backend
 * rule. The rule's state is read directly to check referrers and points.
 */
package com.renvizo.main.aiinvite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvizo.main.SettingsTestSupport;
import com.renvizo.network.TokenRequest;
import com.renvizo.testsupport.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** A referral code is bound through AIInviteClient, which sends only allow-listed requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIInviteClientTest {

    /**
     * One backend serves every test in the class, so each test uses its own phone numbers to keep
     * its accounts apart.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    private final AIInviteClient client = new AIInviteClient();

    @Before
    public void setUp() {
        SettingsTestSupport.reset();
    }

    private JSONObject send(String method, String path, Map<String, String> params) throws Exception {
        Response<ResponseBody> r = client.request(method, path, params, TokenRequest.snapshot()).execute();
        // A reply that is not a success has a null body and carries its JSON in errorBody, so both
        // cases give a JSON object.
        ResponseBody body = r.body() != null ? r.body() : r.errorBody();
        return new JSONObject(body.string());
    }

    @Test
    public void bindingACodeRewardsBothUsersOnce() throws Exception {
        SettingsTestSupport.login(BACKEND, "13900000051");
        String inviter = BACKEND.state().userByPhone("13900000051").userId;
        Map<String, String> p = new HashMap<>();
        p.put("campaignId", "ai_invite");
        // The inviter asks for a code first. The same params map is reused below, so campaignId is
        // still set for the bind.
        String code = send("POST", "/referral/code", p).getJSONObject("data").getString("inviteCode");

        // Logging out before the second login makes the bind below run as the invitee, not the
        // inviter.
        TokenRequest.logout();
        SettingsTestSupport.login(BACKEND, "13900000052");
        String invitee = BACKEND.state().userByPhone("13900000052").userId;
        p.put("inviteCode", code);
        // Each call gets a fresh requestId, so the second bind below is a new request and not a
        // replay of this one.
        p.put("requestId", UUID.randomUUID().toString());
        JSONObject bound = send("POST", "/referral/bind", p);
        assertEquals(200, bound.getInt("code"));
        assertEquals(inviter, BACKEND.state().referrerOf(invitee));
        assertEquals(50, BACKEND.state().pointsOf(invitee));
        // One bind gives the invitee 50 points and the inviter 100.
        assertEquals(100, BACKEND.state().pointsOf(inviter));

        p.put("requestId", UUID.randomUUID().toString());
        // Binding the same code again fails and leaves the invitee at 50, so the reward is given
        // only once.
        assertFalse(send("POST", "/referral/bind", p).getBoolean("success"));
        assertEquals(50, BACKEND.state().pointsOf(invitee));
    }

    @Test
    public void requestsOutsideTheAllowListNeverLeave() throws Exception {
        SettingsTestSupport.login(BACKEND, "13900000053");
        Map<String, String> none = Collections.emptyMap();
        // a path that is not allow-listed
        assertThrows(IOException.class, () -> client.request("GET", "/points/history", none, TokenRequest.snapshot()));
        // a parameter the path does not take
        Map<String, String> extra = new HashMap<>();
        // userId is not a parameter of /points/balance, so the client throws before sending.
        extra.put("userId", "u1");
        assertThrows(IOException.class, () -> client.request("GET", "/points/balance", extra, TokenRequest.snapshot()));
        // a malformed invite code or request id
        Map<String, String> bad = new HashMap<>();
        bad.put("campaignId", "ai_invite");
        bad.put("inviteCode", "abc");
        bad.put("requestId", "1");
        assertThrows(IOException.class, () -> client.request("POST", "/referral/bind", bad, TokenRequest.snapshot()));
        // an account that logged out meanwhile
        TokenRequest.TokenBundle before = TokenRequest.snapshot();
        TokenRequest.logout();
        // The snapshot taken before logout is no longer current, so a request made with it throws.
        assertThrows(IOException.class, () -> client.request("GET", "/points/balance", none, before));
        // After all these refusals, an allowed request still goes out and gets an answer, even
        // with no one logged in.
        assertTrue(send("GET", "/referral/campaign", Collections.singletonMap("campaignId", "ai_invite"))
                .getJSONObject("data").getBoolean("active"));
    }
}
