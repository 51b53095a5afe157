/*
 * Drives the camera screen end to end under Robolectric with native graphics. It resets app state,
 * opens the screen from splash and waits for the preview. It picks a theme and then the
 * colour-walk border through the sheet's adapter listeners, feeds preview frames through the
 * shadowed Camera1 and taps the shutter. It then reads the album row on the database thread and
 * samples pixels of the saved file. The screen controller field is shared with the teardown, which
 * must run even when the test fails early.
 */
package com.renvizo.preview;

import static com.renvizo.preview.DataTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.camera.engine.Camera1;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.fragment.ThemesResourceFragment;
import com.renvizo.preview.utils.ColorwalkHelper;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Borders on a camera shot: a colour-walk border picked on the camera screen's filter sheet is drawn on
 * the shot in the shot's own colours and saved with the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TakeShotStateTest.JpegCamera.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class CameraShotBorderTest {
    @Rule
    public final Backend backend = new Backend();

    private ActivityController<PreviewActivity> screen;

    @After
    public void closeScreen() {
        // The screen is still null if the test fails before the splash opens it, and the helper
        // skips the lifecycle calls in that case.
        DataTestSupport.closeScreen(screen);
    }

    @Test
    public void aColourWalkBorderPickedOnTheCameraIsSavedWithTheShotInItsColours() throws Exception {
        DataTestSupport.resetForCameraScreen();
        screen = DataTestSupport.openFromSplash();
        PreviewActivity activity = DataTestSupport.startPreview(screen.get());

        Finger.tap(activity.findViewById(R.id.switchThemeButton));
        // Idling lets the sheet's fragment transaction commit, so the lookup by tag finds it.
        shadowOf(Looper.getMainLooper()).idle();
        ThemesResourceFragment sheet = (ThemesResourceFragment) activity.getSupportFragmentManager().findFragmentByTag("themes");
        // The wait checks both lists because the theme pick looks for the key in the free list
        // first, then the VIP list.
        await("theme list", () -> !sheet.freeThemes.isEmpty() || !sheet.vipThemes.isEmpty());
        DataTestSupport.pickTheme(sheet, "film_portra");
        await("theme's border laid", () -> activity.mSkinFragment.borderManager.getInnerView() != null);
        // The border type's tab, then the colour-walk border in its list
        FitTypeEntity borderType = sheet.currBord.mFitTypeEntityList.get(0);
        sheet.fitTypeAdapter.clickDataListener.onItemClick(0, borderType);
        List<BorderEntity> borders = sheet.fitListAdapter.borders;
        int position = 0;
        // If the key is missing, the scan runs past the end and fails with an index error.
        while (!"border_colorwalk".equals(borders.get(position).getKey())) {
            position++;
        }
        sheet.fitListAdapter.clickDataListener.onItemClick(position, borders.get(position));
        await("colour-walk border in use", () -> "border_colorwalk".equals(activity.mSkinFragment.borderManager.fittingConfig.getResKey()));

        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Camera1 engine = (Camera1) display.cameraEngine;
        // An NV21 buffer is the luma plane plus half as many chroma bytes; a 640x480 preview would
        // give 460800 bytes.
        shadowOf(engine.camera).invokePreviewCallback(new byte[engine.previewWidth * engine.previewHeight * 3 / 2]);
        await("frame rendered", () -> display.frameCount >= 1);
        Finger.tap(activity.mSkinFragment.takePictureBtn);
        // A second frame is delivered after the tap, before the test waits for the album row.
        shadowOf(engine.camera).invokePreviewCallback(new byte[engine.previewWidth * engine.previewHeight * 3 / 2]);
        await("photo in the album", () -> !albumRows().isEmpty());

        Bitmap saved = BitmapFactory.decodeFile(albumRows().get(0).getPath());
        // The shot (640x480 turned upright, 3:4) fills the border's content frame (0.9 x 0.75 of the picture)
        assertEquals(Math.round(480 / 0.9f), saved.getWidth());
        // 480 / 0.9 = 533.3 rounds to 533 px wide; 640 / 0.75 = 853.3 rounds to 853 px tall.
        assertEquals(Math.round(640 / 0.75f), saved.getHeight());
        // The pixel two rows down at the centre column falls in the top margin, outside the
        // content frame.
        assertClose(Color.WHITE, saved.getPixel(saved.getWidth() / 2, 2));
        // The colour card below the shot (beside its sign and date) has the colour the shot's palette gives
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(TakeShotStateTest.SHOT_COLOR);
        // The expected colour comes from ColorwalkHelper's palette of a uniform bitmap in the shot
        // colour, so no card colour is written into the test.
        int card = Color.parseColor(ColorwalkHelper.calculatePaletteForHeightOverWidth(shot, 2f / 3f).getBackgroundColor());
        // With the 533x853 picture this samples x = 517 and y = round(853 × 0.952) = 812.
        assertClose(card, saved.getPixel(saved.getWidth() * 97 / 100, Math.round(saved.getHeight() * (0.8f + 0.2f * 0.76f))));
        // Its sign is the pre-capture one
        assertEquals(activity.getString(R.string.preview_colorwalk_pre_capture_sign_text),
                ColorwalkHelper.getExistingAiCopywritingText(activity.getOutBorderEntry().getValue()));
    }

    private static void assertClose(int expected, int actual) {
        // Alpha is ignored. For example, being off by 8 in every channel sums to 24 and fails the
        // check.
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("#%06X is not near #%06X", actual & 0xFFFFFF, expected & 0xFFFFFF), distance < 24);
    }

    private static List<MediaEntity> albumRows() {
        try {
            // Checked exceptions are rethrown as AssertionError so the method can be called inside
            // await's BooleanSupplier, which cannot throw them.
            return DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

}
