package com.renvizo.main;

import static com.renvizo.main.SettingsTestSupport.pause;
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
import com.renvizo.main.dialog.UnRegisterDialogFragment;
import com.renvizo.network.TokenRequest;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: the settings screen's rows, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {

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
        SettingsTestSupport.login(BACKEND, phone);
        SettingActivity settings = SettingsTestSupport.openFromCameraScreen();
        assertEquals(View.VISIBLE, settings.logoutLayout.getVisibility());

        Switch saveLive = settings.findViewById(R.id.main_save_live);
        saveLive.performClick();
        assertFalse(SPGlobal.getNameSPUtils().preferences.getBoolean("enable_save_live", true));

        // Deletion: "confirm" does nothing until the agreement is ticked.
        pause();
        settings.unregisterLayout.performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        UnRegisterDialogFragment dialog = (UnRegisterDialogFragment)
                settings.getSupportFragmentManager().findFragmentByTag("unresigter");
        assertNotNull(dialog);
        View root = dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
        pause();
        root.findViewById(R.id.tv_confirm).performClick();
        pause();
        assertNotNull(BACKEND.state().userByPhone(phone));
        root.findViewById(R.id.ivAgree).performClick();
        pause();
        root.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> !TokenRequest.isLoggedIn());
        assertNull(BACKEND.state().userByPhone(phone));
        pause();
        assertEquals(View.GONE, settings.logoutLayout.getVisibility());
    }

    /** Logout happens only through the confirm dialog's confirm button. */
    @Test
    public void logoutAsksFirst() throws Exception {
        SettingsTestSupport.login(BACKEND, "13900000032");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        pause();
        settings.logoutLayout.performClick();
        pause();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TokenRequest.isLoggedIn());
        pause();
        settings.logoutLayout.performClick();
        pause();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(TokenRequest.isLoggedIn());
        assertEquals(View.GONE, settings.logoutLayout.getVisibility());
    }

    /** About: the update check asks the stand-in and shows the update dialog for a newer version. */
    @Test
    public void aboutChecksForAnUpdate() throws Exception {
        SettingActivity settings = SettingsTestSupport.openByRoute("/main/Setting", SettingActivity.class, null);
        pause();
        settings.findViewById(R.id.main_rl_about).performClick();
        AboutActivity about = SettingsTestSupport.followStarted(settings, AboutActivity.class);
        pause();
        about.findViewById(R.id.main_rl_checkupdate).performClick();
        waitFor(() -> about.updateDialog != null);
        about.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = about.getSupportFragmentManager().findFragmentByTag("appupdate");
        assertTrue(shown instanceof AppUpdateDialogFragment);
        assertEquals(99000, ((AppUpdateDialogFragment) shown).updateBean.mTargetVersion);
    }

    /** FAQ: the list shows the server's groups; the detail page unpacks the FAQ package. */
    @Test
    public void faqPagesShowTheServersContent() throws Exception {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        waitFor(() -> faq.faqItems.size() > 0);
        // two groups: title, 2 questions, line, title, 1 question
        assertEquals(6, faq.faqItems.size());

        FaqDetailActivity detail = Robolectric.buildActivity(FaqDetailActivity.class).setup().get();
        waitFor(() -> detail.webFragment != null);
        String url = detail.webFragment.getArguments().getString("webUrl");
        assertTrue(url, url.endsWith("/faq/1/faq_list.html"));
        assertTrue(new java.io.File(url.substring("file://".length())).isFile());
    }
}
