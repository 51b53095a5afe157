package com.renvizo.preview.fragment;

import static com.renvizo.preview.DataTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;


import com.renvizo.common.global.SPGlobal;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.AllFiltersActivity;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * The skin's filter button opens the filter sheet on the camera screen; it lists the
 * stand-in's themes; picking one downloads it and the camera gets its filter; "all filters" opens
 * AllFiltersActivity; a filter's sample page lists its media and "use now" applies it. The first
 * theme tapped on the sheet reaches the camera; a theme of two sub-filters puts its current one on it.
 * The filter button and the sheet's and sample page's controls are tapped through the window at the
 * size StartApp draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class FilterSheetTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    private ActivityController<PreviewActivity> screen;

    /**
     * The camera screen goes away as the app would leave it, ending its start-up dialog queue; the
     * preference files it cached are dropped, so the next test starts as a fresh install.
     */
    @After
    public void closeScreen() {
        DataTestSupport.closeScreen(screen);
    }

    @Test
    public void pickedFilterReachesTheCameraSamplesApplyAndAllFiltersOpens() throws Exception {
        PreviewActivity activity = openSheet();
        ThemesResourceFragment sheet = (ThemesResourceFragment) activity.getSupportFragmentManager().findFragmentByTag("themes");

        DataTestSupport.tapTheme(sheet, "film_portra");
        await("filter applied", () -> activity.mThemeEntity != null && "film_portra".equals(activity.mThemeEntity.getKey()));
        FilterEffect filter = activity.mEffectGroup.getFilterEffect();
        assertNotNull(filter);
        assertEquals(activity.mThemeEntity.getInstallPath(), filter.getResPath());

        // The stand-in's film_classic has inspiration: picked, its sample button opens its sample
        // page, whose "use now" applies it.
        DataTestSupport.tapTheme(sheet, "film_classic");
        await("film_classic applied", () -> "film_classic".equals(activity.mThemeEntity.getKey()));
        DataTestSupport.resetClickThrottle();
        Finger.tap(sheet.layoutSample);
        FilterSampleDialogFragment dialog = (FilterSampleDialogFragment) sheet.getChildFragmentManager().findFragmentByTag("filter_sample");
        assertNotNull(dialog);
        FilterSampleFragment samples = dialog.sampleFragment;
        await("sample page", () -> samples.binding != null && samples.binding.rv.getAdapter() != null);
        // film_classic combines two sub filters: a page each, both with the theme's samples.
        assertEquals(2, samples.pageInfoList.size());
        assertEquals("Soft light, classic grain", samples.pageInfoList.get(0).inspiration.getDesc());
        DataTestSupport.resetClickThrottle();
        Finger.tap(samples.binding.tvCapture);
        await("sample page closed", () -> sheet.getChildFragmentManager().findFragmentByTag("filter_sample") == null);
        await("sample's filter applied", () -> "film_classic".equals(activity.mThemeEntity.getKey()));

        DataTestSupport.resetClickThrottle();
        Finger.tap(sheet.layoutAll);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllFiltersActivity.class.getName(), next.getComponent().getClassName());
    }

    /** From the launcher, the first theme tapped on the freshly opened sheet goes on the camera. */
    @Test
    public void firstThemeTappedOnTheSheetReachesTheCamera() throws Exception {
        PreviewActivity activity = openSheetFromSplash();
        tapTheme(activity, "film_portra");
        await("filter on the camera", () -> "film_portra".equals(activity.mCameraView.getCameraDisplay().filterName));
        assertEquals("film_portra", activity.mThemeEntity.getKey());
    }

    /** film_classic is made of two sub-filters: picked, the camera renders its current sub-filter. */
    @Test
    public void twoFilterThemePutsItsCurrentSubFilterOnTheCamera() throws Exception {
        PreviewActivity activity = openSheetFromSplash();
        tapTheme(activity, "film_classic");
        await("film_classic applied", () -> "film_classic".equals(activity.mThemeEntity.getKey()));
        ThemeEntity sub = activity.mThemeEntity.getCurrSubFilter();
        FilterEffect filter = activity.mEffectGroup.getFilterEffect();
        assertNotNull(filter);
        assertEquals(sub.getInstallPath(), filter.getResPath());
        assertEquals(sub.getKey(), activity.mCameraView.getCameraDisplay().filterName);
    }

    /** Splash opens the camera screen; its filter button opens the sheet, which lists the stand-in's themes. */
    private PreviewActivity openSheetFromSplash() throws Exception {
        DataTestSupport.resetForCameraScreen();
        screen = DataTestSupport.openFromSplash();
        PreviewActivity activity = screen.get();
        Finger.tap(activity.findViewById(R.id.switchThemeButton));
        ThemesResourceFragment sheet = (ThemesResourceFragment) activity.getSupportFragmentManager().findFragmentByTag("themes");
        await("theme list", () -> !sheet.freeThemes.isEmpty() || !sheet.vipThemes.isEmpty());
        return activity;
    }

    /** Taps the theme's row in the sheet. */
    private static void tapTheme(PreviewActivity activity, String key) {
        DataTestSupport.tapTheme((ThemesResourceFragment) activity.getSupportFragmentManager().findFragmentByTag("themes"), key);
    }

    private PreviewActivity openSheet() throws Exception {
        // A fresh install: no themes or list timestamps from an earlier test, nobody logged in.
        Context context = DataTestSupport.reset();
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = screen.get();
        Finger.tap(activity.findViewById(R.id.switchThemeButton));
        ThemesResourceFragment sheet = (ThemesResourceFragment) activity.getSupportFragmentManager().findFragmentByTag("themes");
        assertNotNull(sheet);
        await("theme list", () -> !sheet.freeThemes.isEmpty() || !sheet.vipThemes.isEmpty());
        return activity;
    }

}
