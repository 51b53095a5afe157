package com.renvizo.preview;

import static com.renvizo.preview.DataTestSupport.await;
import static com.renvizo.preview.DataTestSupport.deliverFrame;
import static com.renvizo.preview.DataTestSupport.indexOf;
import static com.renvizo.preview.DataTestSupport.startPreview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.fragment.NonMemberPreviewDialogFragment;
import com.renvizo.preview.fragment.ThemesResourceFragment;
import com.renvizo.preview.utils.SubscriptionDataManager;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * On the camera screen a non-VIP user who shoots with a VIP filter gets the non-member
 * preview of the shot (with the free-trial offer of the subscription info the screen's start
 * fetched) instead of an album entry; its "start trial" button opens the VIP page; each such shot
 * gets its preview. The filter button, the shutter, the sheet's rows and the preview's buttons are
 * tapped through the window at the size StartApp draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class NonMemberPreviewTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    private ActivityController<PreviewActivity> screen;

    @After
    public void closeScreen() {
        DataTestSupport.closeScreen(screen);
    }

    @Test
    public void shotWithVipFilterOpensTheNonMemberPreviewNotTheAlbum() throws Exception {
        Context context = DataTestSupport.resetForCameraScreen();
        // A fresh install has fetched no subscription info yet: the camera screen's start fetches it.
        SubscriptionDataManager.lastPrefetchTimes.clear();
        SubscriptionDataManager.priceInfoCache.clear();
        SubscriptionDataManager.priceFetchTimes.clear();

        screen = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = startPreview(screen.get());
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        await("subscription info", () -> SubscriptionDataManager.getCachedPriceInfo(SubscriptionDataManager.getProductId(null)) != null);

        // On the filter sheet a free filter, then the VIP film_cinestill, picked by a user who is not VIP.
        Finger.tap(activity.findViewById(R.id.switchThemeButton));
        ThemesResourceFragment sheet = (ThemesResourceFragment) activity.getSupportFragmentManager().findFragmentByTag("themes");
        await("theme list", () -> !sheet.freeThemes.isEmpty() || !sheet.vipThemes.isEmpty());
        pick(sheet, activity, "film_portra");
        pick(sheet, activity, "film_cinestill");
        assertTrue(activity.mThemeEntity.needVip());

        deliverFrame(display);
        await("frame rendered", () -> display.frameCount >= 1);
        Finger.tap(activity.mSkinFragment.takePictureBtn);
        deliverFrame(display);
        await("non-member preview", () -> activity.getSupportFragmentManager().findFragmentByTag("non_member_preview") != null);
        NonMemberPreviewDialogFragment preview = (NonMemberPreviewDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("non_member_preview");
        await("shot shown", () -> preview.currentMediaEntity != null);
        assertTrue(new File(preview.currentMediaEntity.getPath()).length() > 0);
        assertEquals("film_cinestill", preview.currentMediaEntity.getThemeKey());
        TextView trial = preview.requireView().findViewById(R.id.tv_start_3_day_free_trial);
        assertEquals(context.getString(R.string.start_n_day_free_trial_new, 3), trial.getText().toString());
        // The shot is held back: nothing in the app album, nothing in the screen's thumbnail list.
        assertTrue(albumRows().isEmpty());
        assertTrue(activity.mMediaList.isEmpty());

        Finger.tap(preview.requireView().findViewById(R.id.constStartTrial));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), next.getComponent().getClassName());
    }

    /** After the first shot's preview is closed, a second shot with the VIP filter gets a preview of its own. */
    @Test
    public void secondShotWithVipFilterGetsItsOwnPreview() throws Exception {
        DataTestSupport.resetForCameraScreen();
        screen = DataTestSupport.openFromSplash();
        PreviewActivity activity = startPreview(screen.get());
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Finger.tap(activity.findViewById(R.id.switchThemeButton));
        ThemesResourceFragment sheet = (ThemesResourceFragment) activity.getSupportFragmentManager().findFragmentByTag("themes");
        await("theme list", () -> !sheet.freeThemes.isEmpty() || !sheet.vipThemes.isEmpty());
        pick(sheet, activity, "film_cinestill");
        sheet.dismiss();
        deliverFrame(display);
        await("frame rendered", () -> display.frameCount >= 1);

        String first = shoot(activity, null);
        String second = shoot(activity, first);
        assertTrue(!second.equals(first) && new File(second).length() > 0);
    }

    /** Taps the shutter, waits for the non-member preview of a shot other than {@code previous}, closes it; returns the shot. */
    private static String shoot(PreviewActivity activity, String previous) {
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Finger.tap(activity.mSkinFragment.takePictureBtn);
        deliverFrame(display);
        await("non-member preview", () -> {
            NonMemberPreviewDialogFragment shown = (NonMemberPreviewDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("non_member_preview");
            return shown != null && shown.currentMediaEntity != null && !shown.currentMediaEntity.getPath().equals(previous);
        });
        NonMemberPreviewDialogFragment preview = (NonMemberPreviewDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("non_member_preview");
        String path = preview.currentMediaEntity.getPath();
        Finger.tap(preview.requireView().findViewById(R.id.iv_close));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("non_member_preview") == null);
        return path;
    }

    /**
     * Picks a filter on the sheet. The sheet applies a download it delivers after its first one
     * (the first only sets up its fitting pager), so a pick whose download came first is made again.
     */
    private static void pick(ThemesResourceFragment sheet, PreviewActivity activity, String key) {
        int type = indexOf(sheet.vipThemes, key) >= 0 ? 1 : 0;
        DataTestSupport.tapTheme(sheet, key);
        await(key + " downloaded", () -> (type == 1 ? sheet.mVipThemesAdapter : sheet.mFreeThemesAdapter).getItemState(key).state == 2);
        if (!key.equals(activity.mThemeEntity.getKey())) {
            DataTestSupport.tapTheme(sheet, key);
        }
        await(key + " applied", () -> key.equals(activity.mThemeEntity.getKey()));
    }


    private static List<com.renvizo.preview.db.entity.MediaEntity> albumRows() throws Exception {
        return DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
    }
}
