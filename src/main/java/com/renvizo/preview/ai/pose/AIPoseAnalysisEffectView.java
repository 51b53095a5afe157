/*
 * Draws an animated highlight inside an area inset from the view edges by transparentInsetPx. When
 * not generating and masks exist, each person's mask and border bitmaps are painted through
 * rotating sweep gradients, mapped from mask space through a centre crop onto bounds turned by
 * bitmapRotationDegrees. A border is drawn on top; while generating, it cross-fades into a
 * rotating ring built from gradientDrawer layers that load on an IO thread. The public setters
 * only change fields and invalidate, and onDraw reads those fields and redraws about every 33 ms
 * while showing. The Rect and array fields are scratch space reused on every frame.
 */
package com.renvizo.preview.ai.pose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.tools.KExecutors;
import com.renvizo.preview.R;
import com.renvizo.preview.darkroom.InitialFocusRunnable;

import g6.AutoButtonClickListener;
import g6.PointsLongClickListener;
import h6.RingDrawer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AIPoseAnalysisEffectView extends View {

    /**
     * The position arrays must match these colour arrays in length (five and four entries), as
     * SweepGradient requires, so change each pair together.
     */
    public static final int[] OUTER_GRADIENT_COLORS = new int[]{
            0x00FFFFFF,
            0xFFFFE26C,
            0xFFFFFFFF,
            0x00FFFFFF,
            0x00FFFFFF
    };
    public static final int[] INNER_GRADIENT_COLORS = new int[]{
            0x00FFFFFF,
            0xFFFFE26C,
            0x00FFFFFF,
            0x00FFFFFF
    };
    public static final float[] OUTER_GRADIENT_POSITIONS = new float[]{
            0.0f,
            0.25f,
            0.5f,
            0.58f,
            1.0f
    };
    public static final float[] INNER_GRADIENT_POSITIONS = new float[]{
            0.0f,
            0.25f,
            0.5f,
            1.0f
    };

    /**
     * Holds the mask-space crop for the current frame. drawClippedBitmap reads it, so it must be
     * set before that call.
     */
    public final Rect cropBounds = new Rect();
    /**
     * Receives computeSourceCrop's left, top, right and bottom before they are copied into
     * cropBounds.
     */
    public final int[] cropOutBounds = new int[4];
    public final Rect clipRect = new Rect();
    public final Rect dstRect = new Rect();
    public final RectF dstRectF = new RectF();
    public final Rect maskRect = new Rect();
    public final Rect personBounds = new Rect();
    public final RectF displayBounds = new RectF();
    public final RectF rotatedBounds = new RectF();
    /**
     * Receives the rotated width and height from calculateRotatedBounds.
     */
    public final float[] outSize = new float[2];
    public final int[] insetBounds = new int[4];
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix shaderMatrix = new Matrix();
    /**
     * Ensures that at most one resource load is queued at a time.
     */
    public final AtomicBoolean loadingInProgress = new AtomicBoolean();
    public final PointsLongClickListener borderDrawer;
    public final RingDrawer gradientDrawer;
    public final int transparentInsetPx;
    /**
     * personMasks and gradients are parallel lists. gradients has one entry per mask, and each
     * entry stays null until the first frame that draws that mask builds its gradients.
     */
    @NonNull
    public List<AIPosePersonSegmenter.PersonMask> personMasks = Collections.emptyList();
    public int maskWidth;
    public int maskHeight;
    /**
     * Kept within 0..1 by its setter; it caps the overlay alpha while generating.
     */
    public float transitionProgress;
    // -2: follow the externally set progress; -1: start timing on the next frame.
    public long transitionStartMillis = -1L;
    /**
     * -2 starts the white rounded-rect flash on the next frame, -1 means no flash, and any other
     * value is the flash start in uptime milliseconds. Nothing in this class sets -2, so the flash
     * is started from outside.
     */
    public long fadeStartMillis = -1L;
    /**
     * Always stored as 0..359 by its setter.
     */
    public int bitmapRotationDegrees;
    public boolean showing;
    /**
     * True only after setPersonMasks receives a valid result with at least one mask; show and
     * startTransition clear it.
     */
    public boolean hasMasks;
    /**
     * While true, the masks are skipped and the border-to-ring cross-fade runs instead.
     */
    public boolean generating;
    @NonNull
    public List<GradientPair> gradients = Collections.emptyList();

    public AIPoseAnalysisEffectView(@NonNull Context context) {
        this(context, null);
    }

    public AIPoseAnalysisEffectView(
            @NonNull Context context,
            @Nullable AttributeSet attrs
    ) {
        this(context, attrs, 0);
    }

    public AIPoseAnalysisEffectView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        borderDrawer = new PointsLongClickListener(getResources());
        gradientDrawer = new RingDrawer(getResources());
        // progress is always 1, so the loop yields the largest end scale among the first eight
        // entries, or 0 if none is positive. Both scale arrays must therefore hold at least eight
        // entries.
        float expandedScale = 0f;
        for (int index = 0; index < 8; index++) {
            float startScale = AutoButtonClickListener.startScales[index];
            float finalScale = AutoButtonClickListener.endScales[index];
            float progress = Math.max(0f, Math.min(1f, 1f));
            expandedScale = Math.max(expandedScale, startScale + (finalScale - startScale) * progress);
        }
        // Half of the stroke at that scale, rounded up. For example, a scale of 1.5 with a stroke
        // of 8 px gives ceil(6) = 6 px of inset on every side. The result is never negative.
        transparentInsetPx = Math.max(
                0,
                (int) Math.ceil(expandedScale * 0.5f * borderDrawer.strokeWidth)
        );
        // Only this paint's alpha changes per frame, and only during the flash.
        ringPaint.setColor(0xFFFFFFFF);
        setWillNotDraw(false);
        setClickable(false);
        setFocusable(false);
    }

    /**
     * Clears generating and hasMasks, so masks supplied before this call must be set again
     * afterwards.
     */
    public final void show() {
        showing = true;
        generating = false;
        transitionProgress = 0f;
        // Uses -2 if the ring layers are already loaded, so the overlay follows the external
        // progress at once. Otherwise it uses -1, so timing starts on the first frame that has
        // layers.
        transitionStartMillis = hasGenerationOverlayResources() ? -2L : -1L;
        hasMasks = false;
        setVisibility(VISIBLE);
        // The layers may arrive later. Until then, the generating overlay stays at alpha 0 and
        // only the border is drawn.
        ensureResourcesLoaded();
        postInvalidateOnAnimation();
    }

    /**
     * Unlike show, this leaves visibility and showing unchanged, so nothing is drawn unless
     * showing is already true.
     */
    public final void startTransition() {
        generating = true;
        transitionProgress = 0f;
        transitionStartMillis = hasGenerationOverlayResources() ? -2L : -1L;
        hasMasks = false;
        ensureResourcesLoaded();
        invalidate();
    }

    public void setBitmapDisplayRotationDegrees(int rotationDegrees) {
        bitmapRotationDegrees = normalizeDegrees(rotationDegrees);
        invalidate();
    }

    public void setGeneratingTransitionProgress(float progress) {
        // Clamps the value, so 1.4 becomes 1 and -0.2 becomes 0.
        transitionProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setPersonMasks(@Nullable AIPosePersonSegmenter.PersonMaskResult result) {
        // Everything is cleared first, so a null or invalid result leaves no masks and drawing
        // falls back to the border alone.
        personMasks = Collections.emptyList();
        gradients = Collections.emptyList();
        maskWidth = 0;
        maskHeight = 0;

        if (result != null && result.isValid()) {
            maskWidth = result.width;
            maskHeight = result.height;
            personMasks = result.masks;

            // Pre-filled with nulls so that gradients.get(index) and set(index) stay in range for
            // every mask index in onDraw.
            List<GradientPair> nextGradients = new ArrayList<>(personMasks.size());
            for (int index = 0; index < personMasks.size(); index++) {
                nextGradients.add(null);
            }
            gradients = nextGradients;
        }

        hasMasks = !personMasks.isEmpty();
        invalidate();
    }

    /**
     * Java's % keeps the sign, so -90 stays -90 and is then moved to 270; 450 gives 90.
     */
    private static int normalizeDegrees(int degrees) {
        int normalized = degrees % 360;
        if (normalized < 0) {
            normalized += 360;
        }
        return normalized;
    }

    /**
     * Returns 90 for quarter turns such as 90, 270 or -90, and 0 for everything else, including
     * 180 and 45. It only decides whether width and height swap.
     */
    private static int normalizeAngle(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        return normalized % 180 == 90 ? 90 : 0;
    }

    /**
     * Swaps width and height for quarter turns and centres the result on the source. For example,
     * a 1000x500 source at (0,0) turned 90 degrees gives 500x1000 spanning (250,-250) to
     * (750,750). Rotating the canvas about the same centre then lays this back over the source
     * area.
     */
    private static void calculateRotatedBounds(
            @NonNull RectF sourceBounds,
            int rotationDegrees,
            @NonNull RectF outBounds,
            @NonNull float[] outSize
    ) {
        float sourceWidth = sourceBounds.width();
        float sourceHeight = sourceBounds.height();
        if (outSize.length < 2) {
            throw new IllegalArgumentException("outSize must contain two values");
        }
        boolean rotateSourceSize = normalizeAngle(rotationDegrees) == 90;
        float rotatedWidth = rotateSourceSize ? sourceHeight : sourceWidth;
        float rotatedHeight = rotateSourceSize ? sourceWidth : sourceHeight;
        outSize[0] = rotatedWidth;
        outSize[1] = rotatedHeight;

        float halfWidth = rotatedWidth * 0.5f;
        float centerX = sourceBounds.centerX();
        float halfHeight = rotatedHeight * 0.5f;
        float centerY = sourceBounds.centerY();
        outBounds.set(
                centerX - halfWidth,
                centerY - halfHeight,
                sourceBounds.centerX() + halfWidth,
                sourceBounds.centerY() + halfHeight
        );
    }

    /**
     * Picks the centred part of the source that has the target's aspect ratio. Example: a 400x300
     * source and a 200x200 target give 400*200 = 80000, which exceeds 300*200 = 60000, so the
     * source is too wide. The visible width is round(200*300/200) = 300 and left is 50, giving
     * (50,0,350,300). Equal ratios keep the whole source, and any non-positive size yields an
     * all-zero rect.
     */
    private static void computeSourceCrop(
            int sourceWidth,
            int sourceHeight,
            @NonNull RectF targetBounds,
            @NonNull int[] outBounds
    ) {
        if (outBounds.length < 4) {
            throw new IllegalArgumentException("outBounds must contain four values");
        }
        int targetWidth = Math.round(targetBounds.width());
        int targetHeight = Math.round(targetBounds.height());
        if (sourceWidth <= 0 || sourceHeight <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            outBounds[0] = 0;
            outBounds[1] = 0;
            outBounds[2] = 0;
            outBounds[3] = 0;
            return;
        }

        int left = 0;
        int top = 0;
        int right = sourceWidth;
        int bottom = sourceHeight;
        // Cross-multiplies in long to compare the two width/height ratios without division.
        long sourceArea = (long) sourceWidth * targetHeight;
        long targetArea = (long) sourceHeight * targetWidth;
        if (sourceArea > targetArea) {
            // Kept between 1 and the source size, so the crop is never empty or wider than the
            // source.
            int visibleSourceWidth = Math.max(
                    1,
                    Math.min(sourceWidth, Math.round((float) (targetWidth * sourceHeight) / targetHeight))
            );
            left = (sourceWidth - visibleSourceWidth) / 2;
            right = left + visibleSourceWidth;
        } else if (sourceArea < targetArea) {
            int visibleSourceHeight = Math.max(
                    1,
                    Math.min(sourceHeight, Math.round((float) (targetHeight * sourceWidth) / targetWidth))
            );
            top = (sourceHeight - visibleSourceHeight) / 2;
            bottom = top + visibleSourceHeight;
        }
        outBounds[0] = left;
        outBounds[1] = top;
        outBounds[2] = right;
        outBounds[3] = bottom;
    }

    public int getRequiredTransparentInsetPx() {
        return transparentInsetPx;
    }

    /**
     * Returns at once when layers exist. Otherwise, compareAndSet lets only one caller submit the
     * task to the IO executor. If submission throws, the flag is reset so a later call can try
     * again; after a successful submit, the flag stays set for other code to clear.
     */
    public final void ensureResourcesLoaded() {
        if (hasGenerationOverlayResources()) {
            return;
        }
        if (!loadingInProgress.compareAndSet(false, true)) {
            return;
        }
        try {
            KExecutors.getIO().execute(new InitialFocusRunnable(this, 16));
        } catch (RuntimeException exception) {
            loadingInProgress.set(false);
        }
    }

    /**
     * Whether resources are loaded is judged only by whether the ring drawer has layers.
     */
    private boolean hasGenerationOverlayResources() {
        return gradientDrawer.layers != null;
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Restarts the redraw loop, which stops scheduling itself once the view is not shown.
        if (isVisible && showing) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (!showing || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        long timeOfDraw = SystemClock.uptimeMillis();
        // If the inset swallows the whole view, the rect is empty, and nothing is drawn or
        // scheduled this frame.
        setRectInset(displayBounds, getWidth(), getHeight(), transparentInsetPx);
        if (!displayBounds.isEmpty()) {
            if (!generating && hasMasks) {
                int rotationDegrees = bitmapRotationDegrees;
                calculateRotatedBounds(displayBounds, rotationDegrees, rotatedBounds, outSize);

                int saveCount = canvas.save();
                // Rotates the canvas about the display centre so that the rotated bounds, laid out
                // unrotated, end up covering the display area.
                canvas.rotate(rotationDegrees, displayBounds.centerX(), displayBounds.centerY());
                computeSourceCrop(maskWidth, maskHeight, rotatedBounds, cropOutBounds);
                cropBounds.set(
                        cropOutBounds[0],
                        cropOutBounds[1],
                        cropOutBounds[2],
                        cropOutBounds[3]
                );

                // One angle per frame is shared by every person's gradients, so they all turn
                // together.
                float animationTime = AutoButtonClickListener.rotationAt(timeOfDraw);
                for (int index = 0; index < personMasks.size(); index++) {
                    AIPosePersonSegmenter.PersonMask personMask = personMasks.get(index);
                    Bitmap maskBitmap = personMask.maskBitmap;
                    Bitmap borderBitmap = personMask.borderBitmap;
                    // A mask with a missing, recycled or empty bitmap is skipped without affecting
                    // the others.
                    if (maskBitmap == null
                            || maskBitmap.isRecycled()
                            || maskBitmap.getWidth() <= 0
                            || maskBitmap.getHeight() <= 0
                            || borderBitmap == null
                            || borderBitmap.isRecycled()
                            || borderBitmap.getWidth() <= 0
                            || borderBitmap.getHeight() <= 0) {
                        continue;
                    }

                    personBounds.set(personMask.bounds);
                    // Maps the person's centre from mask space through the crop into the rotated
                    // bounds. With a rotated left of 250 and width of 500, and a crop left of 50
                    // and width of 300, a centre x of 200 gives 250 + 150 * 500 / 300 = 500.
                    // Math.max(1f, ...) avoids dividing by zero for an empty crop.
                    float centerX = rotatedBounds.left
                            + (personBounds.exactCenterX() - cropBounds.left)
                            * rotatedBounds.width()
                            / Math.max(1f, cropBounds.width());
                    float centerY = rotatedBounds.top
                            + (personBounds.exactCenterY() - cropBounds.top)
                            * rotatedBounds.height()
                            / Math.max(1f, cropBounds.height());

                    GradientPair gradientPair = gradients.get(index);
                    // Gradients are rebuilt only when the centre moves, and the spin is applied
                    // through the local matrix. As a result, a person who stays still causes no
                    // gradient allocation per frame.
                    if (gradientPair == null
                            || Float.compare(gradientPair.centerX, centerX) != 0
                            || Float.compare(gradientPair.centerY, centerY) != 0) {
                        gradientPair = new GradientPair(
                                new SweepGradient(
                                        centerX,
                                        centerY,
                                        OUTER_GRADIENT_COLORS,
                                        OUTER_GRADIENT_POSITIONS
                                ),
                                new SweepGradient(
                                        centerX,
                                        centerY,
                                        INNER_GRADIENT_COLORS,
                                        INNER_GRADIENT_POSITIONS
                                ),
                                centerX,
                                centerY
                        );
                        gradients.set(index, gradientPair);
                    }

                    Matrix matrix = shaderMatrix;
                    matrix.reset();
                    matrix.setRotate(animationTime, centerX, centerY);
                    SweepGradient outerGradient = gradientPair.outerGradient;
                    outerGradient.setLocalMatrix(matrix);
                    SweepGradient innerGradient = gradientPair.innerGradient;
                    innerGradient.setLocalMatrix(matrix);

                    maskPaint.setAlpha(255);
                    maskRect.set(personMask.bitmapBounds);
                    // The mask bitmap is painted with the outer gradient and the border bitmap
                    // with the inner one, both placed through the same bitmap bounds.
                    maskPaint.setShader(outerGradient);
                    drawClippedBitmap(canvas, maskBitmap, maskRect, rotatedBounds, maskPaint);
                    maskPaint.setShader(innerGradient);
                    drawClippedBitmap(canvas, borderBitmap, maskRect, rotatedBounds, maskPaint);
                }
                // Clears the shared paint's shader and undoes the rotation before the unrotated
                // border and ring are drawn.
                maskPaint.setShader(null);
                canvas.restoreToCount(saveCount);
            }

            // In normal mode, the border is drawn with 255 in its alpha slot over the unrotated
            // display area, on top of any masks.
            if (!generating) {
                borderDrawer.draw(
                        canvas,
                        displayBounds,
                        displayBounds,
                        255,
                        1.0f,
                        timeOfDraw
                );
            } else {
                float overlayAlpha = 0f;
                if (hasGenerationOverlayResources()) {
                    // With -2, the alpha follows setGeneratingTransitionProgress directly.
                    if (transitionStartMillis == -2L) {
                        overlayAlpha = transitionProgress;
                    } else {
                        // With -1, the first frame is stamped, and the alpha then rises over 180
                        // ms but never above transitionProgress. For example, a progress of 1 with
                        // 90 ms elapsed gives 0.5, so the border and ring alphas both round to
                        // 128.
                        if (transitionStartMillis == -1L) {
                            transitionStartMillis = timeOfDraw;
                        }
                        float animationProgress = Math.max(
                                0f,
                                Math.min(1f, (float) (timeOfDraw - transitionStartMillis) / 180f)
                        );
                        overlayAlpha = Math.min(transitionProgress, animationProgress);
                    }
                }

                // The border fades out as the ring fades in, and at an overlayAlpha of 1 it is
                // skipped entirely.
                int borderAlpha = Math.round((1f - overlayAlpha) * 255f);
                if (borderAlpha > 0) {
                    borderDrawer.draw(
                            canvas,
                            displayBounds,
                            displayBounds,
                            borderAlpha,
                            1.0f,
                            timeOfDraw
                    );
                }

                int gradientAlpha = Math.round(overlayAlpha * 255f);
                if (gradientAlpha > 0) {
                    RingDrawer drawer = gradientDrawer;
                    RectF bounds = displayBounds;
                    if (!bounds.isEmpty() && gradientAlpha > 0) {
                        RingDrawer.Layers layers = drawer.layers;
                        if (layers != null) {
                            float centerX = bounds.centerX();
                            float centerY = bounds.centerY();
                            // Uses the same caching rule as the per-person gradients. The gradient
                            // is rebuilt and set on the drawer's paint only when the centre
                            // changes, while the rotation goes through the drawer's matrix.
                            if (drawer.sweepGradient == null
                                    || Float.compare(drawer.gradientCenterX, centerX) != 0
                                    || Float.compare(drawer.gradientCenterY, centerY) != 0) {
                                SweepGradient newGradient = new SweepGradient(
                                        centerX,
                                        centerY,
                                        RingDrawer.COLORS,
                                        RingDrawer.POSITIONS
                                );
                                drawer.sweepGradient = newGradient;
                                drawer.gradientCenterX = centerX;
                                drawer.gradientCenterY = centerY;
                                drawer.paint.setShader(newGradient);
                            }
                            Shader ringGradient = drawer.sweepGradient;
                            drawer.matrix.reset();
                            drawer.matrix.setRotate(
                                    AutoButtonClickListener.rotationAt(timeOfDraw),
                                    drawer.gradientCenterX,
                                    drawer.gradientCenterY
                            );
                            ringGradient.setLocalMatrix(drawer.matrix);
                            drawer.paint.setAlpha(Math.max(0, Math.min(255, gradientAlpha)));
                            // The layers are drawn in this order, so later layers paint over
                            // earlier ones.
                            drawer.drawLayer(canvas, bounds, layers, layers.first);
                            drawer.drawLayer(canvas, bounds, layers, layers.second);
                            drawer.drawLayer(canvas, bounds, layers, layers.third);
                        }
                    }
                }
            }

            // A value of -2 becomes a real start time on the first frame drawn after it is set.
            if (fadeStartMillis == -2L) {
                fadeStartMillis = timeOfDraw;
            }

            if (fadeStartMillis != -1L) {
                long elapsedMillis = timeOfDraw - fadeStartMillis;
                // The flash lasts 360 ms: alpha is 230 for the first 60 ms and then fades linearly
                // over 300 ms. For example, 210 ms gives (1 - 150/300) * 230 = 115. At 360 ms or
                // later, the flash ends and the field returns to -1.
                if (elapsedMillis >= 360L) {
                    fadeStartMillis = -1L;
                } else {
                    int alpha = 0;
                    if (elapsedMillis >= 0L && elapsedMillis < 360L) {
                        alpha = elapsedMillis <= 60L
                                ? 230
                                : Math.round((1f - (elapsedMillis - 60L) / 300f) * 230f);
                    }
                    ringPaint.setAlpha(alpha);
                    float radius = getResources().getDimension(R.dimen.common_6dp);
                    canvas.drawRoundRect(displayBounds, radius, radius, ringPaint);
                }
            }

            if (showing && isAttachedToWindow() && isShown()) {
                // Redraws about 30 times a second. The loop stops when the view is hidden or
                // detached, and onVisibilityAggregated restarts it.
                postInvalidateDelayed(33L);
            }
        }
    }

    /**
     * Clamps the edges so the rect never inverts. For example, width 100, height 50 and inset 10
     * give (10,10,90,40), while an inset of 30 on a height of 50 gives a top of 30 and a bottom of
     * max(30, 20) = 30, which is an empty rect.
     */
    private void setRectInset(
            @NonNull RectF outerBounds,
            int width,
            int height,
            int inset
    ) {
        int[] outBounds = insetBounds;
        if (outBounds.length < 4) {
            throw new IllegalArgumentException("outBounds must contain four values");
        }
        int clampedInset = Math.max(0, inset);
        int left = Math.min(clampedInset, Math.max(0, width));
        int top = Math.min(clampedInset, Math.max(0, height));
        int right = Math.max(left, width - clampedInset);
        int bottom = Math.max(top, height - clampedInset);
        outBounds[0] = left;
        outBounds[1] = top;
        outBounds[2] = right;
        outBounds[3] = bottom;
        outerBounds.set(outBounds[0], outBounds[1], outBounds[2], outBounds[3]);
    }

    /**
     * Draws only the part of a bitmap that lies inside cropBounds. sourceBounds is where the
     * bitmap sits in mask space, at one bitmap pixel per mask unit. src is the overlap shifted
     * into bitmap coordinates, and dst is that overlap scaled from crop size to target size and
     * then offset by targetBounds. Example: a source of (40,20,140,120) and a crop of
     * (50,0,350,300) overlap at (50,20,140,120), giving a src of (10,0,100,100).
     */
    public final void drawClippedBitmap(
            @NonNull Canvas canvas,
            @NonNull Bitmap bitmap,
            @NonNull Rect sourceBounds,
            @NonNull RectF targetBounds,
            @NonNull Paint paint
    ) {
        int targetWidth = Math.round(targetBounds.width());
        int targetHeight = Math.round(targetBounds.height());
        RectF dst = dstRectF;
        Rect clipped = clipRect;
        // intersect changes the rect it is called on, so it works on this copy and leaves
        // sourceBounds untouched. It returns false when there is no overlap, in which case both
        // scratch rects are emptied.
        clipped.set(sourceBounds);
        Rect crop = cropBounds;
        Rect src = dstRect;
        if (crop.isEmpty()
                || sourceBounds.isEmpty()
                || targetWidth <= 0
                || targetHeight <= 0
                || !clipped.intersect(crop)) {
            src.setEmpty();
            dst.setEmpty();
            return;
        }

        src.set(
                clipped.left - sourceBounds.left,
                clipped.top - sourceBounds.top,
                clipped.right - sourceBounds.left,
                clipped.bottom - sourceBounds.top
        );

        // The crop is known to be non-empty at this point, so these divisions never divide by
        // zero.
        float horizontalScale = (float) targetWidth / crop.width();
        float verticalScale = (float) targetHeight / crop.height();
        dst.set(
                (clipped.left - crop.left) * horizontalScale,
                (clipped.top - crop.top) * verticalScale,
                (clipped.right - crop.left) * horizontalScale,
                (clipped.bottom - crop.top) * verticalScale
        );
        if (src.isEmpty() || dst.isEmpty()) {
            return;
        }

        dst.offset(targetBounds.left, targetBounds.top);
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    /**
     * Immutable pair of sweep gradients along with the centre they were built for. That centre is
     * compared on each frame to decide whether to rebuild.
     */
    public static final class GradientPair {
        @NonNull
        public final SweepGradient outerGradient;
        @NonNull
        public final SweepGradient innerGradient;
        public final float centerX;
        public final float centerY;

        public GradientPair(
                @NonNull SweepGradient outerGradient,
                @NonNull SweepGradient innerGradient,
                float centerX,
                float centerY
        ) {
            this.outerGradient = outerGradient;
            this.innerGradient = innerGradient;
            this.centerX = centerX;
            this.centerY = centerY;
        }
    }
}
