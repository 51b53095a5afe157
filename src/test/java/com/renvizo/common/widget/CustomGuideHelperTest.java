/*
 * Robolectric tests of CustomGuideHelper's overlay. The overlay is added to the activity's content
 * view over a target view, and shown guide keys are remembered in the name preferences. A tap
 * inside the highlight runs the show, inside-click and hide actions in that order and detaches the
 * overlay. A second test shows that resetGuide stops a pending delayed hide from closing the guide
 * shown after it. setUp clears the preferences and lays out a 100×60 target in a fresh activity,
 * so each test starts with no remembered keys.
 */
package com.renvizo.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The guide overlay of CustomGuideHelper is shown once per key and closed by a tap on its highlight. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomGuideHelperTest {

    private Activity activity;
    private View target;

    @Before
    public void setUp() {
        AppUtils.appContext = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        // Keys remembered by earlier tests would otherwise make canShowGuide refuse.
        SPGlobal.getNameSPUtils().sharedPreferences.edit().clear().commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        target = new View(activity);
        root.addView(target, new FrameLayout.LayoutParams(100, 60));
        activity.setContentView(root);
        // Idling runs the layout pass, so the target has its size and position before a guide
        // reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The down and up events share one point and are 50 ms apart. They are dispatched straight to
     * the view, not through the window, and recycled afterwards because obtain() takes them from a
     * pool.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void aGuideShowsOnceAndATapOnTheHighlightClosesIt() {
        List<String> events = new ArrayList<>();
        CustomGuideHelper helper = new CustomGuideHelper(activity, null);
        assertTrue(helper.canShowGuide("test_guide"));

        CustomGuideHelper.GuideConfig config = new CustomGuideHelper.GuideConfig();
        config.targetView = target;
        config.customView = new TextView(activity);
        // With both animations off, showing and hiding finish at once, so the overlay is already
        // detached when the assertions after the tap run.
        config.dismissAnimated = false;
        config.fadeIn = false;
        config.onShowAction = () -> events.add("shown");
        config.onInsideRectAction = () -> events.add("clicked");
        config.onHideAction = () -> events.add("hidden");
        helper.showGuide(config);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewGroup content = activity.findViewById(android.R.id.content);
        CustomGuideHelper.GuideOverlayView overlay = helper.overlay;
        assertEquals(content, overlay.getParent());
        // Shown guides are remembered: the same key is not shown again.
        assertFalse(new CustomGuideHelper(activity, null).canShowGuide("test_guide"));

        // The centre of highlightRect lies inside it, which triggers the inside-rect action and
        // then the hide.
        tap(overlay, overlay.highlightRect.centerX(), overlay.highlightRect.centerY());

        assertEquals("[shown, clicked, hidden]", events.toString());
        assertEquals(-1, content.indexOfChild(overlay));
        assertNull(helper.overlay);
        assertFalse(helper.showing);
    }

    @Test
    public void aResetGuidesTimerDoesNotCloseTheNextGuide() {
        List<String> events = new ArrayList<>();
        CustomGuideHelper helper = new CustomGuideHelper(activity, null);
        assertTrue(helper.canShowGuide("timed_guide"));
        CustomGuideHelper.GuideConfig timed = new CustomGuideHelper.GuideConfig();
        timed.targetView = target;
        timed.customView = new TextView(activity);
        timed.fadeIn = false;
        // The 1000 ms delay schedules the first guide's timed hide. resetGuide runs after only 100
        // ms, before that timer is due.
        timed.delayMillis = 1000;
        helper.showGuide(timed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        helper.resetGuide();

        assertTrue(helper.canShowGuide("next_guide"));
        CustomGuideHelper.GuideConfig next = new CustomGuideHelper.GuideConfig();
        next.targetView = target;
        next.customView = new TextView(activity);
        next.fadeIn = false;
        next.onHideAction = () -> events.add("next hidden");
        helper.showGuide(next);
        // The overlay is captured before idling because helper.overlay becomes null once a guide
        // hides.
        CustomGuideHelper.GuideOverlayView overlay = helper.overlay;
        // Well past the first guide's delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(content, overlay.getParent());
        assertTrue(helper.showing);
        // The empty list shows that the next guide's hide action never ran, even though the first
        // guide's one-second delay passed during the idle.
        assertEquals("[]", events.toString());
    }
}
