/*
 * Shows MainlandSubscribeImportDialog on a bare FragmentActivity with one edited photo and waits
 * for its price text. It then checks the header and price texts, the subscribe button's launch of
 * the paywall and the close button's callback. The confirm and cancel callbacks write into
 * one-element arrays so the lambdas can record them.
 */
package com.renvizo.paywall.mainland.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renvizo.common.bean.PreviewItem;
import com.renvizo.main.SettingsTestSupport;
import com.renvizo.network.TokenRequest;
import com.renvizo.paywall.common.ui.CommonPaywallActivity;
import com.renvizo.paywall.mainland.MainlandAiProPaywallActivity;
import com.renvizo.paywall.mainland.R;
import com.renvizo.preview.utils.SubscriptionDataManager;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import actions.DialogCallbacks;
import router.RouterCore;
import routing.RouteRegistry;

/**
 * The subscribe-import dialog (nothing in the app opens it yet): it names what the user's edits
 * would unlock and the paywall's price; its subscribe button opens the plans page and the dialog
 * stays (the order stays unpaid, so its confirm action never runs); closing runs the cancel action.
 */
@RunWith(RobolectricTestRunner.class)
public class MainlandSubscribeImportDialogTest {
    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() {
        Context context = SettingsTestSupport.reset();
        RouteRegistry.init(context, RouterCore.executor);
        // The three static caches are cleared under the class lock, so the dialog starts with no
        // prices or fetch times left by an earlier test.
        synchronized (SubscriptionDataManager.class) {
            SubscriptionDataManager.priceInfoCache.clear();
            SubscriptionDataManager.priceFetchTimes.clear();
            SubscriptionDataManager.lastPrefetchTimes.clear();
        }
    }

    @Test
    public void subscribeOpensThePlansAndCloseCancels() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreviewItem photo = new PreviewItem();
        File file = new File(host.getFilesDir(), "edited.jpg");
        // The file must exist on disk because the photo's preview and original paths both point at
        // it.
        file.createNewFile();
        photo.previewUrl = file.getPath();
        photo.originalUrl = file.getPath();
        boolean[] confirmed = new boolean[1];
        boolean[] cancelled = new boolean[1];
        MainlandSubscribeImportDialog dialog = new MainlandSubscribeImportDialog();
        dialog.setItems(Collections.singletonList(photo));
        dialog.setOnDialogActionListener(new DialogCallbacks(() -> confirmed[0] = true, () -> cancelled[0] = true));
        dialog.show(host.getSupportFragmentManager(), "subscribe_import");
        // The price text fills in only after the fetch, so the checks wait until it is non-empty.
        SettingsTestSupport.waitFor(() -> dialog.freeUnlockDescText != null
                && dialog.freeUnlockDescText.getText().length() > 0);

        assertEquals("1 张照片用了会员滤镜，开通会员后保存", dialog.previewHeaderText.getText().toString());
        // 12.00 per month is the same price the common paywall shows for its default plan.
        assertEquals("¥12.00/月 ¥18.00", dialog.freeUnlockDescText.getText().toString());

        // The paywall is launched with source subscribe_plans.
        dialog.startTrialButton.performClick();
        Intent paywall = shadowOf(host).getNextStartedActivity();
        assertEquals(MainlandAiProPaywallActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("subscribe_plans", paywall.getStringExtra(CommonPaywallActivity.KEY_SOURCE));
        // The button is disabled right after the click and enabled again after a pause, while the
        // dialog stays added.
        assertFalse(dialog.startTrialButton.isEnabled());
        SettingsTestSupport.pause();
        assertTrue(dialog.startTrialButton.isEnabled());
        assertTrue(dialog.isAdded());

        // The close button is found through the dialog's window. Tapping it runs only the cancel
        // action, and the user stays non-VIP.
        dialog.getDialog().findViewById(R.id.iv_preview_close).performClick();
        SettingsTestSupport.pause();
        assertTrue(cancelled[0]);
        assertFalse(confirmed[0]);
        assertFalse(TokenRequest.isVip());
    }
}
