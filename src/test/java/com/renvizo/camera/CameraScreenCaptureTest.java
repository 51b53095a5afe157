package com.renvizo.camera;

import static com.renvizo.preview.DataTestSupport.await;
import static com.renvizo.preview.DataTestSupport.deliverFrame;
import static com.renvizo.preview.DataTestSupport.openFromSplash;
import static com.renvizo.preview.DataTestSupport.startPreview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;

import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.camera.engine.Camera1;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.widget.VideoPicSelectedLayout;
import com.renvizo.testsupport.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.List;

/**
 * J2 (camera side) from the app's start: Splash opens the camera screen; its mode switcher's video
 * mode and the shutter record a video to a file that joins the app album; the ratio button
 * reopens the camera at the next ratio.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenCaptureTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() throws Exception {
        Context context = DataTestSupport.resetForCameraScreen(Manifest.permission.RECORD_AUDIO);
        DataTestSupport.resetClickThrottle();
    }

    /**
     * The screen's ratio is a static and its "preview" store is one SpUtils for the process: put
     * back what a fresh install has, so the tests that follow open in photo mode at 3:4.
     */
    @After
    public void tearDown() {
        PreviewActivity.sCurrVideoRatio = 34;
        SpUtils.getInstance("preview").preferences.edit().clear().commit();
        SPGlobal.getNameSPUtils().preferences.edit().remove("takeMode").commit();
    }

    private static List<MediaEntity> albumRows() {
        try {
            return DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void videoModeAndShutterRecordAVideoIntoTheAlbum() {
        // The device's H.264 encoder: output is the input.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in)));
        PreviewActivity activity = startPreview(openFromSplash().get());
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Camera photoCamera = ((Camera1) display.cameraEngine).camera;
        VideoPicSelectedLayout modes = activity.mSkinFragment.videoPicLayout;
        for (VideoPicSelectedLayout.ChildItem item : modes.childItems) {
            if (item.type == 1) {
                (item.textView != null ? item.textView : item.imageView).performClick();
            }
        }
        assertEquals(1, activity.mTakeMode);
        // Video mode takes the video ratio (9:16 by default), which reopens the camera.
        assertEquals(916, PreviewActivity.sCurrVideoRatio);
        await("camera reopened in video mode", () -> ((Camera1) display.cameraEngine).camera != photoCamera
                && display.cameraEngine.previewing && display.cameraReady);

        activity.mSkinFragment.takePictureBtn.performClick();
        await("recording", () -> activity.mIsRecording);
        for (int i = 1; i <= 3; i++) {
            deliverFrame(display);
            int frames = i;
            await("frame encoded", () -> display.recordedFrames >= frames);
        }
        activity.findViewById(com.renvizo.preview.R.id.ivStopRecord).performClick();
        await("video in the album", () -> !albumRows().isEmpty());

        MediaEntity saved = albumRows().get(0);
        assertEquals(1, saved.getTakeMode());
        assertTrue(saved.getPath().endsWith(".mp4"));
        assertTrue(new File(saved.getPath()).length() > 0);
    }

    @Test
    public void ratioButtonReopensTheCameraAtTheNextRatio() {
        PreviewActivity activity = startPreview(openFromSplash().get());
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Camera first = ((Camera1) display.cameraEngine).camera;

        activity.mRatioIcon.performClick();
        assertEquals(916, PreviewActivity.sCurrVideoRatio);
        await("reopened at 9:16", () -> ((Camera1) display.cameraEngine).camera != first
                && display.cameraEngine.previewing && display.cameraReady);
        assertEquals(16f / 9f, display.cameraEngine.displayRatio, 0.001f);
    }
}
