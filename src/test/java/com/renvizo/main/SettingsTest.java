/*
 * Taps the settings screen and the pages it opens through the window, against a class-wide
 * Backend, the way a user comes from the camera screen. The tests cover the save-live switch and
 * its tip, account deletion gated by an agreement tick, logout behind a confirm dialog, the About
 * page's update check, the AI invite banner's placement and reward, and the FAQ list and detail
 * pages. setUp resets storage and login before each test, and pause() spaces taps so the click
 * throttle takes each one.
 */
package com.renvizo.main;

import static com.renvizo.main.SettingsTestSupport.pause;
import static com.renvizo.main.SettingsTestSupport.scrollAndTap;
import static com.renvizo.main.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.renvizo.base.dialog.AppUpdateDialogFragment;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.main.aiinvite.AIInviteAvailability;
import com.renvizo.main.aiinvite.AIInviteEntryView;
import com.renvizo.main.dialog.UnRegisterDialogFragment;
import com.renvizo.network.TokenRequest;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen's rows, tapped through the window, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class SettingsTest {

    /**
     * A class rule, so one server and its users serve every test here; each test logs in with its
     * own phone number.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() {
        SettingsTestSupport.reset();
    }

    /** From the camera screen: switches are kept; account deletion needs the agreement, then the server. */
    @Test
    public void switchesLogoutAndAccountDeletion() throws Exception {
        String phone = "13900000031";
        // Logs in before opening settings, so the logout row is shown as the next check requires.
        SettingsTestSupport.login(BACKEND, phone);
        SettingActivity settings = SettingsTestSupport.openFromCameraScreen();
        assertEquals(View.VISIBLE, settings.logoutLayout.getVisibility());

        pause();
        Switch saveLive = settings.findViewById(R.id.main_save_live);
        scrollAndTap(saveLive);
        // Reading with a default of true means the tap must have written false, not just left the
        // key absent.
        assertFalse(SPGlobal.getNameSPUtils().preferences.getBoolean("enable_save_live", true));
        // Its tips icon shows the tip, which covers the page until a tap closes it.
        View tips = settings.findViewById(R.id.ivSaveLiveTips);
        scrollAndTap(tips);
        assertNotNull(settings.tipsPopup);
        // A second tap on the icon closes the tip, so later taps reach the page beneath it.
        Finger.tap(tips);

        // Deletion: "confirm" does nothing until the agreement is ticked.
        pause();
        scrollAndTap(settings.unregisterLayout);
        // The dialog is added by a fragment transaction; running pending ones lets
        // findFragmentByTag see it.
        settings.getSupportFragmentManager().executePendingTransactions();
        UnRegisterDialogFragment dialog = (UnRegisterDialogFragment)
                settings.getSupportFragmentManager().findFragmentByTag("unresigter");
        assertNotNull(dialog);
        // Uses the fragment's own view when it has one, else the dialog window's decor view, so
        // the lookups below work either way.
        View root = dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
        pause();
        Finger.tap(root.findViewById(R.id.tv_confirm));
        pause();
        // Without the agreement ticked, confirm leaves the account on the server.
        assertNotNull(BACKEND.state().userByPhone(phone));
        Finger.tap(root.findViewById(R.id.ivAgree));
        pause();
        Finger.tap(root.findViewById(R.id.tv_confirm));
        // Deletion logs the app out; waiting for that covers the server call, after which the
        // server no longer knows the phone.
        waitFor(() -> !TokenRequest.isLoggedIn());
        assertNull(BACKEND.state().userByPhone(phone));
        pause();
        assertEquals(View.GONE, settings.logoutLayout.getVisibility());
    }

    /** Logout happens only through the confirm dialog's confirm button. */
    @Test
    public void logoutAsksFirst() throws Exception {
        SettingsTestSupport.login(BACKEND, "13900000032");
        // Built directly rather than from the camera screen, since only the logout row matters
        // here.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        pause();
        scrollAndTap(settings.logoutLayout);
        pause();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so the login must survive.
        Finger.tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(TokenRequest.isLoggedIn());
        pause();
        scrollAndTap(settings.logoutLayout);
        pause();
        Finger.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(TokenRequest.isLoggedIn());
        assertEquals(View.GONE, settings.logoutLayout.getVisibility());
    }

    /** About: the update check asks the stand-in and shows the update dialog for a newer version. */
    @Test
    public void aboutChecksForAnUpdate() throws Exception {
        // Opening by the route also checks that the path leads to SettingActivity.
        SettingActivity settings = SettingsTestSupport.openByRoute("/main/Setting", SettingActivity.class, null);
        pause();
        scrollAndTap(settings.findViewById(R.id.main_rl_about));
        AboutActivity about = SettingsTestSupport.followStarted(settings, AboutActivity.class);
        pause();
        Finger.tap(about.findViewById(R.id.main_rl_checkupdate));
        // updateDialog is set once the check's reply arrives; pending transactions then run so the
        // fragment is found by its tag.
        waitFor(() -> about.updateDialog != null);
        about.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = about.getSupportFragmentManager().findFragmentByTag("appupdate");
        assertTrue(shown instanceof AppUpdateDialogFragment);
        // The dialog must carry the target version the server returned, 99000.
        assertEquals(99000, ((AppUpdateDialogFragment) shown).updateBean.mTargetVersion);
    }

    /** The AI invite banner shows beside the VIP row with the campaign's reward (from the server). */
    @Test
    public void inviteBannerShowsTheRewardBesideTheVipRow() throws Exception {
        // commit() writes synchronously, so the screen reads the agreed flag when it opens.
        SPGlobal.getNameSPUtils().sharedPreferences.edit().putBoolean("user_agree_policy_state", true).commit();
        // The app is in the foreground (ProcessLifecycleOwner does not run under Robolectric).
        AIInviteAvailability.enabled = true;
        try {
            SettingActivity settings = SettingsTestSupport.openFromCameraScreen();
            View vipRow = settings.findViewById(R.id.main_to_vip);
            AIInviteEntryView banner = settings.findViewById(R.id.main_invite_entry);
            String reward = settings.getString(R.string.main_invite_entry_reward, 100);
            // The reward comes from the server, so the test waits until the label shows the
            // formatted string with 100.
            waitFor(() -> reward.contentEquals(banner.label.getText()));
            pause();
            assertTrue(vipRow.isShown());
            assertTrue(banner.isShown());
            // Beside the VIP row means directly beneath it: the banner's top equals the row's
            // bottom.
            assertEquals(vipRow.getBottom(), banner.getTop());
            int[] at = new int[2];
            banner.label.getLocationInWindow(at);
            // The label must have height and its bottom, in window coordinates, must lie within
            // the root view, so it is not cut off.
            assertTrue(banner.label.getHeight() > 0
                    && at[1] + banner.label.getHeight() <= banner.getRootView().getHeight());
        } finally {
            // A static flag, restored so later tests run with the banner off.
            AIInviteAvailability.enabled = false;
        }
    }

    /** FAQ: the list shows the server's groups; the detail page unpacks the FAQ package. */
    @Test
    public void faqPagesShowTheServersContent() throws Exception {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // The list fills after the server's reply, so the test waits for any item first.
        waitFor(() -> faq.faqItems.size() > 0);
        // two groups: title, 2 questions, line, title, 1 question
        assertEquals(6, faq.faqItems.size());

        FaqDetailActivity detail = Robolectric.buildActivity(FaqDetailActivity.class).setup().get();
        // webFragment appears once the FAQ package is fetched and unpacked; its webUrl argument
        // then names a local file.
        waitFor(() -> detail.webFragment != null);
        String url = detail.webFragment.getArguments().getString("webUrl");
        assertTrue(url, url.endsWith("/faq/1/faq_list.html"));
        assertTrue(new java.io.File(url.substring("file://".length())).isFile());
    }
}
