/*
 * Drives the composition overlay of the camera screen opened from Splash. selectionSettings builds
 * a subject_selection payload with two people and passes it through Gson, as JSON from the
 * assistant would arrive. It then turns the first subject into settings. The tests feed these
 * settings to the overlay, tap it with synthetic touches, move the shadow clock and render it to
 * bitmaps. They then count pixels with a red channel above 128 in chosen rectangles. Hand-offs and
 * end callbacks are checked after a clock step, a render and an idle, in that order.
 */
package com.renvizo.preview.ai.composition;

import static com.renvizo.preview.DataTestSupport.openFromSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.ai.composition.AICompositionAgentPayload.Arguments;
import com.renvizo.preview.ai.composition.AICompositionAgentPayload.SubjectCandidate;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The composition guide: on the camera screen that Splash opens, the composition overlay shows
 * the subjects of the assistant's subject_selection payload as targets, hands the tapped one on,
 * and its light effect ends on the plan's guide (thirds) with its finished callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AICompositionGuideTest {
    /**
     * One backend rule is shared by every test in the class.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() throws Exception {
        // Each test starts from cleared data, with the stored policy-agreed flag then set to true.
        DataTestSupport.reset();
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
    }

    /** The settings computed from a subject_selection tool call as it arrives (JSON) from the assistant. */
    private static ExposureSeekListener selectionSettings() {
        // Both subjects share one plan: a portrait of a person with a thirds composition over the
        // region 0.1..0.9 on both axes.
        AICompositionAgentPayload.CompositionPlan plan = AICompositionAgentPayload.CompositionPlan.create(
                AICompositionAgentPayload.Intent.create("portrait", "person", 0.9f),
                AICompositionAgentPayload.Composition.create("thirds", null, "subject on a third"),
                false, region(0.1f, 0.1f, 0.9f, 0.9f), null);
        // Anna centres at (0.3, 0.5) and Ben at (0.7, 0.4) in payload coordinates; their boxes
        // share no x range (0.2..0.4 against 0.6..0.8).
        List<SubjectCandidate> subjects = Arrays.asList(
                SubjectCandidate.create("person_1", "Anna", "person", 1, Arrays.asList(0.3f, 0.5f),
                        region(0.2f, 0.3f, 0.4f, 0.7f), "ready", plan),
                SubjectCandidate.create("person_2", "Ben", "person", 1, Arrays.asList(0.7f, 0.4f),
                        region(0.6f, 0.2f, 0.8f, 0.6f), "ready", plan));
        Gson gson = new Gson();
        Arguments sent = Arguments.subjectSelection(Arrays.asList(0.5f, 0.5f), 0.1f, 800L, "pick a subject", subjects);
        // Serialising and parsing back checks that the arguments survive the JSON trip the real
        // payload takes.
        Arguments received = gson.fromJson(gson.toJson(sent), Arguments.class);
        // The first subject is the chosen one and the whole list is passed alongside, so the
        // settings carry person_1 and the thirds type.
        return ExposureSeekListener.fromSelection(received.getSubjects().get(0), received.getSubjects());
    }

    /**
     * Arguments run left, bottom, right, top, and y counts up from the bottom edge, so a top of
     * 0.9 lies 0.1 below the view's top.
     */
    private static AICompositionAgentPayload.Region region(float left, float bottom, float right, float top) {
        return AICompositionAgentPayload.Region.create(Arrays.asList(left, bottom), Arrays.asList(right, top));
    }

    /**
     * Draws the view's current frame into a bitmap of the view's own laid-out size.
     */
    private static Bitmap render(AICompositionOverlayView view) {
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /**
     * Counts pixels with any alpha and a red channel above 128. The bounds are clamped to the
     * bitmap, so callers may pass rectangles that run past its edges.
     */
    private static int lit(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = Math.max(0, top); y < Math.min(bitmap.getHeight(), bottom); y++) {
            for (int x = Math.max(0, left); x < Math.min(bitmap.getWidth(), right); x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 0 && Color.red(p) > 128) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A down and an up at the same point 50 ms apart, sent straight to the view.
     */
    private static void tap(AICompositionOverlayView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Moves the clock on without running what is posted. */
    private static void clock(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void targetsFromThePayloadAreTappableAndTheLightEffectEndsOnTheGuide() {
        PreviewActivity activity = openFromSplash().get();
        AICompositionOverlayView overlay = activity.compositionOverlay;
        ViewGroup root = activity.findViewById(R.id.previewRoot);
        // The overlay must be a direct child of the preview root and come before the skin
        // container, so it is drawn beneath it.
        assertSame(root, overlay.getParent());
        assertTrue(root.indexOfChild(overlay) < root.indexOfChild(activity.findViewById(R.id.skinContainer)));
        int w = overlay.getWidth();
        int h = overlay.getHeight();
        // Only a laid-out overlay gives non-zero sizes for the pixel maths below.
        assertTrue(w > 0 && h > 0);

        ExposureSeekListener settings = selectionSettings();
        assertEquals("person_1", settings.id);
        assertEquals("thirds", settings.type);
        AtomicReference<String> picked = new AtomicReference<>();
        overlay.setSubjectSelectionClickCallback(picked::set);
        overlay.showSubjectSelection(0, 0, settings);
        // Ben's box (0.6..0.8 wide, 0.4..0.8 from the top) gets its bracket around (0.7, 0.6).
        float benX = 0.7f * w;
        float benY = 0.6f * h;
        Bitmap targets = render(overlay);
        // The probe square's half-side is 60% of the largest dot radius, around the centre of
        // Ben's bracket.
        int r = (int) (overlay.maxDotRadius * 0.6f);
        assertTrue(lit(targets, (int) benX - r, (int) benY - r, (int) benX + r, (int) benY + r) > 0);
        // Neither box reaches the top 15%: Anna's top of 0.7 lies 0.3 from the view's top, and
        // Ben's 0.6 lies 0.4 from it, so nothing may be drawn there.
        assertEquals(0, lit(targets, 0, 0, w, (int) (0.15f * h)));

        tap(overlay, benX, benY);
        // The callback is checked only after 250 ms of clock, a drawn frame and an idle have all
        // passed.
        clock(250);
        render(overlay);
        idle();
        assertEquals("person_2", picked.get());

        AtomicBoolean finished = new AtomicBoolean();
        overlay.setCompositionLightEffectFinishedCallback(() -> finished.set(true));
        // The finished callback is set before the effect starts from the same settings, so its
        // call cannot be missed.
        overlay.startCompositionLightEffect(settings, 2f, false);
        Bitmap appear = render(overlay);
        // Outside the lit half in the middle the preview is dimmed.
        assertEquals(0x80, Color.alpha(appear.getPixel(10, 10)));
        // After 3200 ms of clock, a render and an idle, the finished callback must have run.
        clock(3200);
        render(overlay);
        idle();
        assertTrue(finished.get());
        // The thirds guide: dotted lines on the thirds, nothing on the centre line.
        Bitmap guide = render(overlay);
        // A 5-pixel strip around x = w/3 at mid-height must be lit, while a 3-pixel strip at x =
        // w/2 must stay dark.
        assertTrue(lit(guide, w / 3 - 2, h / 2 - 10, w / 3 + 3, h / 2 + 10) > 0);
        assertEquals(0, lit(guide, w / 2 - 1, h / 2 - 10, w / 2 + 2, h / 2 + 10));
    }

    @Test
    public void aTapIsDroppedWhenTheSelectionIsResetBeforeItIsHandedOn() {
        PreviewActivity activity = openFromSplash().get();
        AICompositionOverlayView overlay = activity.compositionOverlay;
        AtomicReference<String> picked = new AtomicReference<>();
        overlay.setSubjectSelectionClickCallback(picked::set);
        overlay.showSubjectSelection(0, 0, selectionSettings());
        render(overlay);

        // Anna's bracket centre: x halfway along 0.2..0.4 is 0.3, and her 0.3..0.7 span from the
        // bottom is also centred 0.5 from the top.
        tap(overlay, 0.3f * overlay.getWidth(), 0.5f * overlay.getHeight());
        // A second tap while the first one is pending picks nothing else.
        tap(overlay, 0.7f * overlay.getWidth(), 0.6f * overlay.getHeight());
        // The first tap leaves person_1 active; the second one, on Ben, changes nothing.
        assertEquals("person_1", overlay.activeDotId);
        clock(250);
        render(overlay);
        // resetAll comes after the frame but before the idle that would hand the pick on, so the
        // pending hand-off must be dropped.
        overlay.resetAll();
        idle();
        assertNull(picked.get());
    }

    @Test
    public void aLockedSubjectIsLedToTheCentreWhichShowsItsDotOnceTracked() {
        PreviewActivity activity = openFromSplash().get();
        AICompositionOverlayView overlay = activity.compositionOverlay;
        int w = overlay.getWidth();
        int h = overlay.getHeight();
        // The guide is shown from the settings alone, without a subject selection.
        overlay.showConfig(selectionSettings());
        overlay.markGuideIntroStart();
        // The tracker holds the subject at (100, 100) of a 400 x 300 frame turned 90 degrees
        // against the preview: on the preview it stands at (2/3, 1/4).
        overlay.trackResult = new AICompositionTrackResult(new PointF(100f, 100f), null, 400, 300, true, true);
        overlay.primaryTrackId = 90;
        // The hint frame is rendered 700 ms after the intro was marked as started.
        clock(700);
        Bitmap hint = render(overlay);
        int sx = Math.round(w * 2f / 3f);
        int sy = Math.round(h * 0.25f);
        assertTrue(lit(hint, sx - 3, sy - 3, sx + 4, sy + 4) > 0);
        // The place the point would land unturned must stay dark: 100/400 = 1/4 across and 100/300
        // = 1/3 down.
        assertEquals(0, lit(hint, w / 4 - 3, h / 3 - 3, w / 4 + 4, h / 3 + 4));
        // The ring around the centre, open in the middle.
        int ring = Math.round(overlay.halfGuideStroke + overlay.ringStroke * 0.5f);
        assertTrue(lit(hint, w / 2 + ring - 1, h / 2 - 1, w / 2 + ring + 2, h / 2 + 2) > 0);
        assertEquals(0, lit(hint, w / 2 - 2, h / 2 - 2, w / 2 + 3, h / 2 + 3));

        // Once tracked, the centre is lit and the hint spot at (2/3, 1/4) is cleared.
        overlay.startTrackedEffect(selectionSettings());
        Bitmap tracked = render(overlay);
        assertTrue(lit(tracked, w / 2 - 2, h / 2 - 2, w / 2 + 3, h / 2 + 3) > 0);
        assertEquals(0, lit(tracked, sx - 3, sy - 3, sx + 4, sy + 4));
    }
}
