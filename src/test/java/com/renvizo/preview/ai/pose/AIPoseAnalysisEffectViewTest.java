/*
 * Builds an AIPoseAnalysisEffectView in a plain activity, lays it out at 200 by 200 and shows it,
 * then counts non-transparent pixels in rendered rectangles. The first test checks that the middle
 * stays empty until a person mask is set. It then runs the generating transition to progress 1 and
 * checks that the middle clears and the top edge is lit. The second checks an invalid mask result
 * and the transparent inset at the top.
 */
package com.renvizo.preview.ai.pose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/** The pose coach's analysis view draws its frame, the people it found and the generating ring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AIPoseAnalysisEffectViewTest {

    /**
     * A fixed 200 by 200 bitmap, matching the layout used by shown.
     */
    private static Bitmap render(AIPoseAnalysisEffectView view) {
        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /**
     * Counts any pixel with non-zero alpha; the bounds are not clamped, so rectangles must lie
     * within 0..200.
     */
    private static int lit(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A real activity supplies the view's context; measure, layout and show all happen before any
     * test draws.
     */
    private static AIPoseAnalysisEffectView shown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AIPoseAnalysisEffectView view = new AIPoseAnalysisEffectView(activity);
        view.measure(200, 200);
        view.layout(0, 0, 200, 200);
        view.show();
        return view;
    }

    @Test
    public void aFoundPersonIsLitInsideTheFrameAndGeneratingTurnsToTheRing() throws Exception {
        AIPoseAnalysisEffectView view = shown();
        // Before any mask is set, only the frame is drawn, so the middle square is empty.
        assertEquals(0, lit(render(view), 80, 80, 120, 120));

        // A 40 by 40 alpha mask erased to black is fully opaque. It serves as both masks, placed
        // at 80..120 in a 200 by 200 result to match the probe square.
        Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ALPHA_8);
        mask.eraseColor(Color.BLACK);
        view.setPersonMasks(new AIPosePersonSegmenter.PersonMaskResult(200, 200, Collections.singletonList(
                new AIPosePersonSegmenter.PersonMask(mask, mask, new Rect(80, 80, 120, 120), new Rect(80, 80, 120, 120)))));
        assertTrue(view.hasMasks);
        assertTrue(lit(render(view), 80, 80, 120, 120) > 0);

        view.startTransition();
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s of wall time, without running the looper, until the
        // gradient layers are set.
        while (view.gradientDrawer.layers == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(view.gradientDrawer.layers);
        // At full progress, after posted work runs, the middle holds nothing drawn and the top 20
        // rows are lit.
        view.setGeneratingTransitionProgress(1f);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap ring = render(view);
        assertEquals(0, lit(ring, 80, 80, 120, 120));
        assertTrue(lit(ring, 0, 0, 200, 20) > 0);
    }

    @Test
    public void anInvalidResultLeavesOnlyTheFrameAndTheInsetKeepsTheGlowInside() {
        AIPoseAnalysisEffectView view = shown();
        // A 0 by 0 result with a null mask list clears hasMasks rather than failing.
        view.setPersonMasks(new AIPosePersonSegmenter.PersonMaskResult(0, 0, null));
        assertEquals(false, view.hasMasks);
        assertTrue(view.getRequiredTransparentInsetPx() > 0);
        Bitmap frame = render(view);
        // Rows above the inset must stay fully transparent, while the 10 rows just below it carry
        // the frame.
        int inset = view.getRequiredTransparentInsetPx();
        assertEquals(0, lit(frame, 0, 0, 200, inset));
        assertNotEquals(0, lit(frame, 0, inset, 200, inset + 10));
    }
}
