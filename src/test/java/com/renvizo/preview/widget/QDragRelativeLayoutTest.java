/*
 * Robolectric tests put a QDragRelativeLayout inside a bare activity and size it to 600x1200 with
 * an explicit measure and layout pass. A synthetic down-move-up gesture then runs, the main looper
 * idles for a second, and each DragCloseListener callback is recorded as a string in a shared
 * list. A second test calls CropFrame.resizeFromCorner directly and checks the frame it returns
 * against the view bounds and the ratio.
 */
package com.renvizo.preview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renvizo.preview.widget.drag.QDragRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import dragclose.DragCloseListener;

/** The drag-to-close rule of the media viewers: a downward drag past a sixth of the height closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QDragRelativeLayoutTest {

    /**
     * Each call builds a fresh activity and layout but appends to the caller's list, so the caller
     * clears the list between layouts.
     */
    private QDragRelativeLayout layout(List<String> events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QDragRelativeLayout layout = new QDragRelativeLayout(activity);
        View content = new View(activity);
        layout.addView(content, new FrameLayout.LayoutParams(600, 1200));
        activity.setContentView(layout, new FrameLayout.LayoutParams(600, 1200));
        // Measured and laid out by hand so the layout's height is 1200 before any touch arrives;
        // the close threshold depends on that height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 600, 1200);
        layout.setupFromImageView(10, 20, 100, 100, content, false);
        layout.setOnDragCloseListener(new DragCloseListener() {
            @Override
            public void onDragStart() {
                events.add("start");
            }

            @Override
            public void onDragClose() {
                events.add("close");
            }

            @Override
            public void onDragCancel() {
                events.add("cancel");
            }

            @Override
            public void onCloseAnimationEnd() {
                events.add("end");
            }
        });
        return layout;
    }

    /**
     * The gesture starts at (300, 300) and moves straight down to toY in 20 ms, lifting 20 ms
     * later.
     */
    private static void drag(QDragRelativeLayout layout, float toY) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, toY, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, toY, 0);
        layout.dispatchTouchEvent(down);
        layout.dispatchTouchEvent(move);
        layout.dispatchTouchEvent(up);
        // Idles the main looper for up to a second so the close or spring-back animation runs to
        // its end callback.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void longDragClosesAndShortDragSpringsBack() {
        List<String> events = new ArrayList<>();
        QDragRelativeLayout closing = layout(events);
        // 400 px down is past 1200 / 6 = 200 px, so the layout closes and reports the end of the
        // close animation.
        drag(closing, 300 + 400);
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.contains("close"));
        assertTrue(events.toString(), events.contains("end"));

        events.clear();
        QDragRelativeLayout staying = layout(events);
        // 100 px is under the 200 px threshold, so the drag is cancelled and no close is reported.
        drag(staying, 300 + 100);
        assertTrue(events.toString(), events.contains("start"));
        assertTrue(events.toString(), events.contains("cancel"));
        assertTrue(events.toString(), !events.contains("close"));
    }

    @Test
    public void cornerResizeKeepsRatioInsideTheView() {
        // Dragging the top-left corner far out from an anchor at (400, 300) in a 500x400 view with
        // ratio 4:3: the frame stops at the view's edge and keeps 4:3.
        CropFrame frame = CropFrame.resizeFromCorner(-100f, -100f, 400f, 300f, -1f, -1f, 4f / 3f, 40f, 500f, 400f);
        // The anchor corner stays at (400, 300). The left edge stops at 0, which gives a width of
        // 400 and, at 4:3, a height of 300, so top also reaches 0.
        assertEquals(400f, frame.right, 0.01f);
        assertEquals(300f, frame.bottom, 0.01f);
        assertEquals(4f / 3f, frame.width() / frame.height(), 0.01f);
        assertTrue(frame.left >= 0f && frame.top >= 0f);
        assertEquals(0f, frame.left, 0.01f);
    }
}
