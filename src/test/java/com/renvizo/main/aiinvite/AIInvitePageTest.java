package com.renvizo.main.aiinvite;

import static com.renvizo.main.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.main.AiProPointsHistoryDialogFragment;
import com.renvizo.main.SettingsTestSupport;
import com.renvizo.network.TokenRequest;
import com.renvizo.testsupport.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.UUID;

/**
 * J23: the invite page's bridge binds a referral code (through AIInviteClient, allow-listed
 * requests only), and the points history sheet lists the reward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIInvitePageTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() {
        SettingsTestSupport.reset();
        SPGlobal.getNameSPUtils().sharedPreferences.edit().putBoolean("user_agree_policy_state", true).commit();
        // The app is in the foreground (ProcessLifecycleOwner does not run under Robolectric).
        AIInviteAvailability.enabled = true;
    }

    private static JSONObject ask(AIInviteActivity page, String type, JSONObject payload) throws Exception {
        JSONObject[] answer = new JSONObject[1];
        page.handleBridgeMessage(type, payload, r -> answer[0] = r);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void pageBindsACodeAndTheHistoryShowsTheReward() throws Exception {
        SettingsTestSupport.login(BACKEND, "13900000071");
        String inviter = BACKEND.state().userByPhone("13900000071").userId;
        String code = new AIInviteClient().request("POST", "/referral/code",
                Collections.singletonMap("campaignId", "ai_invite"), TokenRequest.snapshot())
                .execute().body().string();
        code = new JSONObject(code).getJSONObject("data").getString("inviteCode");
        TokenRequest.logout();
        SettingsTestSupport.login(BACKEND, "13900000072");
        String invitee = BACKEND.state().userByPhone("13900000072").userId;

        org.robolectric.android.controller.ActivityController<AIInviteActivity> controller =
                Robolectric.buildActivity(AIInviteActivity.class).setup();
        AIInviteActivity page = controller.get();
        assertFalse(page.isFinishing());
        // Asked off the main thread, the availability check is run again on it and answered.
        AIInviteAvailabilityCallbacks.Result[] open = new AIInviteAvailabilityCallbacks.Result[1];
        Thread worker = new Thread(() -> AIInviteAvailability.checkAvailability(r -> open[0] = r));
        worker.start();
        worker.join();
        waitFor(() -> open[0] != null);
        assertEquals(AIInviteAvailabilityCallbacks.Result.AVAILABLE, open[0]);
        JSONObject context = ask(page, "AIInviteV1.getContext", new JSONObject());
        assertTrue(context.getJSONObject("body").getJSONObject("data").getBoolean("loggedIn"));

        JSONObject params = new JSONObject().put("campaignId", "ai_invite").put("inviteCode", code)
                .put("requestId", UUID.randomUUID().toString());
        JSONObject bound = ask(page, "AIInviteV1.request",
                new JSONObject().put("method", "POST").put("path", "/referral/bind").put("params", params));
        assertTrue(bound.getBoolean("success"));
        assertEquals(inviter, BACKEND.state().referrerOf(invitee));

        // The page's WebView navigates only within the invite page.
        android.webkit.WebViewClient web = org.robolectric.Shadows.shadowOf(page.webView).getWebViewClient();
        assertTrue(web.shouldOverrideUrlLoading(page.webView, "https://example.com/h5/ai-invite?code=AB1234"));
        assertFalse(web.shouldOverrideUrlLoading(page.webView, page.inviteUrl + "?code=AB1234"));

        // A request outside the allow list never leaves.
        JSONObject refused = ask(page, "AIInviteV1.request",
                new JSONObject().put("method", "GET").put("path", "/points/history"));
        assertEquals("REQUEST_REJECTED", refused.getJSONObject("body").getString("code"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AiProPointsHistoryDialogFragment sheet = new AiProPointsHistoryDialogFragment();
        sheet.show(host.getSupportFragmentManager(), "history");
        host.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> sheet.historyRowContainer != null && sheet.historyRowContainer.getChildCount() > 0);
        assertTrue(((TextView) sheet.historyRowContainer.getChildAt(0)).getText().toString().startsWith("+50"));

        // A page that is no longer in front refuses requests.
        controller.pause();
        assertEquals("FEATURE_DISABLED", ask(page, "AIInviteV1.request", params).getJSONObject("body").getString("code"));
    }
}
