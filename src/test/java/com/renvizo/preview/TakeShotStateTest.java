/*
 * Takes one photo on the camera screen under Robolectric and checks what the take-shot state
 * folder holds afterwards. The JpegCamera shadow replaces Camera.takePicture so that a capture
 * yields a real JPEG. setUp resets the data, the click throttle and the state folder. The test
 * then drives Splash into PreviewActivity, gives the display a surface, feeds preview frames, taps
 * the shutter and waits for the album row and info.json. It compares info.json's destination path,
 * output size and camera id with the saved photo, and checks that the output and source files are
 * not empty.
 */
package com.renvizo.preview;

import static com.renvizo.preview.DataTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;

import com.renvizo.action.SplashActivity;
import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.camera.engine.Camera1;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.utils.TakeShotStateHelper;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The take-shot state of the camera screen: a photo taken with the shutter (a full capture, which
 * the picture filter finishes) leaves its source picture, the saved output and what it was taken
 * with (info.json) in the state folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TakeShotStateTest.JpegCamera.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class TakeShotStateTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /** The colour of the camera's pictures. */
    public static final int SHOT_COLOR = 0xFF6688AA;

    /** A camera whose pictures are JPEGs (Robolectric's gives none, which the screen answers with a snapshot). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera this shadow is attached to, passed back to the jpeg callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Each call builds a 640x480 picture and compresses it at JPEG quality 90. Only the
            // jpeg callback is invoked, synchronously, and the shutter and raw callbacks are left
            // unused.
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(SHOT_COLOR);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Before
    public void setUp() throws Exception {
        Context context = DataTestSupport.resetForCameraScreen();
        DataTestSupport.resetClickThrottle();
        // Clearing the state folder first means info.json can only exist after this test's shot.
        TakeShotStateHelper.INSTANCE.clearTakeShotState();
    }

    /**
     * Any failure becomes an AssertionError, so the helper can be called from an await condition
     * without a throws clause.
     */
    private static List<MediaEntity> albumRows() {
        try {
            return DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void shutterLeavesTheShotsStateBehind() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        // giveSurface hands the display a surface before the wait for the camera starts.
        BaseCameraDisplay display = DataTestSupport.giveSurface(activity);
        await("camera preview", () -> display.cameraEngine != null && display.cameraEngine.previewing && display.cameraReady);
        Camera1 engine = (Camera1) display.cameraEngine;
        // The frame buffer is sized width times height times 3 / 2, the YUV 4:2:0 size; a 640x480
        // preview gives 460,800 bytes.
        shadowOf(engine.camera).invokePreviewCallback(new byte[engine.previewWidth * engine.previewHeight * 3 / 2]);
        // The shutter is tapped only after at least one frame has been rendered.
        await("frame rendered", () -> display.frameCount >= 1);

        Finger.tap(activity.mSkinFragment.takePictureBtn);
        shadowOf(engine.camera).invokePreviewCallback(new byte[engine.previewWidth * engine.previewHeight * 3 / 2]);
        File stateDir = TakeShotStateHelper.INSTANCE.getTakeShotStateDirectory();
        File info = new File(stateDir, "info.json");
        // The album row and info.json may be written at different moments, so the wait requires
        // both.
        await("photo in the album and its state", () -> !albumRows().isEmpty() && info.exists());

        // The first album row is taken as the saved photo.
        MediaEntity saved = albumRows().get(0);
        JSONObject state = new JSONObject(new String(Files.readAllBytes(info.toPath()), "UTF-8"));
        JSONObject handler = state.getJSONObject("handlerInfo");
        // handlerInfo's dstPath must be that row's path.
        assertEquals(saved.getPath(), handler.getString("dstPath"));
        // The output is a copy of the saved photo; its size is the size the filter saved.
        File output = new File(stateDir, "output.jpg");
        assertTrue(Files.readAllBytes(output.toPath()).length > 0);
        assertEquals(new File(saved.getPath()).length(), output.length());
        Bitmap savedBitmap = BitmapFactory.decodeFile(saved.getPath());
        JSONObject image = state.getJSONObject("image");
        // The recorded output dimensions must match those decoded from the saved file.
        assertEquals(savedBitmap.getWidth(), image.getInt("outBitmapWidth"));
        assertEquals(savedBitmap.getHeight(), image.getInt("outBitmapHeight"));
        assertEquals(0, state.getJSONObject("camera").getInt("cameraId"));
        // source.jpg, the picture the capture started from, must not be empty.
        assertTrue(new File(stateDir, "source.jpg").length() > 0);
    }
}
