/*
 * Drives the invite activity the way its web page would. It starts the activity with campaign,
 * code and entry extras, posts JSON messages to the WebView's AIInviteAndroid object, and reads
 * each reply matched by its id. The app's listener answers context queries and forwards requests
 * through AIInviteClient. The test then checks the backend's state, the WebView's navigation rule,
 * the points history sheet, and the refusal that comes once the activity is paused. Setup resets
 * settings, records the policy as agreed and turns AIInviteAvailability on.
 */
package com.renvizo.main.aiinvite;

import static com.renvizo.main.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.main.AiProPointsHistoryDialogFragment;
import com.renvizo.main.SettingsTestSupport;
import com.renvizo.network.TokenRequest;
import com.renvizo.stub.webkit.ShadowWebViewCompat;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The invite page opens with its invite; the page's messages reach the app's listener, which
 * binds the referral code (through AIInviteClient, allow-listed requests only) and reads the
 * points; the points history sheet lists the reward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class AIInvitePageTest {

    /**
     * One backend is shared by the class. The inviter and invitee use their own phone numbers.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() {
        SettingsTestSupport.reset();
        // commit writes the agreed-policy flag synchronously, so it is stored before the activity
        // is built below.
        SPGlobal.getNameSPUtils().sharedPreferences.edit().putBoolean("user_agree_policy_state", true).commit();
        // The app is in the foreground (ProcessLifecycleOwner does not run under Robolectric).
        AIInviteAvailability.enabled = true;
    }

    /** The page posting a message to the app's "AIInviteAndroid" object; the app's answer to it. */
    private static JSONObject post(AIInviteActivity page, int id, String type, JSONObject payload) throws Exception {
        // The bridge adds its answers to this list, and waitFor below polls until the first one
        // arrives.
        List<String> replies = new ArrayList<>();
        String message = new JSONObject().put("id", id).put("type", type).put("payload", payload).toString();
        // The assertion requires the message to be reported as delivered to the object named
        // AIInviteAndroid.
        assertTrue(ShadowWebViewCompat.postFromPage(page.webView, "AIInviteAndroid", message, replies::add));
        waitFor(() -> !replies.isEmpty());
        JSONObject reply = new JSONObject(replies.get(0));
        // The reply repeats the message id, which lets a page pair answers with its messages. Only
        // the response part is returned.
        assertEquals(id, reply.getInt("id"));
        return reply.getJSONObject("response");
    }

    @Test
    public void pageBindsACodeAndTheHistoryShowsTheReward() throws Exception {
        SettingsTestSupport.login(BACKEND, "13900000071");
        String inviter = BACKEND.state().userByPhone("13900000071").userId;
        // The inviter's code is fetched with the client directly, outside the page, before the
        // accounts are switched.
        String code = new AIInviteClient().request("POST", "/referral/code",
                Collections.singletonMap("campaignId", "ai_invite"), TokenRequest.snapshot())
                .execute().body().string();
        code = new JSONObject(code).getJSONObject("data").getString("inviteCode");
        TokenRequest.logout();
        SettingsTestSupport.login(BACKEND, "13900000072");
        String invitee = BACKEND.state().userByPhone("13900000072").userId;

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AIInviteActivity.class)
                .putExtra("campaign", "ai_invite").putExtra("code", code).putExtra("entry", "settings");
        // setup() takes the activity through create, start and resume, so the page is in front for
        // the requests below.
        ActivityController<AIInviteActivity> controller = Robolectric.buildActivity(AIInviteActivity.class, intent).setup();
        AIInviteActivity page = controller.get();
        // The page loads from the activity's start, with the invite's campaign, code and entry.
        waitFor(() -> page.webView.getUrl() != null);
        Uri loaded = Uri.parse(page.webView.getUrl());
        // The loaded URL, query included, must pass the same trust check against the activity's
        // own inviteUrl.
        assertTrue(InviteUrlValidator.isTrusted(loaded.toString(), page.inviteUrl));
        assertEquals(code, loaded.getQueryParameter("code"));
        assertEquals("ai_invite", loaded.getQueryParameter("campaign"));
        assertTrue(page.webView.isShown());
        assertFalse(page.errorText.isShown());
        // Asked off the main thread, the availability check is run again on it and answered.
        AIInviteAvailabilityCallbacks.Result[] open = new AIInviteAvailabilityCallbacks.Result[1];
        // join only waits for the call itself. The answer arrives later, so waitFor polls until it
        // fills open[0].
        Thread worker = new Thread(() -> AIInviteAvailability.checkAvailability(r -> open[0] = r));
        worker.start();
        worker.join();
        waitFor(() -> open[0] != null);
        assertEquals(AIInviteAvailabilityCallbacks.Result.AVAILABLE, open[0]);

        // The page's messages go through the app's own listener: context, bind, points.
        JSONObject context = post(page, 1, "AIInviteV1.getContext", new JSONObject());
        // The context reply reports the invitee as logged in, inside body.data.
        assertTrue(context.getJSONObject("body").getJSONObject("data").getBoolean("loggedIn"));

        JSONObject params = new JSONObject().put("campaignId", "ai_invite").put("inviteCode", code)
                .put("requestId", UUID.randomUUID().toString());
        // The bind goes through the page's request message with the same params shape the client
        // takes. Afterwards the backend records the inviter as the invitee's referrer.
        JSONObject bound = post(page, 2, "AIInviteV1.request",
                new JSONObject().put("method", "POST").put("path", "/referral/bind").put("params", params));
        assertTrue(bound.getBoolean("success"));
        assertEquals(inviter, BACKEND.state().referrerOf(invitee));

        JSONObject points = post(page, 3, "AIInviteV1.request",
                new JSONObject().put("method", "GET").put("path", "/points/balance"));
        // The balance reads 50, which is the invitee's reward from the bind above.
        assertEquals(50, points.getJSONObject("body").getJSONObject("data").getInt("availablePoints"));

        // The page's WebView navigates only within the invite page.
        android.webkit.WebViewClient web = org.robolectric.Shadows.shadowOf(page.webView).getWebViewClient();
        // Returning true blocks the load in the WebView. A foreign host is blocked, while the
        // invite URL with a query is allowed.
        assertTrue(web.shouldOverrideUrlLoading(page.webView, "https://example.com/h5/ai-invite?code=AB1234"));
        assertFalse(web.shouldOverrideUrlLoading(page.webView, page.inviteUrl + "?code=AB1234"));

        // A request outside the allow list never leaves.
        JSONObject refused = post(page, 4, "AIInviteV1.request",
                new JSONObject().put("method", "GET").put("path", "/points/history"));
        // A path outside the allow list is answered locally with the code REQUEST_REJECTED in the
        // body.
        assertEquals("REQUEST_REJECTED", refused.getJSONObject("body").getString("code"));

        // A separate host activity shows the history sheet. executePendingTransactions makes the
        // show take effect at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AiProPointsHistoryDialogFragment sheet = new AiProPointsHistoryDialogFragment();
        sheet.show(host.getSupportFragmentManager(), "history");
        host.getSupportFragmentManager().executePendingTransactions();
        // The sheet fills its rows later, so the test waits for at least one. The first row starts
        // with +50, the invitee's reward.
        waitFor(() -> sheet.historyRowContainer != null && sheet.historyRowContainer.getChildCount() > 0);
        assertTrue(((TextView) sheet.historyRowContainer.getChildAt(0)).getText().toString().startsWith("+50"));

        // A page that is no longer in front refuses requests.
        controller.pause();
        JSONObject paused = post(page, 5, "AIInviteV1.request",
                new JSONObject().put("method", "POST").put("path", "/referral/bind").put("params", params));
        // Once paused, the same bind message is answered with FEATURE_DISABLED instead of being
        // sent.
        assertEquals("FEATURE_DISABLED", paused.getJSONObject("body").getString("code"));

        // Back closes the page.
        controller.resume();
        SettingsTestSupport.pause();
        // The controller was resumed first, so the tap lands on a page in front, and tapping back
        // finishes the activity.
        Finger.tap(page.backButton);
        assertTrue(page.isFinishing());
    }
}
