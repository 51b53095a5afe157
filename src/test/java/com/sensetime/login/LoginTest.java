/*
 * Drives the login screens under Robolectric and checks each outcome on both sides: on the client
 * through TokenRequest, KLoginUtils and DataHolder, and on the server through the Backend rule's
 * state. Each test builds the activity the flow would start, taps through it with Finger, and uses
 * waitFor and pause to let main-looper work and server replies run before it asserts. The SIM
 * state set on the shadow TelephonyManager decides whether LoginActivity offers the carrier
 * one-click page or moves on to the SMS code page, so tests that build LoginActivity set it first.
 */
package com.sensetime.login;

import static com.renvizo.main.SettingsTestSupport.pause;
import static com.renvizo.main.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.activity.ComponentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.renvizo.common.utils.DataHolder;
import com.renvizo.main.SettingsTestSupport;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.UserInfo;
import com.renvizo.stub.carrier.CarrierLogin;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;
import com.sensetime.login.oneclicklogin.views.LoginActivity;
import com.sensetime.login.oneclicklogin.views.LoginByPhoneActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Login by carrier one-click and by SMS code, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class LoginTest {

    /**
     * As a class rule, one Backend serves every test in this class, so users registered by one
     * test are still on the server for later tests.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from what SettingsTestSupport.reset()
        // restores rather than from the previous test's client state.
        SettingsTestSupport.reset();
    }

    /** KLoginUtils.login opens LoginActivity; one-click goes through the carrier to /login/flash. */
    @Test
    public void oneClickLoginStoresTheUser() throws Exception {
        TelephonyManager tm = ApplicationProvider.getApplicationContext().getSystemService(TelephonyManager.class);
        // A ready SIM keeps the carrier path open; with SIM_STATE_ABSENT, LoginActivity goes to
        // the code page instead, as the next test shows.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        assertTrue(KLoginUtils.login(host));
        // Robolectric records startActivityForResult instead of launching anything, so the login
        // page's intent is read back from the host's shadow.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // LoginActivity is built from the recorded intent so it gets the same extras a real launch
        // would carry.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        waitFor(CarrierLogin::isAuthPageShowing);
        // Lets pending main-thread work settle after the auth page appears, before the one-click
        // button is tapped.
        pause();
        Finger.tap(CarrierLogin.oneClickButton);
        // The page finishes only after the login reply is handled, so the login state is checked
        // after this wait.
        waitFor(login::isFinishing);

        assertTrue(TokenRequest.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String phone = "13800138000";
        assertNotNull(BACKEND.state().userByPhone(phone));
        // The user the one-click flow registered is looked up on the server by this number, and
        // its id must equal the id the client stored.
        assertEquals(BACKEND.state().userByPhone(phone).userId, KLoginUtils.getUserId());
        assertFalse(KLoginUtils.getUserNickName().isEmpty());
    }

    /** Without a SIM the carrier page is not offered and the SMS code page opens instead. */
    @Test
    public void withoutSimLoginFallsBackToTheCodePage() throws Exception {
        TelephonyManager tm = ApplicationProvider.getApplicationContext().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The code page is started from within LoginActivity's own flow, possibly after setup
        // returns, so the test waits instead of reading the intent at once.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginByPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(CarrierLogin.isAuthPageShowing());
    }

    /** A wrong code is refused; the code the stand-in sent logs a new user in. */
    @Test
    public void codeLoginRefusesAWrongCode() throws Exception {
        ActivityController<LoginByPhoneActivity> controller = Robolectric.buildActivity(LoginByPhoneActivity.class).setup();
        LoginByPhoneActivity page = controller.get();
        String phone = "13900000021";
        pause();
        // The agreement must be ticked first, or tapping get-code requests nothing, as the last
        // test shows.
        Finger.tap(page.agreeCheckbox);
        Finger.tap(page.phoneInput);
        page.phoneInput.setText(phone);
        pause();
        Finger.tap(page.getCodeButton);
        // inCounting turns true once the code request has been sent and the countdown runs; only
        // then does the server hold a code for this phone.
        waitFor(() -> page.inCounting);
        String code = BACKEND.smsCode(phone);
        assertEquals(4, code.length());

        // Picks a code guaranteed to differ from the real one: 2222 if the real code is 1111,
        // otherwise 1111.
        String wrong = code.equals("1111") ? "2222" : "1111";
        Finger.tap(page.codeInputView);
        assertTrue(page.codeInputView.codeEditText.hasFocus());
        // Setting the full code text is what starts the login attempt; no submit button is tapped.
        page.codeInputView.codeEditText.setText(wrong);
        // loggingIn falls back to false once the refused request has finished, so the assertions
        // below see its outcome.
        waitFor(() -> !page.loggingIn);
        pause();
        assertFalse(TokenRequest.isLoggedIn());
        assertFalse(page.isFinishing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // The correct code on the same page logs in; isNewUser is true because this phone had no
        // user before.
        page.codeInputView.codeEditText.setText(code);
        waitFor(page::isFinishing);
        assertTrue(TokenRequest.isLoggedIn());
        Intent result = shadowOf(page).getResultIntent();
        assertTrue(result.getBooleanExtra("isNewUser", false));
        // The logged-in user is kept in DataHolder under the key userInfo.
        UserInfo user = DataHolder.INSTANCE.get("userInfo");
        assertEquals(BACKEND.state().userByPhone(phone).userId, user.userId);
    }

    /** Without the agreement ticked no code is asked for. */
    @Test
    public void codeIsNotRequestedBeforeTheAgreementIsTicked() throws Exception {
        LoginByPhoneActivity page = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        page.phoneInput.setText("13900000022");
        pause();
        Finger.tap(page.getCodeButton);
        pause();
        // With the agreement unticked, the tap leaves codeRequesting false and the server never
        // stores a code, so smsCode returns null.
        assertFalse(page.codeRequesting);
        assertEquals(null, BACKEND.smsCode("13900000022"));
    }
}
