/*
 * Drives the app from the splash screen into the camera screen under Robolectric and checks the
 * membership banner hosted by the import picker and by the album tab. The helper opens the import
 * dialog and waits until its pick fragment has built its banner controller and resumed. Each test
 * then reads the controller's view, subtitle and flags, taps the banner, and inspects the started
 * intent for the paywall class and its source extra. setUp resets preferences, grants camera and
 * media permissions, registers one back camera and empties the subscription price caches before
 * anything starts; tearDown wipes the "preview" store afterwards.
 */
package com.renvizo.preview.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.action.SplashActivity;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.main.SettingsTestSupport;
import com.renvizo.network.TokenRequest;
import com.renvizo.paywall.common.ui.CommonPaywallActivity;
import com.renvizo.paywall.mainland.MainlandAiProPaywallActivity;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.LargeImageActivity;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.fragment.AppAlumFragment;
import com.renvizo.preview.fragment.MaterialPickDialogFragment;
import com.renvizo.preview.fragment.MaterialPickFragment;
import com.renvizo.preview.utils.SubscriptionDataManager;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/**
 * The membership banner of the import picker, reached from the camera screen's import entry: an
 * accountless user sees the plans' banner with the paywall's price line, and its tap opens the
 * VIP purchase service's paywall; a signed-in user whose stored membership the server no longer
 * confirms gets it once the refresh says so. The album tab of the page the camera thumbnail opens
 * carries the same banner (its album-list placement).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembershipBannerTest {
    /**
     * A non-static rule, so JUnit builds a fresh Backend for each test method; the second test
     * logs into it.
     */
    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() {
        // Runs first so that the preference writes below land on top of whatever state the reset
        // leaves.
        Context context = SettingsTestSupport.reset();
        // Written before any activity exists, because each test builds the splash screen right
        // after setUp.
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        // commit() writes synchronously, so the engine type is stored before the camera screen
        // reads its preferences.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("key_camera_engine_type", 1).commit();
        // Granted on the shadow application, so the camera and album screens find these
        // permissions already held.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Registers one back-facing camera with id 0; without it the shadow reports no camera to
        // the Camera API.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Holding the class lock while clearing means code synchronizing on the same class never
        // sees the three maps half emptied, and no price or timestamp from an earlier test stays
        // in them.
        synchronized (SubscriptionDataManager.class) {
            SubscriptionDataManager.priceInfoCache.clear();
            SubscriptionDataManager.priceFetchTimes.clear();
            SubscriptionDataManager.lastPrefetchTimes.clear();
        }
    }

    /** The camera screen's start-up queue (update dialog, guides) keeps what it showed in the "preview" store. */
    @After
    public void tearDown() {
        // commit() clears synchronously, so the next test's setUp starts with an empty store.
        SpUtils.getInstance("preview").sharedPreferences.edit().clear().commit();
    }

    /**
     * The one-element array is an out-parameter that hands the camera activity back to the caller
     * beside the returned fragment.
     */
    private static MaterialPickFragment openPickerFromCameraScreen(PreviewActivity[] camera) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the splash screen's intent queued so the next line can take it.
        SettingsTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The camera screen is built from the splash screen's own intent, so it gets whatever
        // extras the splash screen put on it.
        camera[0] = Robolectric.buildActivity(PreviewActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Finger.tap(camera[0].findViewById(R.id.ivGoImport));
        SettingsTestSupport.waitFor(() -> {
            MaterialPickDialogFragment dialog = (MaterialPickDialogFragment)
                    camera[0].getSupportFragmentManager().findFragmentByTag("import");
            // All four conditions are needed: the caller reads memberBanner at once, so returning
            // before the controller exists or the fragment resumes would hand it null or a banner
            // that has not run.
            return dialog != null && dialog.pickFragment != null && dialog.pickFragment.memberBanner != null
                    && dialog.pickFragment.isResumed();
        });
        // Looked up again because the wait's lambda yields only a boolean, not the fragment.
        return ((MaterialPickDialogFragment) camera[0].getSupportFragmentManager().findFragmentByTag("import")).pickFragment;
    }

    @Test
    public void pickerBannerShowsThePlansAndItsTapOpensThePaywall() throws InterruptedException {
        PreviewActivity[] camera = new PreviewActivity[1];
        MaterialPickFragment picker = openPickerFromCameraScreen(camera);
        MembershipBannerController banner = picker.memberBanner;

        // Both are awaited, since the assertion below reads subtitleText, which stays null until
        // it is set.
        SettingsTestSupport.waitFor(() -> banner.bannerView.getVisibility() == View.VISIBLE
                && banner.subtitleText != null);
        assertEquals("连续包月", ((TextView) banner.bannerView.findViewById(R.id.memberBannerTitle)).getText().toString());
        // The paywall's first plan with its struck-out price; the sentence's full stop is dropped.
        assertEquals("¥12.00/月 ¥18.00", banner.subtitleText.toString());
        // Confirms the test ran with no membership, which is the case the banner is shown for.
        assertFalse(TokenRequest.isVip());

        Finger.tap(banner.bannerView);
        // The picker is a dialog fragment inside the camera activity, so its startActivity call is
        // recorded on that activity's shadow.
        Intent paywall = shadowOf(camera[0]).getNextStartedActivity();
        assertNotNull(paywall);
        assertEquals(MainlandAiProPaywallActivity.class.getName(), paywall.getComponent().getClassName());
        // The source extra tells the placements apart; the album tab's banner sends
        // "album_list_banner" instead.
        assertEquals("import_picker_banner", paywall.getStringExtra(CommonPaywallActivity.KEY_SOURCE));
    }

    @Test
    public void signedInUserSeesTheBannerOnlyOnceTheServerDeniesTheStoredMembership() throws InterruptedException {
        SettingsTestSupport.login(backend, "13900000031");
        // blockingFirst blocks until the user info call emits, so the account's state is known
        // before the camera screen opens.
        TokenRequest.getUserInfo().blockingFirst();
        PreviewActivity[] camera = new PreviewActivity[1];
        MaterialPickFragment picker = openPickerFromCameraScreen(camera);
        MembershipBannerController banner = picker.memberBanner;
        // A signed-in member of no plan: the banner is not for them.
        SettingsTestSupport.pause();
        assertEquals(View.GONE, banner.bannerView.getVisibility());
        // hasData false shows the controller decided against the banner, rather than merely not
        // having loaded yet.
        assertFalse(banner.hasData);

        // The stored state says VIP (left from an earlier membership); the server's user info says not.
        SPGlobal.getNameSPUtils().putInt(TokenRequest.KEY_LEVEL, 1);
        // reset and onResume rerun the controller's check by hand, starting from the stored level
        // just written.
        banner.reset();
        banner.onResume();
        SettingsTestSupport.waitFor(() -> banner.bannerView.getVisibility() == View.VISIBLE);
        // Both flags must agree: the controller treats the user as free, and the stored VIP level
        // no longer counts.
        assertTrue(banner.freeUser);
        assertFalse(TokenRequest.isVip());
    }

    @Test
    public void albumTabBannerFromTheCameraThumbnailOpensThePaywall() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File shot = new File(context.getFilesDir(), "shot.jpg");
        // An existing, empty file backs the media record's path.
        shot.createNewFile();
        DataTestSupport.onDb(() -> {
            // Emptying every table first leaves this record as the album's sole entry.
            ResourceDataBase.DatabaseHolder.instance.clearAllTables();
            MediaEntity entity = new MediaEntity();
            entity.setPath(shot.getPath());
            entity.setCaptureTime(1000L);
            return ResourceDataBase.DatabaseHolder.instance.getFitDao().insert(entity);
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SettingsTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        PreviewActivity camera = Robolectric.buildActivity(PreviewActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The thumbnail tap below needs the camera screen to have loaded the inserted record into
        // its media list.
        SettingsTestSupport.waitFor(() -> !camera.mMediaList.isEmpty());

        Finger.tap(camera.thumbnailFragment.requireView());
        // The album page is built from the intent the thumbnail tap started, so it receives that
        // intent's extras.
        LargeImageActivity album = Robolectric.buildActivity(LargeImageActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        // The guide is tapped away before the tab tap, so the tap reaches the tab.
        DataTestSupport.tapThroughGuide(album);
        Finger.tap(album.controlFragment.binding.tvAlbumTab);
        // Running the main looper executes the pending fragment transaction, so the tag lookup
        // below finds the album tab.
        shadowOf(Looper.getMainLooper()).idle();
        AppAlumFragment albumTab = (AppAlumFragment) album.controlFragment.getChildFragmentManager().findFragmentByTag("album_tag");
        MembershipBannerController banner = albumTab.memberBanner;
        SettingsTestSupport.waitFor(() -> banner.bannerView.getVisibility() == View.VISIBLE);

        Finger.tap(banner.bannerView);
        // Here the start is recorded on the album activity's shadow, since the tab fragment lives
        // in that activity.
        Intent paywall = shadowOf(album).getNextStartedActivity();
        assertEquals(MainlandAiProPaywallActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("album_list_banner", paywall.getStringExtra(CommonPaywallActivity.KEY_SOURCE));
    }
}
