/*
 * Exercises DarkRoomViewModel directly, with no activity. A 64x48 JPEG is loaded from its path and
 * entrance "1" is initialized. The test idles until the filter is ready, then checks the gameplay
 * list and current id. Applying the filter runs until the processing state reaches SUCCESS or
 * ERROR, so a failure ends the wait early.
 */
package com.renvizo.preview.darkroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.renvizo.preview.ai.AiTestSupport;
import com.renvizo.testsupport.Backend;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The dark room loads the entrance's gameplays from the stand-in, downloads the first look and
 * applies it to the photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DarkRoomViewModelTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Test
    public void theFirstLookIsDownloadedAndAppliedToThePhoto() throws Exception {
        Application app = (Application) AiTestSupport.reset();
        AiTestSupport.login(BACKEND, "13900001701");
        File photo = new File(app.getCacheDir(), "room.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DarkRoomViewModel model = new DarkRoomViewModel();
        model.loadImageFromPath(photo.getPath());
        model.initializeWithEntrance("1");
        // Waits up to 20000 ms for the filter's download and set-up.
        AiTestSupport.idleUntil(model::isFilterReady, 20000);
        assertFalse(model.getGameplayList().getValue().isEmpty());
        assertNotNull(model.getCurrentGameplayId());

        model.applyFilterToCurrentImage();
        // ERROR is also awaited so a failure stops the wait at once instead of running out the
        // limit.
        AiTestSupport.idleUntil(() -> model.getProcessingState().getValue() == ProcessingState.SUCCESS
                || model.getProcessingState().getValue() == ProcessingState.ERROR, 20000);
        // The error message is the assertion's message, so a failed run shows why processing
        // stopped.
        assertEquals(model.getErrorMessage().getValue(), ProcessingState.SUCCESS, model.getProcessingState().getValue());
        // The filtered bitmap keeps the source's 64px width.
        assertEquals(64, model.getFilteredBitmap().getValue().getWidth());
        assertTrue(model.isProcessingMode());
    }
}
