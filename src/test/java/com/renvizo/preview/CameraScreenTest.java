package com.renvizo.preview;

import static com.renvizo.preview.DataTestSupport.await;
import static com.renvizo.preview.DataTestSupport.deliverFrame;
import static com.renvizo.preview.DataTestSupport.openFromSplash;
import static com.renvizo.preview.DataTestSupport.startPreview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renvizo.camera.controls.Grid;
import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.camera.engine.Camera1;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.List;

/**
 * The camera screen that Splash opens shows the live camera view with the
 * skin's controls; the shutter takes a photo that lands in the app album (Room) with its
 * thumbnail; the switch button reopens the camera; the start-up dialog queue; the top bar's
 * timer (a count-down before the shot) and grid icons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CameraScreenTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = DataTestSupport.resetForCameraScreen();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The count-down the timer sets is kept in the app store, which a fresh install doesn't have. */
    @After
    public void tearDown() {
        SPGlobal.getNameSPUtils().sharedPreferences.edit().remove("key_capture_count").commit();
    }

    @Test
    public void shutterSavesPhotoToTheAppAlbumWithThumbnail() {
        PreviewActivity activity = startPreview(openFromSplash().get());
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        assertTrue(activity.mSkinFragment.isAdded());
        View shutter = activity.mSkinFragment.takePictureBtn;
        assertNotNull(shutter);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        assertNotNull(activity.findViewById(R.id.switchThemeButton));

        deliverFrame(display);
        await("frame rendered", () -> display.frameCount >= 1);
        Finger.tap(shutter);
        deliverFrame(display);
        await("photo in the album", () -> !albumRows().isEmpty());

        MediaEntity saved = albumRows().get(0);
        assertEquals(0, saved.getTakeMode());
        assertTrue(new File(saved.getPath()).length() > 0);
        // The camera gave no JPEG, so the shot is the rendered preview; the album thumbnail shows it.
        assertEquals(1, activity.mMediaList.size());
        assertEquals(saved.getPath(), activity.mMediaList.get(0).getPath());
        assertEquals(View.VISIBLE, activity.thumbnailFragment.requireView().getVisibility());
    }

    @Test
    public void switchButtonReopensTheFrontCamera() {
        PreviewActivity activity = startPreview(openFromSplash().get());
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Finger.tap(activity.findViewById(R.id.ivSwitchCamera2));
        await("front camera", () -> !display.switchingCamera && display.cameraEngine.previewing && !activity.mIsBackCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /**
     * The start-up queue runs on the camera screen; the update step shows the update dialog
     * (the stand-in offers a newer version) and ends the queue for this start; the next start
     * does not show it again (it waits three days).
     */
    @Test
    public void startupQueueShowsTheUpdateDialogOnce() {
        PreviewActivity first = startPreview(openFromSplash().get());
        await("update dialog", () -> first.getSupportFragmentManager().findFragmentByTag("APP_UPDATE") != null);
        View close = first.getSupportFragmentManager().findFragmentByTag("APP_UPDATE").requireView()
                .findViewById(com.renvizo.base.R.id.iv_cancel);
        Finger.tap(close);
        assertNull(first.getSupportFragmentManager().findFragmentByTag("APP_UPDATE"));

        PreviewActivity second = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(second.getSupportFragmentManager().findFragmentByTag("APP_UPDATE"));
    }

    /** The timer icon sets a 3 s count-down; the next shutter tap counts down, then the photo is taken. */
    @Test
    public void timerCountsDownBeforeTheShot() {
        PreviewActivity activity = startPreview(openFromSplash().get());
        BaseCameraDisplay display = activity.mCameraView.getCameraDisplay();
        Finger.tap(activity.findViewById(R.id.ivTimer));
        DialogFragment timer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("countdown");
        RecyclerView counts = timer.requireView().findViewById(com.renvizo.main.R.id.rv);
        // The choices: off, 3, 5 and 10 seconds.
        Finger.tap(counts.findViewHolderForAdapterPosition(1).itemView);
        Finger.tap(timer.requireView().findViewById(com.renvizo.main.R.id.tv_confirm));

        deliverFrame(display);
        await("frame rendered", () -> display.frameCount >= 1);
        // Frames come with the clock, so the count-down takes its seconds.
        ShadowChoreographer.setPaused(true);
        long tapped = SystemClock.uptimeMillis();
        Finger.tap(activity.mSkinFragment.takePictureBtn);
        await("count-down shown", () -> "3".equals(activity.mSkinFragment.countdownView.getText().toString()));
        await("count-down at 2", () -> "2".equals(activity.mSkinFragment.countdownView.getText().toString()));
        deliverFrame(display);
        assertTrue(activity.mMediaList.isEmpty());
        await("photo taken", () -> {
            deliverFrame(display);
            return !activity.mMediaList.isEmpty();
        });
        assertTrue(SystemClock.uptimeMillis() - tapped >= 3000);
    }

    /** The grid icon turns the camera's 3x3 grid on and off. */
    @Test
    public void gridIconTurnsTheGridOnAndOff() {
        PreviewActivity activity = startPreview(openFromSplash().get());
        Finger.tap(activity.findViewById(R.id.ivGrid));
        assertEquals(Grid.DRAW_3X3, activity.mCameraView.gridLinesLayout.getGridMode());
        Finger.tap(activity.findViewById(R.id.ivGrid));
        assertEquals(Grid.OFF, activity.mCameraView.gridLinesLayout.getGridMode());
    }

    /** The app album's rows (Room refuses the main thread). */
    private static List<MediaEntity> albumRows() {
        try {
            return java.util.concurrent.Executors.newSingleThreadExecutor()
                    .submit(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
