package com.renvizo.camera;

import static com.renvizo.preview.DataTestSupport.await;
import static com.renvizo.preview.DataTestSupport.deliverFrame;
import static com.renvizo.preview.DataTestSupport.openFromSplash;
import static com.renvizo.preview.DataTestSupport.startPreview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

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
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Capture on the camera side, from the app's start: Splash opens the camera screen; its mode switcher's video
 * mode and the shutter record a video to a file that joins the app album (the stop control ends
 * it); in live mode the shutter records a short clip timed by the shutter's ring, saved as a live
 * entry; the ratio button reopens the camera at the next ratio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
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

    /** The mode switcher's item of a take mode. */
    private static void pickMode(PreviewActivity activity, int type) {
        for (VideoPicSelectedLayout.ChildItem item : activity.mSkinFragment.videoPicLayout.childItems) {
            if (item.type == type) {
                Finger.tap(item.textView != null ? item.textView : item.imageView);
            }
        }
        assertEquals(type, activity.mTakeMode);
    }

    /** The device's H.264 encoder: output is the input. */
    private static void addEncoder() {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in)));
    }

    @Test
    public void videoModeAndShutterRecordAVideoIntoTheAlbum() {
        addEncoder();
        PreviewActivity activity = startPreview(openFromSplash().get());
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Camera photoCamera = ((Camera1) display.cameraEngine).camera;
        pickMode(activity, 1);
        // Video mode takes the video ratio (9:16 by default), which reopens the camera.
        assertEquals(916, PreviewActivity.sCurrVideoRatio);
        await("camera reopened in video mode", () -> ((Camera1) display.cameraEngine).camera != photoCamera
                && display.cameraEngine.previewing && display.cameraReady);

        Finger.tap(activity.mSkinFragment.takePictureBtn);
        await("recording", () -> activity.mIsRecording);
        for (int i = 1; i <= 3; i++) {
            deliverFrame(display);
            int frames = i;
            await("frame encoded", () -> display.recordedFrames >= frames);
        }
        // While recording, the shutter gives way to the stop control, which the user taps; the
        // skin's mode icons and filter button are hidden until the recording ends.
        assertEquals(View.INVISIBLE, activity.mSkinFragment.takePictureBtn.getVisibility());
        assertEquals(View.GONE, activity.mSkinFragment.videoPicLayout.getVisibility());
        assertEquals(View.GONE, activity.mSkinFragment.themeIconView.getVisibility());
        Finger.tap(activity.findViewById(com.renvizo.preview.R.id.ivStopRecord));
        await("video in the album", () -> !albumRows().isEmpty());
        assertEquals(View.VISIBLE, activity.mSkinFragment.takePictureBtn.getVisibility());
        assertEquals(View.VISIBLE, activity.mSkinFragment.themeIconView.getVisibility());
        pickMode(activity, 0);

        MediaEntity saved = albumRows().get(0);
        assertEquals(1, saved.getTakeMode());
        assertTrue(saved.getPath().endsWith(".mp4"));
        assertTrue(new File(saved.getPath()).length() > 0);
    }

    @Test
    public void liveModeShutterSavesAClipTimedByTheRing() {
        addEncoder();
        PreviewActivity activity = startPreview(openFromSplash().get());
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        pickMode(activity, 3);
        await("camera ready", () -> display.cameraEngine.previewing && display.cameraReady);

        // Frames come with the clock, so the ring takes its time.
        ShadowChoreographer.setPaused(true);
        Finger.tap(activity.mSkinFragment.takePictureBtn);
        await("live recording", () -> activity.mIsRecording);
        deliverFrame(display);
        await("frame encoded", () -> display.recordedFrames >= 1);
        assertTrue(activity.mSkinFragment.takePictureBtn.progressAnimator.isRunning());
        // The film skin keeps its mode icons in view during a live clip but takes no taps on them.
        assertFalse(activity.mSkinFragment.videoPicLayout.isEnabled());
        // The ring runs 2.7 s; when it is full the clip ends and joins the album as a live entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        await("live entry in the album", () -> !albumRows().isEmpty());
        MediaEntity saved = albumRows().get(0);
        assertEquals(3, saved.getTakeMode());
        assertTrue(saved.getPath().endsWith(".mp4") && new File(saved.getPath()).length() > 0);
        assertTrue(new File(saved.getFirstFramePath()).length() > 0);
        assertTrue(activity.mSkinFragment.videoPicLayout.isEnabled());
    }

    @Test
    public void ratioButtonReopensTheCameraAtTheNextRatio() {
        PreviewActivity activity = startPreview(openFromSplash().get());
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Camera first = ((Camera1) display.cameraEngine).camera;

        Finger.tap(activity.mRatioIcon);
        assertEquals(916, PreviewActivity.sCurrVideoRatio);
        await("reopened at 9:16", () -> ((Camera1) display.cameraEngine).camera != first
                && display.cameraEngine.previewing && display.cameraReady);
        assertEquals(16f / 9f, display.cameraEngine.displayRatio, 0.001f);
    }
}
