/*
 * Drives the camera screen through two starts against the test backend. On the first start the
 * update offer is cancelled through its close icon. On the second start the test waits until a
 * guide overlay is the content root's top child, checks that it targets the AI photo control, and
 * taps that control. Each test begins from the camera-screen reset and ends by clearing the dialog
 * queue, the guide's key and the preview store, so nothing recorded here reaches the next test.
 */
package com.renvizo.preview.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.widget.CustomGuideHelper;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.utils.SequentialDialogManager;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The camera screen's start-up queue: once the update offer has had its start, the next start shows
 * the AI filter guide around the camera screen's AI control (AIFilterGuideTask); the user taps the
 * control and the guide closes, recorded as shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AIFilterGuideTest {
    /**
     * A static class rule wraps the whole class, so every test in it talks to the same backend
     * instance.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() throws Exception {
        DataTestSupport.resetForCameraScreen();
    }

    /** The guide's record and the camera screen's store are what a fresh install doesn't have. */
    @After
    public void tearDown() {
        // Clears the dialog queue first, so dialogs queued by this test's activities do not carry
        // over into the next test.
        SequentialDialogManager.Companion.clearAllResources();
        // Only the guide's key is removed, so other global entries are kept. commit writes
        // synchronously, so the key is gone before the next test reads.
        SPGlobal.getNameSPUtils().sharedPreferences.edit().remove("ai_filter_guide_v2").commit();
        SpUtils.getInstance("preview").sharedPreferences.edit().clear().commit();
    }

    /**
     * Opens the camera screen through the splash path, then advances the main looper two seconds
     * of fake time so that start-up work delayed within that window has run before the caller
     * looks.
     */
    private static PreviewActivity start() {
        ActivityController<PreviewActivity> screen = DataTestSupport.openFromSplash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen.get();
    }

    @Test
    public void theSecondStartGuidesToTheAIControlAndATapOnItClosesTheGuide() throws Exception {
        PreviewActivity first = start();
        FragmentManager fm = first.getSupportFragmentManager();
        // The update offer is found by its fragment tag. Finishing the first activity after
        // cancelling the offer lets the next start() open a fresh screen.
        DataTestSupport.await(() -> fm.findFragmentByTag("APP_UPDATE") != null);
        Finger.tap(fm.findFragmentByTag("APP_UPDATE").requireView().findViewById(com.renvizo.base.R.id.iv_cancel));
        first.finish();

        PreviewActivity second = start();
        ViewGroup content = second.findViewById(android.R.id.content);
        // A view added last to the content root is drawn on top, so the wait checks only the last
        // child until it becomes the overlay.
        DataTestSupport.await(() -> content.getChildAt(content.getChildCount() - 1) instanceof CustomGuideHelper.GuideOverlayView);
        CustomGuideHelper.GuideOverlayView guide =
                (CustomGuideHelper.GuideOverlayView) content.getChildAt(content.getChildCount() - 1);
        // assertSame checks identity: the overlay must target this activity's own hdPhotoView
        // instance.
        assertSame(second.hdPhotoView, guide.targetView);

        Finger.tap(second.hdPhotoView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of looper time, the overlay must be detached and the key stored as
        // true. With a default of false, a missing key fails.
        assertFalse(guide.isAttachedToWindow());
        assertTrue(SPGlobal.getNameSPUtils().sharedPreferences.getBoolean("ai_filter_guide_v2", false));
    }
}
