/*
 * Robolectric test that opens the camera screen against a Backend rule, picks the film_portra
 * theme through the themes sheet, and checks that the skin's border manager lays a border view
 * inside the video container with fitting key border_white. The @After hands the activity
 * controller to DataTestSupport.closeScreen so the screen is torn down after each test.
 */
package com.renvizo.preview;

import static com.renvizo.preview.DataTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.renvizo.preview.fragment.ThemesResourceFragment;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;


/**
 * Borders on the camera screen: a theme picked in the filter sheet brings its default fittings, and the
 * skin lays the border (the stand-in's border_white, a layout border) over the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CameraBorderTest {
    @Rule
    public final Backend backend = new Backend();

    private ActivityController<PreviewActivity> screen;

    @After
    public void closeScreen() {
        DataTestSupport.closeScreen(screen);
    }

    @Test
    public void aThemesDefaultBorderIsLaidOverThePreview() throws Exception {
        DataTestSupport.resetForCameraScreen();
        screen = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = screen.get();
        Finger.tap(activity.findViewById(R.id.switchThemeButton));
        // Idles the main looper so the sheet opened by the tap is attached and can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        ThemesResourceFragment sheet = (ThemesResourceFragment) activity.getSupportFragmentManager().findFragmentByTag("themes");
        // Waits until either of the sheet's theme lists has content before picking a theme.
        await("theme list", () -> !sheet.freeThemes.isEmpty() || !sheet.vipThemes.isEmpty());
        DataTestSupport.pickTheme(sheet, "film_portra");

        // The border arrives some time after the pick, so the test waits until the inner view
        // exists.
        await("border laid", () -> activity.mSkinFragment.borderManager.getInnerView() != null);
        ViewGroup laid = (ViewGroup) activity.mSkinFragment.borderManager.getInnerView();
        // The border must sit inside the skin's video container, must come from the border_white
        // fitting, and its first child must hold at least one view.
        assertEquals(activity.mSkinFragment.videoContainer, laid.getParent());
        assertEquals("border_white", activity.mSkinFragment.borderManager.fittingConfig.getResKey());
        assertTrue(((ViewGroup) laid.getChildAt(0)).getChildCount() > 0);
    }

}
