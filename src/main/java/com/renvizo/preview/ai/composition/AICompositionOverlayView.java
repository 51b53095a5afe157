/*
 * Draws a full-view overlay on the camera preview whose look depends on `state`. It can show
 * tappable target brackets, a dashed guide from a tracked subject to the frame centre, a dimmed
 * reveal with a twinkling particle grid, or a timed light effect that ends on a dashed composition
 * grid. Public show/start methods set the state, store the settings, set start times on the shared
 * animation clock and invalidate. onDraw then branches on state and keeps calling requestNextFrame
 * while anything still moves. Touch and accessibility input work only in STATE_DEFAULT, and
 * finished taps or effects are handed on through posted actions that carry tokens.
 */
package com.renvizo.preview.ai.composition;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.PathParser;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.widget.TouchFeedback;

import java.util.List;

import actions.ShutterMaskFadeEndAction;
import effects.GridColors;
import effects.ParticleRenderer;
import tasks.RevealEndAction;

public final class AICompositionOverlayView extends View {
    public static final int VIEW_ID_NONE = 0;

    /**
     * Drawing modes chosen by the show/start methods. onDraw branches on them, and only
     * STATE_DEFAULT takes touch input or exposes accessibility nodes. STATE_IDLE draws nothing.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DEFAULT = 1;
    private static final int STATE_HINT = 2;
    private static final int STATE_TRIMMED = 3;
    private static final int STATE_TRACKED = 4;
    private static final int STATE_REVEAL = 5;
    private static final int STATE_COMPOSITION_EFFECT = 6;

    /**
     * The guide intro runs on one timeline. The label dot grows over its first 340 ms, the ring
     * fades in from 340 to 500 ms and settles to its hint alpha by 660 ms. isGuideIntroComplete
     * flips only once this total has passed.
     */
    private static final long GUIDE_INTRO_TOTAL_MS = 660L;
    /**
     * The centre dot morphs from the hint look to the aligned look over DOT_ALIGN_SCALE_MS. Its
     * size pulses with a period of DOT_ALIGN_PULSE_MS for as long as it is drawn.
     */
    private static final long DOT_ALIGN_SCALE_MS = 240L;
    private static final long DOT_ALIGN_PULSE_MS = 500L;
    private static final long REVEAL_MS = 500L;
    /**
     * Without a release phase the light effect appears for 1100 ms and then runs a 2000 ms outro,
     * so it ends 3100 ms after the start. With a release phase the 2000 ms outro is counted from
     * the moment releaseLightEffect records.
     */
    private static final long COMPOSITION_EFFECT_INTRO_MS = 1100L;
    private static final long COMPOSITION_EFFECT_OUTRO_DELAY_MS = 2000L;
    /**
     * Span of the outro over which drawParticles gets its fade argument, rising from 0 to 1 once
     * the cutout has fully appeared.
     */
    private static final long COMPOSITION_EFFECT_RELEASE_SCREEN_FADE_MS = 260L;
    private static final long COMPOSITION_EFFECT_TOTAL_MS =
            COMPOSITION_EFFECT_INTRO_MS + COMPOSITION_EFFECT_OUTRO_DELAY_MS;
    /**
     * Full opacity. Used as the particle base alpha in the light effect and as the final
     * centre-guide alpha before it is scaled to 102.
     */
    private static final int REVEAL_MASK_ALPHA = 255;
    /**
     * 153 of 255 is the ring alpha the intro settles on, and the one the trimmed guide always
     * uses.
     */
    private static final int HINT_RING_ALPHA = 153;
    /**
     * A pressed dot shrinks to 85 percent within DOT_PRESS_DURATION_MS. On release it grows past
     * full size to 1.03 and then returns to 1 within DOT_END_DURATION_MS.
     */
    private static final float DOT_PRESSED_SCALE = 0.85f;
    private static final float DOT_RELEASE_OVERSHOOT_SCALE = 1.03f;
    private static final long DOT_PRESS_DURATION_MS = 80L;
    private static final long DOT_END_DURATION_MS = 180L;

    /**
     * Both the bracket growth of each CompositionDot and the cap in CompositionDot.updateAnimation
     * use this duration. Labels appear only once a dot's elapsedMs reaches it.
     */
    private static final long DOT_MOVE_DURATION_MS = 180L;

    /**
     * The light cutout never shrinks below 32 percent of the guide bounds in either direction,
     * however large targetScale gets.
     */
    private static final float REVEAL_MASK_MIN_SIZE_RATIO = 0.32f;

    /**
     * Distances in pixels at or below this mean the subject sits on the centre. No direction can
     * be taken there, so the previous guide angle is kept.
     */
    private static final float POINT_EQUALS_EPSILON = 0.001f;

    /**
     * Dashes are 1 dp long and gaps are DASH_WEIGHT dp, so one dash plus its gap spans 4 dp.
     */
    private static final float DASH_WEIGHT = 3f;

    private static final int HIGHLIGHT_COLOR = 0xFFFFFF31;

    /**
     * The particle grid has 25 columns by 29 rows, 725 cells in total. Each cell's position and
     * wave phases are worked out once in the constructor and read every frame by drawParticles.
     */
    private static final int NORM_GRID_COLS = 25;
    private static final int NORM_GRID_ROWS = 29;
    private static final int NORM_GRID_CELLS = NORM_GRID_COLS * NORM_GRID_ROWS;

    @NonNull public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull public final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The arrow shape is built once by buildArrowPath. arrowPoints holds the tip and the two base
     * corners that drawConnector computes for each connector.
     */
    @NonNull public final Path arrowPath = new Path();
    @NonNull public final float[] arrowPoints = new float[6];
    /**
     * The gradient spans x from 0 to 1 only, so it lands on a connector only after its local
     * matrix is set from that segment's end points, which every dashed draw does first.
     */
    @NonNull public final LinearGradient gradient = new LinearGradient(
            0f, 0f, 1f, 0f,
            0xFFFFFFFF,
            0x4DFFFFFF,
            Shader.TileMode.CLAMP);
    @NonNull public final Matrix gradientMatrix = new Matrix();
    @NonNull public final float[] matrixValues = new float[9];
    /**
     * Output of OverlayMath.buildDashes as x0,y0,x1,y1 groups, passed straight to drawLines. Every
     * connector in a frame reuses it, so each draw must consume it before the next build.
     */
    @NonNull public final float[] segmentBuffer = new float[4096];
    /**
     * OverlayMath.clipToBounds writes the clipped start point here. drawClippedLine and
     * drawGuideLine read it straight back.
     */
    @NonNull public final float[] pointBuffer = new float[2];

    @NonNull public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defined at radius 1 around the origin, so drawGlow scales and moves it through glowMatrix.
     * It stays opaque to 10/17 of the radius and then fades in steps to near zero at the edge.
     */
    @NonNull public final RadialGradient glowGradient = new RadialGradient(
            0f,
            0f,
            1f,
            new int[]{
                    0xFFFFFFFF,
                    0xFFFFFFFF,
                    0x80FFFFFF,
                    0x4FFFFFFF,
                    0x28FFFFFF,
                    0x11FFFFFF,
                    0x06FFFFFF
            },
            new float[]{
                    0f,
                    10f / 17f,
                    11f / 17f,
                    12.5f / 17f,
                    14f / 17f,
                    15.5f / 17f,
                    1f
            },
            Shader.TileMode.CLAMP);
    @NonNull public final Matrix glowMatrix = new Matrix();
    /**
     * 33 filters, blended evenly from white to HIGHLIGHT_COLOR. drawCenterDot picks one by morph
     * progress, so no filter is built per frame.
     */
    @NonNull public final PorterDuffColorFilter[] colorFilters = new PorterDuffColorFilter[33];

    @NonNull public final Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull public final Paint smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull public final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    @NonNull public final Path dotPath = new Path();
    @NonNull public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    @NonNull public final Paint pixelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull public final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull public final Path dimPath = new Path();

    /**
     * Left empty when setDisplayRect gets an invalid rect, and getGuideBounds then falls back to
     * the full view size.
     */
    @NonNull public final RectF displayRect = new RectF();
    /**
     * revealRect and scratchRect are refilled on every reveal frame. moveLightCutout also reuses
     * revealRect for its result.
     */
    @NonNull public final RectF revealRect = new RectF();
    @NonNull public final RectF lightRect = new RectF();
    @NonNull public final RectF scratchRect = new RectF();
    @NonNull public final RectF fallbackBounds = new RectF();
    @NonNull public final RectF subjectBounds = new RectF();
    /**
     * Set to the centre of the guide bounds by each draw path before computeAimPoint or the
     * connectors use it. computeAimPoint reads this field instead of taking a parameter.
     */
    @NonNull public final PointF centerPoint = new PointF();
    @NonNull public final PointF anchorPoint1 = new PointF();
    @NonNull public final PointF anchorPoint2 = new PointF();
    /**
     * Holds the smoothed guide angle for the single-subject path. Each TrackedSubject keeps its
     * own AngleState for the multi-subject path.
     */
    @NonNull public final AngleState dotAngleState = new AngleState();
    @NonNull public final PointF touchPoint = new PointF();

    /**
     * The primary and fallback track results, each with an id that is passed to FilterState as the
     * viewport offset. The fallback is used only when the primary is missing or invalid.
     */
    @Nullable public AICompositionTrackResult trackResult;
    public int primaryTrackId;
    @Nullable public AICompositionTrackResult fallbackTrackResult;
    public int fallbackTrackId;
    /**
     * Shift of the aim point from the track centre, as fractions of the tracked image size. A
     * positive y moves it up, because it is subtracted.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * alignedOnce turns true the first time the subject's dot enters the centre. After that the
     * guide line may show. aligningNow carries the aligning decision from one frame to the next,
     * which gives the hysteresis in drawGuideContent.
     */
    public boolean alignedOnce;
    public boolean aligningNow;

    /**
     * All sizes are in pixels, read from dimension resources once in the constructor.
     */
    public final float largeRadius;
    public final float mediumRadius;
    public final float dotRadius;
    public final float dotStrokeOffset;
    public final float dotInnerStroke;
    public final float halfGuideStroke;
    public final float ringStroke;
    public final float dotGap;
    public final float arrowOffset;
    public final float arrowHeight;
    public final float minDotRadius;
    public final float maxDotRadius;
    public final float dotInnerRadius;
    public final float dotOuterRadius;
    public final float labelOffset;
    public final float dotEdgeInset;
    public final float labelPad;
    /**
     * Draws the corner tiles of unhighlighted brackets. Built once from the bracket sizes.
     */
    @Nullable public final DotTexture dotTextureRenderer;
    /**
     * Offset added to a y position so text drawn at that baseline is vertically centred on it.
     */
    public final float labelBaseline;

    /**
     * Label text for the single subject and its width measured with smallTextPaint, refreshed by
     * updateLabelWidth.
     */
    @NonNull public String subjectLabel = "";
    public float subjectLabelWidth;
    /**
     * Id of the settings whose intro is running. showConfig keeps the intro progress only while
     * this id stays the same.
     */
    @NonNull public String guideTargetId = "";
    /**
     * Zero means the intro has not started. Otherwise it is the animation-clock time at which the
     * intro began, possibly moved back so the elapsed time reads as already complete.
     */
    public long guideIntroStartMs;
    public boolean guideIntroDone;
    /**
     * Zero means no align pulse has started. getDotAlignedElapsedMs then reports one full pulse
     * period, which leaves the dot at full size and fully morphed.
     */
    public long dotAlignStartMs;
    public long revealStartMs;
    /**
     * True only while the light effect timeline is running. It is cleared once the outro ends and
     * the end action is posted.
     */
    public boolean compositionEffectActive;
    public long compositionEffectStartMs;
    public boolean compositionEffectHasRelease;
    /**
     * Normalised pivot that applyPivotOffset moves onto the frame centre. The default of 0.5, 0.5
     * gives no shift once mapped.
     */
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;
    @NonNull public final float[] pivotPoint = new float[2];
    @NonNull public final float[] trackPointBuffer1 = new float[2];
    @NonNull public final float[] trackPointBuffer2 = new float[2];

    /**
     * The settings behind the current state. Null only when idle, and drawGuideContent and
     * drawCompositionGuide draw nothing while it is null.
     */
    @Nullable public ExposureSeekListener currentSettings;
    /**
     * Viewport offset used to map target centres for the static dot positions in
     * updateDotPositions.
     */
    public int trackWidth;
    public int contentRotation;
    /**
     * One dot per target, in the order of settings.targets. The array index doubles as the
     * accessibility virtual view id.
     */
    @NonNull public CompositionDot[] compositionDots = new CompositionDot[0];
    /**
     * Index of the dot under the current gesture, or -1 when none. Only that dot gets the press
     * scale.
     */
    public int activeDotIndex = -1;
    /**
     * The press animation moves the scale from pressScaleStart to its goal, starting at
     * pressStartMs. currentPressScale holds the value of the last frame, so a new press or release
     * starts from there.
     */
    public float currentPressScale = 1f;
    public float pressScaleStart = 1f;
    public long pressStartMs;
    public boolean pressing;
    /**
     * When set, the running animation is the release curve. When it ends, a click is handled if a
     * dot id is active.
     */
    public boolean pressReleased;
    /**
     * Id of the dot chosen by a completed tap. Non-empty means no further tap is accepted until
     * resetInteraction.
     */
    @NonNull public String activeDotId = "";
    /**
     * Set while the click action is posted but not yet run. It stops a second post for the same
     * tap.
     */
    public boolean clickPending;
    public boolean touchHeld;
    /**
     * Bumped by every resetInteraction. The value is captured into the posted click action, so an
     * old action carries a stale token.
     */
    public long interactionId;
    @Nullable public SubjectSelectionClickListener subjectClickListener;

    /**
     * Zoom factor that decides how small the light cutout starts, always at least 1 after
     * clampScale.
     */
    public float targetScale = 1f;

    @NonNull
    public final AnimationClock animationClock = new AnimationClock();
    /**
     * Bumped whenever a light effect starts or the view resets. The value is captured into the
     * posted end action.
     */
    public long animationVersion;
    /**
     * Makes onDraw refresh the accessibility tree only once after each change of targets or
     * visibility.
     */
    public boolean rootInvalidated;
    /**
     * Keeps the light-effect end action to a single post per effect run.
     */
    public boolean endEventPosted;
    @Nullable public Runnable compositionLightEffectFinishedCallback;

    /**
     * Normalised grid coordinates from 0 to 1 for each cell, in rows of 25.
     */
    @NonNull public final float[] gridU = new float[NORM_GRID_CELLS];
    @NonNull public final float[] gridV = new float[NORM_GRID_CELLS];
    /**
     * Sine and cosine of four fixed per-cell phases. drawParticles adds a moving angle with the
     * angle-sum identity, so it needs no trig call per particle.
     */
    @NonNull public final float[] waveSinA = new float[NORM_GRID_CELLS];
    @NonNull public final float[] waveCosA = new float[NORM_GRID_CELLS];
    @NonNull public final float[] waveSinB = new float[NORM_GRID_CELLS];
    @NonNull public final float[] waveCosB = new float[NORM_GRID_CELLS];
    @NonNull public final float[] waveSinC = new float[NORM_GRID_CELLS];
    @NonNull public final float[] waveCosC = new float[NORM_GRID_CELLS];
    @NonNull public final float[] waveSinD = new float[NORM_GRID_CELLS];
    @NonNull public final float[] waveCosD = new float[NORM_GRID_CELLS];
    /**
     * Holds ARGB colours taken from GridColors.colors, not indices, picked along a diagonal of the
     * grid.
     */
    @NonNull public final int[] gridColorIndex = new int[NORM_GRID_CELLS];

    public int state = STATE_IDLE;
    /**
     * Guide layout chosen by updateSymmetryMode: 0 cross, 1 thirds, 2 horizontal line, 3 vertical
     * line, 4 and 5 diagonals. Any other value draws no guide.
     */
    public int symmetryMode = 1;

    /**
     * Only the first subjectCount entries are live. clearTrackState sets the count to zero but
     * resets every entry.
     */
    @NonNull public TrackedSubject[] subjects = new TrackedSubject[0];
    public int subjectCount;
    /**
     * In the tracked state, the subject with this id is left out when subject dots are drawn.
     */
    @NonNull public String activeSubjectId = "";
    /**
     * -1 until releaseLightEffect records the effect's elapsed time at release. The outro is timed
     * from that value.
     */
    public long lightEffectReleaseMsValue = -1L;
    /**
     * Alpha that drives the cutout during the appear phase of a light effect with a release phase.
     */
    @NonNull public final LightEffectState lightEffectValue = new LightEffectState();

    @NonNull public final SubjectRenderer subjectRenderer;
    @NonNull public final ParticleRenderer particleRenderer;
    @NonNull public final AccessibilityHelper accessibilityHelper;

    /**
     * Builds paints, the arrow path, the glow filters and the particle tables once, so onDraw
     * allocates almost nothing.
     */
    public AICompositionOverlayView(PreviewActivity activity) {
        super(activity);
        subjectRenderer = new SubjectRenderer(activity);
        particleRenderer = new ParticleRenderer(getResources());
        accessibilityHelper = new AccessibilityHelper(this);
        // Accessibility runs through virtual views for the dots, but stays off until subject
        // selection is shown.
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);
        setSubjectSelectionAccessibilityActive(false);
        // Needed so onDraw is called even though this view has no background of its own.
        setWillNotDraw(false);

        for (int k = 0; k < NORM_GRID_ROWS; k++) {
            // v runs from 0 to 1 across the 29 rows and u from 0 to 1 across the 25 columns, both
            // ends included.
            final float v = k / 28.0f;
            for (int j = 0; j < NORM_GRID_COLS; j++) {
                final int cell = k * NORM_GRID_COLS + j;
                final float u = j / 24.0f;
                gridU[cell] = u;
                gridV[cell] = v;
                // Each wave is a plane wave over the grid with its own direction and frequency.
                // Only its phase is stored, as sine and cosine, and time is added per frame in
                // drawParticles.
                storeWave((0.18f * v + 1.05f * u) * 6.2831855f, cell, 0);
                storeWave((0.12f * u - 0.95f * v) * 6.2831855f, cell, 1);
                storeWave((1.34f * v + 1.72f * u) * 6.2831855f, cell, 2);
                storeWave((2.18f * u - 0.58f * v) * 6.2831855f, cell, 3);

                // Picks one of four palette colours along a diagonal gradient.
                int colorIndex = Math.max(0, Math.min(3, (int) ((0.28f * v + u * 0.82f) / 1.1f * 4)));
                // For example, u = 0.5 and v = 0.5 give 0.55 / 1.1 × 4 = 2. The far corner u = v =
                // 1 gives 4, which is clamped to 3.
                gridColorIndex[cell] = GridColors.colors[colorIndex];
            }
        }

        largeRadius = dimen(R.dimen.common_28dp);
        mediumRadius = dimen(R.dimen.common_22dp);
        // The centre dot's fill radius is half of mediumRadius. drawCenterDot and
        // getAlignTouchDistance both use this.
        dotRadius = mediumRadius * 0.5f;
        dotStrokeOffset = dimen(R.dimen.common_6dp);
        dotInnerStroke = dimen(R.dimen.common_4dp);
        // Half of a 30 dp span. It sets the ring's inner edge, and with ringStroke it sets how far
        // connectors stop short of the centre.
        halfGuideStroke = dimen(R.dimen.common_30dp) * 0.5f;
        ringStroke = dimen(R.dimen.common_5dp);
        dotGap = dimen(R.dimen.common_15dp);
        dimen(R.dimen.common_6dp);
        dimen(R.dimen.common_4dp);
        dimen(R.dimen.common_10dp);

        dotPaint.setColor(0xFFFFFFFF);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setShader(gradient);
        linePaint.setDither(true);
        arrowPaint.setColor(0xFFFFFFFF);
        arrowPaint.setStyle(Paint.Style.FILL);
        // One dp in pixels is the scale of the arrow shape. The arrow's offset and width are both
        // 10 dp.
        float unit = dimen(R.dimen.common_1dp);
        arrowOffset = 10.0f * unit;
        arrowHeight = arrowOffset;
        buildArrowPath(unit);
        glowPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        scrimPaint.setColor(0x80000000);
        scrimPaint.setStyle(Paint.Style.FILL);
        smallTextPaint.setColor(0xFFFFFFFF);
        smallTextPaint.setStyle(Paint.Style.FILL);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setTextSize(dimen(R.dimen.common_8dp));
        smallTextPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Caches the small text metrics once. Labels measured later reuse this paint.
        smallTextPaint.getFontMetrics(fontMetrics);

        // The bracket size of a dot grows from minDotRadius to maxDotRadius, plus any extra its
        // label needs.
        minDotRadius = dimen(R.dimen.common_40dp);
        maxDotRadius = dimen(R.dimen.common_70dp);
        dotInnerRadius = dimen(R.dimen.common_15dp);
        dotOuterRadius = dimen(R.dimen.common_20dp);
        labelOffset = dimen(R.dimen.common_12dp);
        dotEdgeInset = dimen(R.dimen.common_6dp);
        labelPad = dimen(R.dimen.common_10dp);

        outlinePaint.setColor(0xFFFFFFFF);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(dimen(R.dimen.common_2dp));
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        // DotTexture receives the same sizes the brackets use, so its tiles match the drawn
        // outline.
        dotTextureRenderer = new DotTexture(
                labelOffset,
                dotOuterRadius,
                labelPad,
                outlinePaint.getStrokeWidth(),
                dimen(R.dimen.common_1dp));

        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(dimen(R.dimen.common_9dp));
        // Builds a weight-600 variant of the sans-serif family for the dot labels.
        labelPaint.setTypeface(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), 600, false)
                : Typeface.create("sans-serif-medium", Typeface.NORMAL));
        labelPaint.setShadowLayer(dimen(R.dimen.common_1dp), 0f, dimen(R.dimen.common_1dp), 0x40000000);
        Paint.FontMetrics labelMetrics = labelPaint.getFontMetrics();
        // With ascent -20 and descent 5, labelBaseline is 7.5. A baseline at y + 7.5 puts the
        // midpoint of the text at y.
        labelBaseline = -(labelMetrics.ascent + labelMetrics.descent) * 0.5f;

        // With 33 filters, filter c gets blend fraction c / 32. Filter 0 is plain white and filter
        // 32 is HIGHLIGHT_COLOR.
        int lastColorFilterIndex = colorFilters.length - 1;
        for (int c = 0; c <= lastColorFilterIndex; c++) {
            float progress = lastColorFilterIndex == 0 ? 1f : (float) c / lastColorFilterIndex;
            colorFilters[c] = new PorterDuffColorFilter(
                    blendColors(progress, 0xFFFFFFFF, HIGHLIGHT_COLOR),
                    PorterDuff.Mode.SRC_IN);
        }

        pixelPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(0x80000000);
        dimPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns the size rounded to whole pixels, as getDimensionPixelSize does.
     */
    public final int dimen(int dimenRes) {
        return getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * Edges count as inside, unlike RectF.contains, which leaves out the right and bottom edges.
     */
    public static boolean containsPoint(@NonNull RectF rect, @NonNull PointF point) {
        return point.x >= rect.left && point.x <= rect.right
                && point.y >= rect.top && point.y <= rect.bottom;
    }

    /**
     * The fraction is clamped to 0..1 first, so lerp(10, 20, 1.5) gives 20 and never goes past the
     * end.
     */
    public static float lerp(float start, float end, float fraction) {
        return clamp01(fraction) * (end - start) + start;
    }

    /**
     * Blends each ARGB channel on its own and rounds it. Halfway from 0xFFFFFFFF to 0xFF000000,
     * each colour channel becomes round(127.5) = 128.
     */
    public static int blendColors(float fraction, int startColor, int endColor) {
        float p = clamp01(fraction);
        int a0 = Color.alpha(startColor);
        int r0 = Color.red(startColor);
        int g0 = Color.green(startColor);
        int b0 = Color.blue(startColor);
        int a1 = Color.alpha(endColor);
        int r1 = Color.red(endColor);
        int g1 = Color.green(endColor);
        int b1 = Color.blue(endColor);
        return Color.argb(
                Math.round(lerp(a0, a1, p)),
                Math.round(lerp(r0, r1, p)),
                Math.round(lerp(g0, g1, p)),
                Math.round(lerp(b0, b1, p)));
    }

    /**
     * Maps a track result's centre, moved by the touch offset, to a point in rect. Returns null
     * when the track is invalid or FilterState can't map it. The returned object is the caller's
     * point, filled in place, and buffer is left holding the normalised position.
     */
    @Nullable
    public static PointF findTrackPoint(@Nullable AICompositionTrackResult result, int viewportOffset, float touchOffsetX, float touchOffsetY,
                                        @NonNull float[] buffer, @NonNull PointF point,
                                        @NonNull RectF rect) {
        // The x offset is added in image pixels while the y offset is subtracted, so a positive
        // touchOffsetY moves the point up in the image.
        if (!hasValidTrack(result) || !FilterState.mapTrackPoint(
                touchOffsetX * result.imageWidth + result.center.x,
                result.center.y - touchOffsetY * result.imageHeight,
                result.imageWidth,
                result.imageHeight,
                viewportOffset,
                buffer)) {
            return null;
        }
        // Scales the normalised buffer position into rect. For example, 0.25 in a rect from 100 to
        // 500 gives 200.
        point.set(
                rect.width() * buffer[0] + rect.left,
                rect.height() * buffer[1] + rect.top);
        return point;
    }

    public static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Moves a dot in a straight line from trailFrom to trailTo over 48 ms, then snaps to the end
     * and stops. At 24 ms the dot sits halfway.
     */
    public static void updateDotMotion(@NonNull CompositionDot dot, long nowMs) {
        if (!dot.trailActive) {
            return;
        }
        long elapsedMs = Math.max(0L, nowMs - dot.trailAnchorMs);
        dot.current.set(
                OverlayMath.lerp(dot.trailFrom.x, dot.trailTo.x, Math.max(0L, elapsedMs) / 48f),
                OverlayMath.lerp(dot.trailFrom.y, dot.trailTo.y, Math.max(0L, elapsedMs) / 48f));
        // The final snap makes sure the dot rests exactly on trailTo and stops updateDotPositions
        // from counting it as moving.
        if (elapsedMs >= 48L) {
            dot.current.set(dot.trailTo);
            dot.trailActive = false;
        }
    }

    /**
     * Zero, negative, NaN and infinite scales become 1, and anything below 1 is raised to 1. So
     * 0.5 gives 1 and 2.5 stays 2.5.
     */
    public static float clampScale(float value) {
        if (value <= 0f || Float.isNaN(value) || Float.isInfinite(value)) {
            return 1f;
        }
        return Math.max(1f, value);
    }

    /**
     * Parses the arrow shape from path data, scales it by one dp, moves it so its tip reference
     * sits at the origin, and rotates it by -90 degrees. drawConnector then needs only a translate
     * and one rotation by the connector angle.
     */
    private void buildArrowPath(float strokeWidth) {
        arrowPath.rewind();
        if (strokeWidth <= 0f) {
            return;
        }
        Path unitArrow = PathParser.createPathFromPathData(
                "M0.962918,7.26675 L3.98015,1.83573 C4.42466,1.03562 5.57534,1.03562 6.01985,1.83573 L9.03708,7.26675 C9.46909,8.04437 8.9068,9 8.01723,9 H1.98277 C1.0932,9 0.530907,8.04437 0.962918,7.26675 Z");
        // If parsing fails, arrowPath stays empty and connectors draw without an arrow head.
        if (unitArrow == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(strokeWidth, strokeWidth);
        unitArrow.transform(matrix, arrowPath);
        arrowPath.offset(-5f * strokeWidth, strokeWidth * -1.23565f);
        Matrix rotation = new Matrix();
        rotation.setRotate(-90f);
        arrowPath.transform(rotation);
    }

    /**
     * A null rect or one with zero or negative size empties displayRect, so getGuideBounds falls
     * back to the whole view.
     */
    public void setDisplayRect(@Nullable RectF rect) {
        if (rect != null && !(rect.width() <= 0f) && !(rect.height() <= 0f)) {
            displayRect.set(rect);
        } else {
            displayRect.setEmpty();
        }
        // The default symmetry layout depends on the aspect of the bounds, so it is chosen again
        // whenever they change.
        updateSymmetryMode();
        invalidate();
    }

    /**
     * Only the target brackets use contentRotation, so a redraw is needed only in STATE_DEFAULT.
     */
    public void setSubjectSelectionContentRotation(int rotationDegrees) {
        if (contentRotation != rotationDegrees) {
            contentRotation = rotationDegrees;
            if (state == STATE_DEFAULT) {
                invalidate();
            }
        }
    }

    /**
     * Enters target-selection mode. applyTargets keeps or rebuilds the dots, and then the view is
     * shown and made reachable for accessibility.
     */
    public final void showSubjectSelection(int width, int rotationDegrees, @NonNull ExposureSeekListener settings) {
        applyTargets(width, rotationDegrees, settings);
        setVisibility(VISIBLE);
        setSubjectSelectionAccessibilityActive(true);
        invalidate();
    }

    /**
     * Enters the hint state for a guide. The intro timeline carries over only when the guide id
     * stays the same, and all track and subject state is dropped.
     */
    public final void showConfig(@NonNull ExposureSeekListener settings) {
        boolean sameGuideTarget = settings.id.equals(guideTargetId);
        // Elapsed intro time is read before animationClock.reset(), because the clock measures
        // against an offset and a paused state that the reset can change.
        long preservedGuideIntroMs = sameGuideTarget ? getGuideIntroElapsedMs() : 0L;
        animationClock.reset();
        state = STATE_HINT;
        currentSettings = settings;
        updateLabelWidth(settings);
        if (!sameGuideTarget) {
            guideTargetId = settings.id;
            guideIntroStartMs = 0L;
            guideIntroDone = false;
        } else {
            // If the intro was 300 ms in, the start becomes now minus 300, so it goes on from the
            // same point. A finished intro is backdated by at least 660 ms so it still reads as
            // complete.
            if (!guideIntroDone && guideIntroStartMs > 0L) {
                guideIntroStartMs = getAnimationUptimeMs() - preservedGuideIntroMs;
            } else if (guideIntroDone) {
                guideIntroStartMs = getAnimationUptimeMs()
                        - Math.max(GUIDE_INTRO_TOTAL_MS, preservedGuideIntroMs);
            }
        }
        // Drops tracks, angle smoothing and subjects, so the new hint starts with no line until a
        // track arrives.
        clearTrackState();
        dotAlignStartMs = 0L;
        revealStartMs = 0L;
        compositionEffectActive = false;
        compositionEffectStartMs = 0L;
        targetScale = 1f;
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Enters the tracked state. The intro is forced complete and the align pulse starts now, so
     * drawCenterDot begins morphing the centre dot from its hint look.
     */
    public final void startTrackedEffect(@NonNull ExposureSeekListener settings) {
        long preservedGuideIntroMs = getGuideIntroElapsedMs();
        animationClock.reset();
        state = STATE_TRACKED;
        currentSettings = settings;
        updateLabelWidth(settings);
        // Finishes the intro while keeping any elapsed time beyond 660 ms, so the ring and label
        // stay in their final phase.
        completeGuideIntro(preservedGuideIntroMs);
        dotAlignStartMs = getAnimationUptimeMs();
        revealStartMs = 0L;
        compositionEffectActive = false;
        compositionEffectStartMs = 0L;
        targetScale = 1f;
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Enters the trimmed state, which shows only guide lines and the hint ring. An intro that has
     * started is forced complete, and one that never started is left untouched.
     */
    public final void startTrimmedGuide(@NonNull ExposureSeekListener settings) {
        long preservedGuideIntroMs = getGuideIntroElapsedMs();
        animationClock.reset();
        state = STATE_TRIMMED;
        currentSettings = settings;
        updateLabelWidth(settings);
        if (guideIntroDone || guideIntroStartMs > 0L) {
            completeGuideIntro(preservedGuideIntroMs);
        }
        dotAlignStartMs = 0L;
        revealStartMs = 0L;
        compositionEffectActive = false;
        compositionEffectStartMs = 0L;
        targetScale = 1f;
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Enters the reveal state. The mask alpha ramps up over REVEAL_MS from now, and the cutout is
     * sized from imageScale.
     */
    public final void startRevealEffect(@NonNull ExposureSeekListener settings, float imageScale) {
        animationClock.reset();
        state = STATE_REVEAL;
        currentSettings = settings;
        revealStartMs = getAnimationUptimeMs();
        compositionEffectActive = false;
        compositionEffectStartMs = 0L;
        targetScale = clampScale(imageScale);
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Starts the light effect timeline without resetting the animation clock. With useReleasePhase
     * the appear phase lasts until releaseLightEffect is called; without it, the phases are timed.
     */
    public final void startCompositionLightEffect(@NonNull ExposureSeekListener settings, float imageScale, boolean useReleasePhase) {
        state = STATE_COMPOSITION_EFFECT;
        currentSettings = settings;
        updateSymmetryMode();
        targetScale = clampScale(imageScale);
        compositionEffectActive = true;
        // Starting the effect moves the guide dim/reveal timing, and bumping animationVersion
        // makes any end action still posted from an earlier run carry an old token.
        compositionEffectStartMs = getAnimationUptimeMs();
        compositionEffectHasRelease = useReleasePhase;
        lightEffectReleaseMsValue = -1L;
        lightEffectValue.alpha = 0f;
        animationVersion++;
        endEventPosted = false;
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Does something only during a light effect with a release phase, and only the first time.
     * Later calls find lightEffectReleaseMsValue already set.
     */
    public final void releaseLightEffect() {
        if (state != STATE_COMPOSITION_EFFECT || !compositionEffectHasRelease) {
            return;
        }
        if (lightEffectReleaseMsValue < 0L) {
            // Full alpha turns the appear cutout into the whole bounds, and the recorded release
            // time begins the outro on the next frame.
            lightEffectValue.alpha = 1f;
            if (lightEffectReleaseMsValue < 0L) {
                lightEffectReleaseMsValue = getCompositionLightEffectElapsedMs();
            }
            invalidate();
        }
    }

    public void setCompositionLightEffectFinishedCallback(@Nullable Runnable callback) {
        compositionLightEffectFinishedCallback = callback;
    }

    public void setSubjectSelectionClickCallback(@Nullable SubjectSelectionClickListener listener) {
        subjectClickListener = listener;
    }

    /**
     * Returns every field to its starting value and hides the view. interactionId and
     * animationVersion are bumped, so tokens held by pending posted actions no longer match.
     */
    public final void resetAll() {
        animationClock.reset();
        state = STATE_IDLE;
        currentSettings = null;
        resetInteraction();
        compositionDots = new CompositionDot[0];
        trackWidth = 0;
        contentRotation = 0;
        rootInvalidated = false;
        setSubjectSelectionAccessibilityActive(false);
        symmetryMode = 1;
        pivotX = 0.5f;
        pivotY = 0.5f;
        touchOffsetX = 0f;
        touchOffsetY = 0f;
        clearTrackState();
        subjectLabel = "";
        subjectLabelWidth = 0f;
        guideTargetId = "";
        guideIntroStartMs = 0L;
        guideIntroDone = false;
        dotAlignStartMs = 0L;
        revealStartMs = 0L;
        compositionEffectActive = false;
        compositionEffectStartMs = 0L;
        compositionEffectHasRelease = false;
        lightEffectReleaseMsValue = -1L;
        lightEffectValue.alpha = 0f;
        targetScale = 1f;
        animationVersion++;
        endEventPosted = false;
        setVisibility(GONE);
        invalidate();
    }

    /**
     * Turns the intro flag on lazily, the first time it is asked after 660 ms of intro time, and
     * never turns it off here.
     */
    public final boolean isGuideIntroComplete() {
        if (!guideIntroDone && guideIntroStartMs > 0L && getGuideIntroElapsedMs()
                >= GUIDE_INTRO_TOTAL_MS) {
            guideIntroDone = true;
        }
        return guideIntroDone;
    }

    /**
     * Marks the intro done and backdates its start by at least GUIDE_INTRO_TOTAL_MS. With
     * elapsedMs 900 the start becomes now minus 900, so time-based visuals stay past their end.
     */
    public final void completeGuideIntro(long elapsedMs) {
        if (currentSettings != null && guideTargetId.isEmpty()) {
            guideTargetId = currentSettings.id;
        }
        guideIntroDone = true;
        guideIntroStartMs =
                getAnimationUptimeMs() - Math.max(GUIDE_INTRO_TOTAL_MS, elapsedMs);
    }

    /**
     * Starts the intro clock only in the hint state and only once per target. Later calls keep the
     * first start time.
     */
    public final void markGuideIntroStart() {
        if (state == STATE_HINT && !guideIntroDone && guideIntroStartMs <= 0L) {
            guideIntroStartMs = getAnimationUptimeMs();
        }
    }

    /**
     * Schedules the next frame on the animation tick. A paused animation clock stops the frame
     * loop without changing any state.
     */
    public final void requestNextFrame() {
        if (!animationClock.paused) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * The helper gets hover events first, so touch exploration can focus individual dots.
     */
    @Override
    public final boolean dispatchHoverEvent(@NonNull MotionEvent event) {
        return accessibilityHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event);
    }

    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        return accessibilityHelper.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Always reports the click as handled. activateDot calls the base version directly when it
     * needs click side effects.
     */
    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFocusChanged(boolean gained, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gained, direction, previouslyFocusedRect);
        accessibilityHelper.onFocusChanged(gained, direction, previouslyFocusedRect);
    }

    /**
     * Outside subject selection the view is left out of focus and accessibility, and the virtual
     * dot tree is rebuilt so services drop the old nodes.
     */
    private void setSubjectSelectionAccessibilityActive(boolean active) {
        setFocusable(active);
        ViewCompat.setImportantForAccessibility(
                this,
                active ? ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES
                        : ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        accessibilityHelper.invalidateRoot();
    }

    /**
     * Dispatches on state. Every branch reads time from getAnimationUptimeMs and asks for another
     * frame only while something is still animating.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_IDLE) {
            return;
        }
        // Either displayRect or the whole view. All geometry this frame is laid out inside it.
        RectF rect = getGuideBounds();
        if (state == STATE_DEFAULT) {
            float pressProgress;
            // When no press is animating, the last scale is kept, so a dot held down stays at
            // 0.85.
            if (!pressing) {
                pressProgress = currentPressScale;
            } else {
                long elapsed = Math.max(0L, getAnimationUptimeMs() - pressStartMs);
                boolean releasing = pressReleased;
                long duration = releasing ? DOT_END_DURATION_MS : DOT_PRESS_DURATION_MS;
                if (releasing) {
                    float start = pressScaleStart;
                    // Release curve over 180 ms: the first 120 ms ease from the start scale to
                    // 1.03, the last 60 ms ease back to 1. At 90 ms, progress 0.5 maps to 0.75 of
                    // the way up.
                    float progress = OverlayMath.clampUnit(Math.max(0L, elapsed) / 180.0f);
                    // Overshoots slightly past full size before settling back.
                    if (progress < 0.6666667f) {
                        pressProgress = OverlayMath.lerp(start, DOT_RELEASE_OVERSHOOT_SCALE,
                                OverlayMath.easeOut(progress / 0.6666667f));
                    } else {
                        pressProgress = OverlayMath.lerp(DOT_RELEASE_OVERSHOOT_SCALE, 1.0f,
                                OverlayMath.easeOut((progress - 0.6666667f) / 0.3333333f));
                    }
                } else {
                    // The press curve eases from the current scale to 0.85 over 80 ms, so a quick
                    // re-press starts from wherever the last animation stopped.
                    pressProgress = OverlayMath.lerp(pressScaleStart, DOT_PRESSED_SCALE,
                            OverlayMath.easeOut(Math.max(0L, elapsed) / 80.0f));
                }
                currentPressScale = pressProgress;
                // At the end, a release curve counts as a click: the dot returns to 1 and the
                // chosen dot is handed on once. A press curve leaves the dot held at 0.85.
                if (elapsed >= duration) {
                    boolean shouldClick = pressReleased;
                    pressing = false;
                    pressReleased = false;
                    currentPressScale = shouldClick ? 1.0f : DOT_PRESSED_SCALE;
                    if (shouldClick) {
                        // A release with no chosen dot, such as a finger that slid off or a
                        // cancelled gesture, just clears the interaction.
                        if (activeDotId.isEmpty()) {
                            resetInteraction();
                        } else if (!clickPending && !activeDotId.isEmpty()) {
                            clickPending = true;
                            long token = interactionId;
                            String dotId = activeDotId;
                            // The tap is posted rather than handled inside onDraw. The posted
                            // action gets the interaction token and dot id taken now, while
                            // clickPending blocks more posts until the interaction resets.
                            post(new ShutterMaskFadeEndAction(this, token, dotId, 4));
                        }
                    }
                    pressProgress = currentPressScale;
                }
            }
            // Dot positions and bounds are refreshed before drawing, so brackets, hit testing and
            // accessibility bounds all use this frame's layout.
            boolean activeDotsAnimating = updateDotPositions(rect);
            // The accessibility tree is rebuilt once after targets change, when the dots have real
            // positions for the first time.
            if (!rootInvalidated) {
                rootInvalidated = true;
                accessibilityHelper.invalidateRoot();
            }
            for (int i = 0; i < compositionDots.length; i++) {
                CompositionDot dot = compositionDots[i];
                if (!dot.visible) {
                    continue;
                }
                // The chosen dot is drawn in the highlight colour without tiles, which marks it as
                // picked until the interaction resets.
                boolean highlighted =
                        !activeDotId.isEmpty() && dot.id.equals(activeDotId);
                int color = highlighted ? HIGHLIGHT_COLOR : 0xFFFFFFFF;
                outlinePaint.setColor(color);
                labelPaint.setColor(color);
                float scale = i == activeDotIndex ? pressProgress : 1f;
                int save = canvas.save();
                // Scale first, then rotate, both about the dot centre, so the press shrink and the
                // content rotation keep the dot where it is.
                canvas.scale(scale, scale, dot.current.x, dot.current.y);
                canvas.rotate(contentRotation, dot.current.x, dot.current.y);
                // Arm lengths of the corner brackets grow with the dot's elapsed time. openX runs
                // towards dotOuterRadius, and openY towards the dot's own minRadius, which leaves
                // room for the label on the bottom edge.
                float openX = OverlayMath.growValue(dotInnerRadius, dotOuterRadius, dot.elapsedMs);
                float openY = OverlayMath.growValue(dotInnerRadius, dot.minRadius, dot.elapsedMs);
                // radiusScale is the full side of the square bracket, so half of it sets each edge
                // around the centre.
                float tileHalf = dot.radiusScale * 0.5f;
                float left = dot.current.x - tileHalf;
                float top = dot.current.y - tileHalf;
                float right = dot.current.x + tileHalf;
                float bottom = dot.current.y + tileHalf;
                // The four tiles are drawn at the corners and rotated in quarter turns. The bottom
                // corners take tiles chosen from both arm lengths because their horizontal arms
                // are shorter.
                if (!highlighted && dotTextureRenderer != null) {
                    DotTexture.Tile[][] tiles = dotTextureRenderer.tiles;
                    DotTexture.Tile cornerTile = tiles[dotTextureRenderer.tileIndex(openX)][dotTextureRenderer.tileIndex(openX)];
                    DotTexture.Tile topTile = tiles[dotTextureRenderer.tileIndex(openY)][dotTextureRenderer.tileIndex(openX)];
                    DotTexture.Tile bottomTile = tiles[dotTextureRenderer.tileIndex(openX)][dotTextureRenderer.tileIndex(openY)];
                    dotTextureRenderer.drawTile(canvas, cornerTile, left, top, 0f);
                    dotTextureRenderer.drawTile(canvas, cornerTile, right, top, 90f);
                    dotTextureRenderer.drawTile(canvas, topTile, right, bottom, 180f);
                    dotTextureRenderer.drawTile(canvas, bottomTile, left, bottom, 270f);
                }
                // Rounded corner brackets; 0.44771525 places the cubic control points of a quarter circle.
                float labelInternalRadius = Math.min(
                        labelPad,
                        openX);
                float topControl = labelInternalRadius * 0.44771525f;
                dotPath.reset();
                dotPath.moveTo(left, top + openX);
                dotPath.lineTo(left, top + labelInternalRadius);
                dotPath.cubicTo(
                        left,
                        top + topControl,
                        left + topControl,
                        top,
                        left + labelInternalRadius,
                        top);
                dotPath.lineTo(left + openX, top);
                dotPath.moveTo(right - openX, top);
                dotPath.lineTo(right - labelInternalRadius, top);
                dotPath.cubicTo(
                        right - topControl,
                        top,
                        right,
                        top + topControl,
                        right,
                        top + labelInternalRadius);
                dotPath.lineTo(right, top + openX);
                // The bottom corner radius may not go past the shorter bottom arm, openY, so the
                // curve never runs beyond the straight part.
                float topRadius = Math.min(
                        labelInternalRadius,
                        openY);
                float bottomControl = topRadius * 0.44771525f;
                // Bottom corners keep vertical arms of length openX and horizontal arms of length
                // openY. Each corner is a separate subpath started by moveTo, so the corners never
                // join.
                dotPath.moveTo(left, bottom - openX);
                dotPath.lineTo(left, bottom - topRadius);
                dotPath.cubicTo(
                        left,
                        bottom - bottomControl,
                        left + bottomControl,
                        bottom,
                        left + topRadius,
                        bottom);
                dotPath.lineTo(left + openY, bottom);
                dotPath.moveTo(right - openY, bottom);
                dotPath.lineTo(right - topRadius, bottom);
                dotPath.cubicTo(
                        right - bottomControl,
                        bottom,
                        right,
                        bottom - bottomControl,
                        right,
                        bottom - topRadius);
                dotPath.lineTo(right, bottom - openX);
                canvas.drawPath(dotPath, outlinePaint);
                // Labels show only once the bracket has finished growing, and sit centred on the
                // bottom edge through labelBaseline.
                if (dot.elapsedMs >= DOT_MOVE_DURATION_MS
                        && !dot.label.isEmpty()) {
                    canvas.drawText(
                            dot.label,
                            dot.current.x,
                            dot.radiusScale * 0.5f + dot.current.y + labelBaseline,
                            labelPaint);
                }
                canvas.restoreToCount(save);
            }
            // Frames keep coming only while a dot is growing or gliding or a press is animating,
            // and stop once everything is at rest.
            if (activeDotsAnimating || pressing) {
                requestNextFrame();
            }
            return;
        }
        if (state == STATE_HINT) {
            drawGuideContent(canvas, rect, false);
            return;
        }
        if (state == STATE_TRIMMED) {
            // With several subjects, each aligned subject that has any valid track gets its own
            // smoothed guide line, and the hint ring is drawn once if any line was drawn.
            if (subjectCount > 0) {
                centerPoint.set(rect.centerX(), rect.centerY());
                boolean subjectsDrawn = false;
                for (int i = 0; i < subjectCount; i++) {
                    TrackedSubject subject = subjects[i];
                    PointF line = null;
                    // Subjects that never aligned pass null, so computeAimPoint returns null and
                    // no line is drawn for them.
                    if (subject.aligned) {
                        if (hasValidTrack(subject.trackResult)
                                || !hasValidTrack(subject.trackResult) && hasValidTrack(subject.fallbackTrack)) {
                            line = findSubjectPoint(subject, rect);
                        }
                    }
                    // computeAimPoint reads centerPoint, which is why the centre is set before
                    // this loop.
                    PointF anchor = computeAimPoint(line, subject.angleState, subject.touchPoint, rect);
                    if (anchor != null) {
                        drawGuideLine(canvas, anchor, centerPoint, rect);
                        subjectsDrawn = true;
                    }
                }
                if (subjectsDrawn) {
                    drawGuideRing(canvas, centerPoint, HINT_RING_ALPHA);
                }
                return;
            }
            // Single-subject trimmed guide: the line shows only after the subject has aligned once
            // and while the primary or fallback track is valid.
            centerPoint.set(rect.centerX(), rect.centerY());
            PointF line = null;
            if (alignedOnce) {
                if (hasValidTrack(trackResult)
                        || !hasValidTrack(trackResult) && hasValidTrack(fallbackTrackResult)) {
                    line = findAimPoint(rect);
                }
            }
            // The aim point comes from the smoothed angle at a distance past the bounds edge, and
            // drawGuideLine clips the line to the bounds.
            PointF anchor = computeAimPoint(line, dotAngleState, touchPoint, rect);
            if (anchor != null) {
                drawGuideLine(canvas, anchor, centerPoint, rect);
            }
            if (anchor != null) {
                drawGuideRing(canvas, centerPoint, HINT_RING_ALPHA);
            }
            return;
        }
        if (state == STATE_TRACKED) {
            drawGuideContent(canvas, rect, true);
            return;
        }
        if (state == STATE_REVEAL) {
            // Reveal frame: everything outside the light cutout is dimmed, and particles fill the
            // cutout with alpha ramping from 0 to 255 over REVEAL_MS. It redraws every frame
            // because the particles never stop moving.
            RectF lightBounds = computeLightRect(rect);
            revealRect.set(rect);
            scratchRect.set(revealRect);
            int lightAlpha = getLightRevealAlpha();
            drawDimMask(canvas, rect, lightBounds);
            drawParticles(
                    canvas,
                    lightBounds,
                    scratchRect,
                    lightAlpha,
                    lightAlpha,
                    0f);
            requestNextFrame();
            return;
        }
        if (state == STATE_COMPOSITION_EFFECT) {
            int centerAlpha;
            // Once the effect has finished, or if it never ran, only the composition guide is
            // drawn, at its full level.
            if (compositionEffectActive) {
                long effectMs = getCompositionLightEffectElapsedMs();
                // With a release phase the appear phase lasts until release. Without one it lasts
                // the first 1100 ms.
                boolean inAppear = compositionEffectHasRelease
                        ? lightEffectReleaseMsValue < 0L
                        : effectMs < COMPOSITION_EFFECT_INTRO_MS;
                if (inAppear) {
                    // Timed appear uses a cubic ease-out of the elapsed fraction. A zero start
                    // time counts as fully appeared.
                    float appearAlpha = compositionEffectHasRelease
                            ? lightEffectValue.alpha
                            : appearProgressToAlpha(
                            compositionEffectStartMs <= 0L
                                    ? 1f
                                    : clamp01(effectMs / (float) COMPOSITION_EFFECT_INTRO_MS));
                    RectF lightBounds = computeLightRect(rect);
                    revealRect.set(rect);
                    scratchRect.set(revealRect);
                    // The dimmed frame shrinks as the cutout widens from the light rect to the
                    // full bounds, while the particle alpha fades by 1 minus the appear alpha.
                    RectF maskBounds = moveLightCutout(lightBounds, appearAlpha);
                    drawDimMask(canvas, rect, maskBounds);
                    drawParticles(
                            canvas,
                            maskBounds,
                            scratchRect,
                            REVEAL_MASK_ALPHA,
                            Math.round((1f - appearAlpha) * 255f),
                            0f);
                    // With a release phase the appear image stays still until release, so no frame
                    // loop is needed. Release calls invalidate itself.
                    if (!compositionEffectHasRelease) {
                        requestNextFrame();
                    }
                    centerAlpha = 0;
                } else if (effectMs < getCompositionLightEffectEndElapsedMs()) {
                    // Outro time counts from release, or from 1100 ms when there is no release. At
                    // 150 ms the particle fade is 150 / 260 ≈ 0.58 and the centre alpha is
                    // round(0.5 × 255) = 128.
                    float outroElapsedMs = Math.max(
                            0L,
                            effectMs
                                    - (compositionEffectHasRelease
                                    ? Math.max(0L, lightEffectReleaseMsValue)
                                    : COMPOSITION_EFFECT_INTRO_MS));
                    float particleFade = clamp01(
                            outroElapsedMs / (float) COMPOSITION_EFFECT_RELEASE_SCREEN_FADE_MS);
                    revealRect.set(rect);
                    scratchRect.set(revealRect);
                    drawParticles(
                            canvas,
                            revealRect,
                            scratchRect,
                            REVEAL_MASK_ALPHA,
                            0,
                            particleFade);
                    // The guide fades in over 300 ms of outro, which is longer than the particle
                    // fade.
                    centerAlpha = Math.round(clamp01(outroElapsedMs / 300f) * 255f);
                    requestNextFrame();
                } else {
                    // Only the first frame after the end posts the end action, together with the
                    // animationVersion taken now.
                    compositionEffectActive = false;
                    if (!endEventPosted) {
                        endEventPosted = true;
                        long token = animationVersion;
                        post(new RevealEndAction(this, token, 3));
                    }
                    centerAlpha = REVEAL_MASK_ALPHA;
                }
            } else {
                centerAlpha = REVEAL_MASK_ALPHA;
            }
            if (currentSettings != null) {
                // The guide peaks at 102 of 255. For example, centreAlpha 128 gives round(128 ×
                // 102 / 255) = 51.
                drawCompositionGuide(canvas, rect, symmetryMode, Math.round(centerAlpha * 102 / 255.0f));
            }
        }
    }

    /**
     * Adds lines and points for the chosen layout to the renderer's shared geometry buffer, turns
     * the lines into dashes and draws all of them with the given alpha. Invalid or empty bounds,
     * missing metrics or a zero alpha draw nothing.
     */
    private void drawCompositionGuide(@NonNull Canvas canvas, @NonNull RectF rect, int mode, int requestedAlpha) {
        SubjectRenderer renderer = subjectRenderer;
        int alpha = Math.max(0, Math.min(255, requestedAlpha));
        if (alpha == 0 || rect.width() <= 0f || rect.height() <= 0f) {
            return;
        }
        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        GuideGeometry.Buffer buffer = renderer.geometry;
        // The renderer's buffer is shared and reused every frame, so it is emptied before the new
        // geometry goes in.
        buffer.lineCount = 0;
        buffer.pointCount = 0;
        GuideGeometry.Metrics metrics = renderer.metrics;
        if (metrics != null && Float.isFinite(left) && Float.isFinite(top) && Float.isFinite(right)
                && Float.isFinite(bottom) && !(right <= left) && !(bottom <= top)) {
            float pointRadius = metrics.pointRadius;
            float pointGap = metrics.pointGap;
            if (mode == 0) {
                // Centre cross with a gap around the middle point.
                float centerX = (left + right) / 2.0f;
                float centerY = (top + bottom) / 2.0f;
                float crossSize = metrics.crossSize;
                float halfWidth = Math.min(Math.max(0.0f, crossSize) / 2.0f, (right - left) / 2.0f);
                float halfHeight = Math.min(Math.max(0.0f, crossSize) / 2.0f, (bottom - top) / 2.0f);
                // Lines stop this far from each guide point, leaving half the point gap plus the
                // point radius clear around it.
                float gap = pointGap / 2.0f + pointRadius;
                GuideGeometry.addPoint(buffer, centerX, centerY);
                // A cross arm is drawn only when it reaches beyond the gap. A small crossSize
                // leaves just the centre point.
                if (halfWidth > gap) {
                    GuideGeometry.addLine(buffer, centerX - halfWidth, centerY, centerX - gap, centerY);
                    GuideGeometry.addLine(buffer, centerX + gap, centerY, halfWidth + centerX, centerY);
                }
                if (halfHeight > gap) {
                    GuideGeometry.addLine(buffer, centerX, centerY - halfHeight, centerX, centerY - gap);
                    GuideGeometry.addLine(buffer, centerX, gap + centerY, centerX, centerY + halfHeight);
                }
            } else if (mode == 1) {
                // Rule-of-thirds grid with points at the intersections.
                float width = right - left;
                float height = bottom - top;
                float firstX = width / 3.0f + left;
                float secondX = width * 2.0f / 3.0f + left;
                float firstY = height / 3.0f + top;
                float secondY = height * 2.0f / 3.0f + top;
                float insetX = Math.min(Math.max(0.0f, metrics.thirdsInset), width / 2.0f);
                // The vertical inset follows the aspect ratio. For a 900 × 1200 box with
                // thirdsInset 30, insetX is 30 and insetY is 40, so both insets are the same share
                // of their side.
                float insetY = Math.min(insetX * height / width, height / 2.0f);
                float gap = pointGap / 2.0f + pointRadius;
                GuideGeometry.addPoint(buffer, firstX, firstY);
                GuideGeometry.addPoint(buffer, secondX, firstY);
                GuideGeometry.addPoint(buffer, firstX, secondY);
                GuideGeometry.addPoint(buffer, secondX, secondY);
                float lineTop = top + insetY;
                float lineBottom = bottom - insetY;
                // Each thirds line runs between the insets and leaves the gap open around both
                // intersections it crosses.
                GuideGeometry.addVerticalLine(buffer, firstX, lineTop, lineBottom, firstY, secondY, gap);
                GuideGeometry.addVerticalLine(buffer, secondX, lineTop, lineBottom, firstY, secondY, gap);
                float lineLeft = left + insetX;
                float lineRight = right - insetX;
                GuideGeometry.addHorizontalLine(buffer, firstY, lineLeft, lineRight, firstX, secondX, gap);
                GuideGeometry.addHorizontalLine(buffer, secondY, lineLeft, lineRight, firstX, secondX, gap);
            } else if (mode == 2) {
                // The horizontal centre line is inset equally from both sides, by no more than
                // half the width.
                float inset = Math.min(Math.max(0.0f, metrics.horizontalInset), (right - left) / 2.0f);
                float centerY = (top + bottom) / 2.0f;
                GuideGeometry.addLine(buffer, left + inset, centerY, right - inset, centerY);
            } else if (mode == 3) {
                // The vertical inset depends on which common aspect ratio the bounds are closest to.
                float height = bottom - top;
                float aspect = (right - left) / height;
                float square = Math.abs(aspect - 1.0f);
                float portrait = Math.abs(aspect - 0.75f);
                float landscape = Math.abs(aspect - 1.3333334f);
                float wide = Math.abs(aspect - 1.7777778f);
                float tall = Math.abs(aspect - 0.5625f);
                float closest = Math.min(Math.min(square, portrait),
                        Math.min(landscape, Math.min(wide, tall)));
                // An aspect of 0.6 is closest to 0.5625, so the tall inset is used. 1.4 is closest
                // to 1.3333 and uses the landscape inset. Near 1 or 0.75 the plain vertical inset
                // is used.
                float inset = Math.min(closest == tall ? Math.max(0.0f, metrics.verticalInsetTall)
                        : closest != landscape && closest != wide ? Math.max(0.0f, metrics.verticalInset)
                        : Math.max(0.0f, metrics.verticalInsetLandscape), height / 2.0f);
                float centerX = (left + right) / 2.0f;
                GuideGeometry.addLine(buffer, centerX, top + inset, centerX, bottom - inset);
            } else if (mode == 4) {
                // Both diagonals span the full bounds. The flag picks which pair of corners
                // addDiagonal joins.
                GuideGeometry.addDiagonal(buffer, left, top, right, bottom, false);
            } else if (mode == 5) {
                GuideGeometry.addDiagonal(buffer, left, top, right, bottom, true);
            }
        }
        Path linePath = renderer.linePath;
        linePath.rewind();
        // Every line becomes dashes using the renderer's dash and gap lengths. All dashes are
        // collected into one path so a single draw call covers every line.
        for (int i = 0; i < buffer.lineCount; i += 4) {
            float[] lines = buffer.lines;
            float startX = lines[i];
            float startY = lines[i + 1];
            float endX = lines[i + 2];
            float endY = lines[i + 3];
            float gapLength = renderer.gapLength;
            float[] dashBuffer = renderer.dashBuffer;
            int dashCount = OverlayMath.buildDashes(startX, startY, endX, endY, renderer.dashLength, gapLength, dashBuffer);
            for (int j = 0; j < dashCount; j += 4) {
                float[] dashes = renderer.dashBuffer;
                linePath.moveTo(dashes[j], dashes[j + 1]);
                linePath.lineTo(dashes[j + 2], dashes[j + 3]);
            }
        }
        Paint guideLinePaint = renderer.linePaint;
        // Lines and points share the alpha. Empty paths are skipped, for example when the layout
        // is not one of the known modes.
        guideLinePaint.setAlpha(alpha);
        if (!linePath.isEmpty()) {
            canvas.drawPath(linePath, guideLinePaint);
        }
        Path guideDotPath = renderer.dotPath;
        guideDotPath.rewind();
        // Points come in x,y pairs and are drawn as circles with the metrics' point radius.
        for (int i = 0; i < buffer.pointCount; i += 2) {
            float[] points = buffer.points;
            guideDotPath.addCircle(points[i], points[i + 1], metrics.pointRadius, Path.Direction.CW);
        }
        Paint guideDotPaint = renderer.dotPaint;
        guideDotPaint.setAlpha(alpha);
        if (!guideDotPath.isEmpty()) {
            canvas.drawPath(guideDotPath, guideDotPaint);
        }
    }

    /**
     * Tracks one dot per gesture. Down starts the press-in animation, moving out or back in flips
     * between release and press, and up inside the dot picks it. Touches are taken only in
     * STATE_DEFAULT and only on a dot.
     */
    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        if (state != STATE_DEFAULT) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                // While a pick is waiting to be handled, new touches are swallowed so another dot
                // can't be picked.
                if (clickPending || !activeDotId.isEmpty()) {
                    return true;
                }
                // An old dot index without a chosen id is left from an earlier gesture, so the
                // interaction is cleared before hit testing.
                if (activeDotIndex >= 0) {
                    resetInteraction();
                }
                // Bounds are refreshed first, so the hit test uses the dots' current places even
                // if no frame has drawn yet.
                updateDotPositions(getGuideBounds());
                activeDotIndex = findNearestDot(event.getX(), event.getY());
                if (activeDotIndex < 0) {
                    return false;
                }
                touchHeld = true;
                // Stops a scrolling parent from taking over the gesture while a dot is held.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Starts the shrink to 0.85. Passing false means the animation will not count as a
                // click when it ends.
                beginRelease(false);
                return true;
            }
            case MotionEvent.ACTION_MOVE -> {
                if (activeDotIndex < 0) {
                    return false;
                }
                boolean inside = compositionDots[activeDotIndex].bounds.contains(
                        event.getX(),
                        event.getY());
                // Only changes of inside versus outside start a new animation. Leaving plays the
                // release curve, and coming back plays the press again.
                if (inside != touchHeld) {
                    touchHeld = inside;
                    beginRelease(!inside);
                }
                return true;
            }
            case MotionEvent.ACTION_UP -> {
                if (activeDotIndex < 0) {
                    return false;
                }
                int selectedDot = activeDotIndex;
                // A tap counts only if the finger is still inside the dot it started on, so a
                // finger that slid out and back in counts again.
                boolean activated = touchHeld
                        && compositionDots[selectedDot].bounds.contains(
                        event.getX(),
                        event.getY());
                if (activated) {
                    activateDot(selectedDot, true);
                }
                touchHeld = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Without a pick, the release curve ends with no dot id, and onDraw then resets
                // the interaction.
                if (!activated) {
                    beginRelease(true);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL -> {
                if (activeDotIndex < 0) {
                    return false;
                }
                // Clearing the id before the release means a cancelled gesture never turns into a
                // click.
                activeDotId = "";
                touchHeld = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                beginRelease(true);
                return true;
            }
            default -> {
                // Other actions, such as extra pointers, are kept only while a dot is being held.
                return activeDotIndex >= 0;
            }
        }
    }

    /**
     * Picks a dot from a touch or from an accessibility click. It refuses outside STATE_DEFAULT,
     * for an index out of range, or while another pick is waiting. Returns whether the pick was
     * made.
     */
    public final boolean activateDot(int dotIndex, boolean invokeClick) {
        if (state != STATE_DEFAULT || dotIndex < 0 || dotIndex >= compositionDots.length || clickPending || !activeDotId.isEmpty()) {
            return false;
        }
        if (invokeClick) {
            // Only the touch path passes true, so click listeners and sounds run for real taps.
            super.performClick();
        }
        TouchFeedback.perform(this);
        activeDotIndex = dotIndex;
        activeDotId = compositionDots[dotIndex].id;
        // Starting from the pressed scale, the release always plays the full overshoot, even for
        // accessibility clicks that never pressed the dot.
        currentPressScale = DOT_PRESSED_SCALE;
        accessibilityHelper.sendEventForVirtualView(
                dotIndex,
                AccessibilityEvent.TYPE_VIEW_CLICKED);
        // The click is handed on only when this release animation ends in onDraw, not right away.
        beginRelease(true);
        return true;
    }

    /**
     * Starts a new press or release curve from the current scale at the current animation time.
     * The flag decides whether the end counts as a release.
     */
    public final void beginRelease(boolean swallowClick) {
        pressScaleStart = currentPressScale;
        pressStartMs = getAnimationUptimeMs();
        pressing = true;
        pressReleased = swallowClick;
        requestNextFrame();
    }

    /**
     * Hides target selection. Outside STATE_DEFAULT it resets everything; otherwise each dot's
     * growth is advanced once and its timing stopped, so time spent hidden does not count.
     */
    public final void endInteraction() {
        if (state != STATE_DEFAULT) {
            resetAll();
            return;
        }
        long animationNow = getAnimationUptimeMs();
        // Zeroing trailStartMs after the update means the next updateAnimation call adds no time
        // for the hidden period. Clearing trailStarted makes dots snap to their anchor when shown
        // again.
        for (CompositionDot compositionDot : compositionDots) {
            compositionDot.updateAnimation(animationNow);
            compositionDot.trailStartMs = 0L;
            compositionDot.trailStarted = false;
            compositionDot.trailActive = false;
            compositionDot.trailAnchorMs = 0L;
        }
        resetInteraction();
        rootInvalidated = false;
        setSubjectSelectionAccessibilityActive(false);
        setVisibility(GONE);
        invalidate();
    }

    /**
     * Clears all gesture and press state and bumps interactionId, so a click action already posted
     * carries an old token. The parent may intercept touches again afterwards.
     */
    public final void resetInteraction() {
        interactionId++;
        activeDotIndex = -1;
        touchHeld = false;
        pressStartMs = 0L;
        pressScaleStart = 1f;
        currentPressScale = 1f;
        pressing = false;
        pressReleased = false;
        activeDotId = "";
        clickPending = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    /**
     * The subject counts as on the centre when the two are closer than the ring's outer edge plus
     * the dot radius. With 45 px half stroke, 15 px ring and 33 px dot, that is 93 px.
     */
    private float getAlignTouchDistance() {
        float compositionDotRadius = getCompositionDotRadius();
        return halfGuideStroke + ringStroke + compositionDotRadius;
    }

    @NonNull
    private RectF getGuideBounds() {
        if (!displayRect.isEmpty() && displayRect.width() > 0f && displayRect.height() > 0f) {
            return displayRect;
        }
        fallbackBounds.set(0f, 0f, getWidth(), getHeight());
        return fallbackBounds;
    }

    /**
     * Sets up targets like showSubjectSelection but keeps the view hidden and out of
     * accessibility.
     */
    public final void finishHide(int width, int rotationDegrees, @NonNull ExposureSeekListener settings) {
        applyTargets(width, rotationDegrees, settings);
        rootInvalidated = false;
        setSubjectSelectionAccessibilityActive(false);
        setVisibility(GONE);
        invalidate();
    }

    @Nullable
    public final PointF findSubjectPoint(@NonNull TrackedSubject subject, @NonNull RectF rect) {
        PointF point = findTrackPoint(
                subject.trackResult,
                subject.trackId,
                touchOffsetX,
                touchOffsetY,
                subject.anchorBuf,
                subject.pivot,
                rect);
        // The pivot offset uses the same buffer that findTrackPoint just filled, so the two calls
        // must stay paired.
        if (point != null) {
            return applyPivotOffset(point, subject.trackId, subject.anchorBuf, rect);
        }
        return applyPivotOffset(
                findTrackPoint(
                        subject.fallbackTrack,
                        subject.fallbackTrackId,
                        touchOffsetX,
                        touchOffsetY,
                        subject.anchorBuf2,
                        subject.anchorPoint,
                        rect),
                subject.fallbackTrackId,
                subject.anchorBuf2,
                rect);
    }

    @Nullable
    public final PointF findAimPoint(@NonNull RectF rect) {
        PointF primary = applyPivotOffset(
                findTrackPoint(
                        trackResult,
                        primaryTrackId,
                        touchOffsetX,
                        touchOffsetY,
                        trackPointBuffer1,
                        anchorPoint1,
                        rect),
                primaryTrackId,
                trackPointBuffer1,
                rect);
        if (primary != null) {
            return primary;
        }
        return applyPivotOffset(
                findTrackPoint(
                        fallbackTrackResult,
                        fallbackTrackId,
                        touchOffsetX,
                        touchOffsetY,
                        trackPointBuffer2,
                        anchorPoint2,
                        rect),
                fallbackTrackId,
                trackPointBuffer2,
                rect);
    }

    @Nullable
    public final PointF applyPivotOffset(@Nullable PointF point, int viewportOffset, @NonNull float[] buffer, @NonNull RectF rect) {
        if (point == null) {
            return null;
        }
        // If the pivot can't be mapped for this viewport, the pivot is taken as the centre and no
        // shift is made.
        if (!FilterState.mapNormalizedPoint(pivotX, pivotY, viewportOffset, pivotPoint)) {
            pivotPoint[0] = 0.5f;
            pivotPoint[1] = 0.5f;
        }
        // If the pivot maps to 0.6 horizontally, every point moves by -0.1, so a subject standing
        // on the pivot ends up at 0.5, the centre.
        buffer[0] = 0.5f - pivotPoint[0] + buffer[0];
        buffer[1] = 0.5f - pivotPoint[1] + buffer[1];
        point.set(
                rect.width() * buffer[0] + rect.left,
                rect.height() * buffer[1] + rect.top);
        return point;
    }

    @Nullable
    public final PointF computeAimPoint(@Nullable PointF anchorPoint, @NonNull AngleState angleState, @NonNull PointF touchPoint, @NonNull RectF rect) {
        if (anchorPoint != null) {
            float dx = anchorPoint.x - centerPoint.x;
            float dy = anchorPoint.y - centerPoint.y;
            // Inside the epsilon there is no usable direction, so the stored angle stays and the
            // far point is still produced from it.
            if ((float) Math.hypot(dx, dy) > POINT_EQUALS_EPSILON) {
                // Wall-clock uptime is used, not the animation clock, so easing timing is not
                // affected by the clock being paused.
                long nowMs = SystemClock.uptimeMillis();
                boolean turning = false;
                if (!Float.isNaN(dx) && !Float.isInfinite(dx) && !Float.isNaN(dy) && !Float.isInfinite(dy)
                        && !(Math.hypot(dx, dy) < 0.0010000000474974513)) {
                    float angle = (float) Math.atan2(dy, dx);
                    // The first angle is used as it is, with no easing from zero.
                    if (!angleState.initialized) {
                        angleState.initialized = true;
                        angleState.angle = angle;
                        angleState.targetAngle = angle;
                        angleState.lastUpdateMs = nowMs;
                    } else {
                        // Turns the shown angle towards the target at a limited speed.
                        long lastMs = angleState.lastUpdateMs;
                        long stepMs;
                        if (nowMs > lastMs) {
                            // Steps are capped at 32 ms, so after a long gap between frames the
                            // angle still moves only a limited amount.
                            stepMs = Math.min(32L, nowMs - lastMs);
                        } else {
                            stepMs = 0L;
                        }
                        angleState.lastUpdateMs = nowMs;
                        float tolerance = AngleState.ANGLE_TOLERANCE;
                        if (stepMs > 0L && !(Math.abs(AngleState.wrapAngle(angleState.targetAngle - angleState.angle)) <= tolerance)) {
                            float delta = AngleState.wrapAngle(angleState.targetAngle - angleState.angle);
                            // Exponential easing with an 80 ms time constant. A 16 ms step covers
                            // 1 − e^-0.2 ≈ 18 percent of the remaining turn, and MAX_ANGULAR_SPEED
                            // times the step bounds how far it may go.
                            float eased = (1.0f - (float) Math.exp(-stepMs / 80.0f)) * delta;
                            float maxStep = AngleState.MAX_ANGULAR_SPEED * stepMs;
                            float step = Math.max(-maxStep, Math.min(eased, maxStep));
                            // Snaps to the target once within tolerance, so the angle settles and
                            // frames stop.
                            float updated = angleState.angle += step;
                            if (Math.abs(AngleState.wrapAngle(angleState.targetAngle - updated)) <= tolerance) {
                                angleState.angle = angleState.targetAngle;
                            }
                        }
                        float current = angleState.angle;
                        // The new angle is expressed as a wrapped offset from the current angle,
                        // so going from just below π to just above -π turns the short way, not a
                        // full circle.
                        float unwrapped = AngleState.wrapAngle(angle - current) + current;
                        if (Math.abs(AngleState.wrapAngle(unwrapped - angleState.targetAngle)) > tolerance) {
                            angleState.targetAngle = unwrapped;
                        }
                        // Reports whether the angle is still moving, which keeps frames coming
                        // until it settles.
                        turning = !(Math.abs(AngleState.wrapAngle(angleState.targetAngle - angleState.angle)) <= tolerance);
                    }
                }
                if (turning) {
                    requestNextFrame();
                }
            }
            if (angleState.initialized) {
                // A length of max(width, height) from the centre always reaches past every edge,
                // since the half-diagonal is never longer, so the drawn line always reaches the
                // bounds edge.
                float length = Math.max(rect.width(), rect.height());
                touchPoint.set(
                        (float) Math.cos(angleState.angle) * length + centerPoint.x,
                        (float) Math.sin(angleState.angle) * length + centerPoint.y);
                return touchPoint;
            }
        }
        return null;
    }

    /**
     * Places each dot in three passes. It uses the live track for subjects being aligned,
     * otherwise the static target position, and moves untracked dots along with the nearest
     * tracked dot. Then it advances growth and glide animations and sets hit bounds. Returns true
     * while any dot is still animating.
     */
    public final boolean updateDotPositions(@NonNull RectF rect) {
        for (CompositionDot compositionDot : compositionDots) {
            // The static normalised position is worked out once and cached. If mapping fails, it
            // is tried again on later frames.
            if (!compositionDot.computed) {
                compositionDot.computed = FilterState.mapNormalizedPoint(
                        compositionDot.centerX,
                        compositionDot.centerY,
                        trackWidth,
                        compositionDot.prevPos);
            }
            TrackedSubject currentSubject = findSubjectById(compositionDot.id);
            // Only a subject marked aligning takes its dot from the live track. Its dot hides if
            // the track can't be mapped.
            boolean holdForAim = currentSubject != null && currentSubject.aligning;
            boolean usedTrack = false;
            if (holdForAim) {
                AICompositionTrackResult tr = currentSubject.trackResult;
                if (tr != null && tr.imageWidth > 0 && tr.imageHeight > 0) {
                    float px = 0f;
                    float py = 0f;
                    boolean hasPoint = true;
                    PointF center;
                    // Without a centre, the mean of all tracked points is used. A single null or
                    // non-finite point makes the whole track unusable this frame.
                    if (!tr.hasCenter() || (center = tr.center) == null) {
                        // Without a centre, average the tracked points.
                        PointF[] points = tr.points;
                        if (points != null && points.length != 0) {
                            float sx = 0f;
                            float sy = 0f;
                            for (PointF p : points) {
                                if (p == null || Float.isNaN(p.x) || Float.isInfinite(p.x)
                                        || Float.isNaN(p.y) || Float.isInfinite(p.y)) {
                                    hasPoint = false;
                                    break;
                                }
                                sx += p.x;
                                sy += p.y;
                            }
                            if (hasPoint) {
                                px = sx / points.length;
                                py = sy / points.length;
                            }
                        } else {
                            hasPoint = false;
                        }
                    } else {
                        px = center.x;
                        py = center.y;
                    }
                    // The live point is mapped with the subject's track id as viewport offset, and
                    // the dot's anchor moves there.
                    if (hasPoint && FilterState.mapTrackPoint(
                            px,
                            py,
                            tr.imageWidth,
                            tr.imageHeight,
                            currentSubject.trackId,
                            compositionDot.normPos)) {
                        setDotPositionFromNormalized(compositionDot, rect);
                        usedTrack = true;
                    }
                }
            }
            // tracked and sourceIndex tell the second pass which dots can be followed and with
            // which viewport offset.
            compositionDot.tracked = usedTrack;
            if (usedTrack) {
                compositionDot.sourceIndex = currentSubject.trackId;
            }
            if (holdForAim && !usedTrack) {
                compositionDot.visible = false;
            } else if (!holdForAim && !compositionDot.visible) {
                boolean mapped;
                if (compositionDot.computed) {
                    mapped = true;
                } else {
                    mapped = FilterState.mapNormalizedPoint(
                            compositionDot.centerX,
                            compositionDot.centerY,
                            trackWidth,
                            compositionDot.prevPos);
                    compositionDot.computed = mapped;
                }
                if (mapped) {
                    compositionDot.normPos[0] = compositionDot.prevPos[0];
                    compositionDot.normPos[1] = compositionDot.prevPos[1];
                    setDotPositionFromNormalized(compositionDot, rect);
                }
            }
        }

        // Untracked dots follow the nearest tracked dot by keeping their relative offset.
        for (CompositionDot compositionDot : compositionDots) {
            TrackedSubject currentSubject = findSubjectById(compositionDot.id);
            // Tracked dots and dots of subjects that have aligned once keep the position they
            // already have.
            if (compositionDot.tracked || (currentSubject != null && currentSubject.alignedOnce)) {
                continue;
            }
            CompositionDot nearestDot = null;
            // The nearest tracked dot is measured between static positions, so the choice stays
            // stable while the subjects move.
            if (compositionDot.computed) {
                float nearestDistanceSq = Float.MAX_VALUE;
                for (CompositionDot candidateDot : compositionDots) {
                    if (candidateDot == compositionDot || !candidateDot.tracked || !candidateDot.computed) {
                        continue;
                    }
                    float deltaX = compositionDot.prevPos[0] - candidateDot.prevPos[0];
                    float deltaY = compositionDot.prevPos[1] - candidateDot.prevPos[1];
                    float distanceSq = deltaY * deltaY + deltaX * deltaX;
                    if (distanceSq < nearestDistanceSq) {
                        nearestDot = candidateDot;
                        nearestDistanceSq = distanceSq;
                    }
                }
            }
            // With nothing to follow, the dot is hidden only while its subject is aligning, and
            // otherwise keeps its place.
            if (nearestDot == null) {
                TrackedSubject reference = findSubjectById(compositionDot.id);
                if (reference != null && reference.aligning) {
                    compositionDot.visible = false;
                }
                continue;
            }
            int sourceIndex = nearestDot.sourceIndex;
            float referenceNormX = nearestDot.normPos[0];
            float referenceNormY = nearestDot.normPos[1];
            float[] ownPos = compositionDot.nextPos;
            if (FilterState.mapNormalizedPoint(compositionDot.centerX, compositionDot.centerY, sourceIndex, ownPos)) {
                float[] nearestPos = nearestDot.nextPos;
                if (FilterState.mapNormalizedPoint(nearestDot.centerX, nearestDot.centerY, sourceIndex, nearestPos)) {
                    float previousX = ownPos[0];
                    float previousY = ownPos[1];
                    float nextX = nearestPos[0];
                    float nextY = nearestPos[1];
                    float[] normPos = compositionDot.normPos;
                    if (normPos.length >= 2 && FilterState.isValid(previousX) && FilterState.isValid(previousY)
                            && FilterState.isValid(nextX) && FilterState.isValid(nextY)
                            && FilterState.isValid(referenceNormX) && FilterState.isValid(referenceNormY)) {
                        // The dot keeps its static offset from the followed dot. With own static x
                        // 0.3, followed static 0.5 and followed live 0.6, it moves to 0.4.
                        float estimatedX = previousX + referenceNormX - nextX;
                        float estimatedY = previousY + referenceNormY - nextY;
                        if (FilterState.isValid(estimatedX) && FilterState.isValid(estimatedY)) {
                            normPos[0] = estimatedX;
                            normPos[1] = estimatedY;
                            setDotPositionFromNormalized(compositionDot, rect);
                            continue;
                        }
                    }
                }
            }
            // Any mapping failure or non-finite value hides the dot for this frame.
            compositionDot.visible = false;
        }
        long animationNow = getAnimationUptimeMs();
        boolean animating = false;
        for (CompositionDot compositionDot : compositionDots) {
            // Hidden dots still step their growth once and then stop timing. Their bounds are
            // emptied, so hit tests and accessibility skip them.
            if (!compositionDot.visible) {
                compositionDot.updateAnimation(animationNow);
                compositionDot.trailStartMs = 0L;
                compositionDot.trailStarted = false;
                compositionDot.trailActive = false;
                compositionDot.trailAnchorMs = 0L;
                compositionDot.bounds.setEmpty();
                continue;
            }
            compositionDot.updateAnimation(animationNow);
            long scaleElapsed = compositionDot.elapsedMs;
            float baseSize = minDotRadius;
            float growSize = maxDotRadius;
            float extra = Math.max(0f, compositionDot.maxRadius - growSize);
            float growProgress = OverlayMath.clampUnit(Math.max(0L, scaleElapsed) / 180f);
            // Size is the growValue from min to max plus a smoothstep share of any size the label
            // needs beyond max. For example, with maxRadius 260 and max 210, 50 px is added by the
            // time growth ends.
            compositionDot.radiusScale = extra * ((3f - growProgress * 2f) * (growProgress * growProgress))
                    + OverlayMath.growValue(baseSize, growSize, scaleElapsed);
            // animating collects across dots: once any dot grows or moves, the result stays true.
            boolean growing = animating | compositionDot.elapsedMs < 180L;
            boolean moving;
            // On the first visible frame the dot snaps to its anchor, so it never glides in from
            // an old position.
            if (!compositionDot.trailStarted) {
                compositionDot.current.set(compositionDot.anchor);
                compositionDot.trailFrom.set(compositionDot.anchor);
                compositionDot.trailTo.set(compositionDot.anchor);
                compositionDot.trailAnchorMs = animationNow;
                compositionDot.trailStarted = true;
                compositionDot.trailActive = false;
                moving = false;
            } else {
                updateDotMotion(compositionDot, animationNow);
                float dx = compositionDot.anchor.x - compositionDot.trailTo.x;
                float dy = compositionDot.anchor.y - compositionDot.trailTo.y;
                // 0.0625 is 0.25 px squared. Smaller anchor moves are ignored, so sub-pixel jitter
                // does not restart the glide.
                if (dy * dy + dx * dx > 0.0625f) {
                    compositionDot.trailFrom.set(compositionDot.current);
                    compositionDot.trailTo.set(compositionDot.anchor);
                    compositionDot.trailAnchorMs = animationNow;
                    float segmentX = compositionDot.trailTo.x - compositionDot.trailFrom.x;
                    float segmentY = compositionDot.trailTo.y - compositionDot.trailFrom.y;
                    // A new 48 ms glide starts from where the dot is now, so a glide cut off
                    // midway still looks continuous.
                    compositionDot.trailActive =
                            segmentY * segmentY + segmentX * segmentX > 0.0625f;
                }
                updateDotMotion(compositionDot, animationNow);
                moving = compositionDot.trailActive;
            }
            animating = moving | growing;
            float half = compositionDot.radiusScale * 0.5f;
            float cx = compositionDot.current.x;
            float cy = compositionDot.current.y;
            // Hit bounds are the square around where the dot is drawn now, not around its anchor.
            compositionDot.bounds.set(cx - half, cy - half, cx + half, cy + half);
        }
        return animating;
    }

    /**
     * The ring stays hidden for 340 ms, eases in to 255 by 500 ms, eases down to 153 by 660 ms and
     * then holds. At 420 ms it is halfway through the fade-in.
     */
    private int getGuideRingAlpha() {
        long intro = getGuideIntroElapsedMs();
        long afterRingPause = intro - 340L;
        if (afterRingPause <= 0L) {
            return 0;
        }
        if (afterRingPause < 160L) {
            return Math.round(OverlayMath.easeOut(afterRingPause / 160.0f) * 255f);
        }
        if (afterRingPause < 320L) {
            return Math.round(OverlayMath.lerp(255f, 153f, OverlayMath.easeOut((intro - 500L) / 160.0f)));
        }
        return 153;
    }

    /**
     * Zero before the intro starts, and never negative, even if the clock moves back past the
     * start.
     */
    private long getGuideIntroElapsedMs() {
        if (guideIntroStartMs <= 0L) {
            return 0L;
        }
        return Math.max(0L, getAnimationUptimeMs() - guideIntroStartMs);
    }

    /**
     * Animation time is uptime minus the clock offset, frozen while paused and never below zero.
     */
    private long getAnimationUptimeMs() {
        long current = SystemClock.uptimeMillis();
        return Math.max(0L, (animationClock.paused ? animationClock.pausedAtMs : current) - animationClock.offsetMs);
    }

    /**
     * Before any align starts, it reports 500 ms, one full pulse. The dot is then shown fully
     * morphed at full size.
     */
    private long getDotAlignedElapsedMs() {
        if (dotAlignStartMs <= 0L) {
            return DOT_ALIGN_PULSE_MS;
        }
        return Math.max(0L, getAnimationUptimeMs() - dotAlignStartMs);
    }

    /**
     * Draws the centre dot with a glow, a fill and a ring. It morphs from white to the highlight
     * colour over 240 ms, and its size pulses between 1 and 2/3 every 500 ms. Always asks for
     * another frame because the pulse never stops.
     */
    public final void drawCenterDot(@NonNull Canvas canvas, @NonNull PointF center) {
        long aligned = getDotAlignedElapsedMs();
        float dotMorph = clamp01(aligned / (float) DOT_ALIGN_SCALE_MS);
        // The pulse is a raised cosine over the 500 ms period: scale 1 at 0 ms and 500 ms, and 2/3
        // at 250 ms.
        float pulse = OverlayMath.lerp(1f, 0.6666667f,
                0.5f - (float) Math.cos(Math.max(0L, aligned) % DOT_ALIGN_PULSE_MS
                        / (float) DOT_ALIGN_PULSE_MS * 6.2831855f) * 0.5f);
        float dotRadius = this.dotRadius * pulse;
        float dotHalfStroke = halfGuideStroke * pulse;
        float dotOuterOffset = dotStrokeOffset * pulse;
        float dotInnerStrokeWidth = dotInnerStroke * pulse;
        float strokeMorph = OverlayMath.clampUnit(dotMorph);
        // Smoothstep (3 − 2t)t² eases the ring width and alpha. At 120 ms, t = 0.5 gives 0.5, so
        // the ring alpha is halfway from 153 to 255, which is 204.
        float ringStrokeWidth = OverlayMath.lerp(
                ringStroke,
                dotInnerStrokeWidth,
                (3f - strokeMorph * 2f) * (strokeMorph * strokeMorph));
        float alphaMorph = OverlayMath.clampUnit(dotMorph);
        int ringAlpha = Math.round(OverlayMath.lerp(
                153f,
                255f,
                (3f - alphaMorph * 2f) * (alphaMorph * alphaMorph)));
        int glowAlpha = Math.round(OverlayMath.glowIntroAlpha(getGuideIntroElapsedMs()) * 255 / 255f);
        int filterCount = colorFilters.length;
        if (filterCount <= 0) {
            throw new IllegalArgumentException("filterCount must be positive");
        }
        // Morph 0.5 picks filter round(0.5 × 32) = 16, the midpoint between white and the
        // highlight.
        int filterIndex = filterCount == 1 ? 0 : Math.round(clamp01(dotMorph) * (filterCount - 1));
        drawGlow(
                canvas,
                center,
                dotRadius,
                dotOuterOffset,
                glowAlpha,
                glowGradient,
                colorFilters[filterIndex]);
        dotPaint.setColor(blendColors(dotMorph, 0xFFFFFFFF, HIGHLIGHT_COLOR));
        dotPaint.setAlpha(255);
        canvas.drawCircle(center.x, center.y, dotRadius, dotPaint);
        ringPaint.setShader(null);
        ringPaint.setColor(blendColors(dotMorph, 0xFFFFFFFF, HIGHLIGHT_COLOR));
        ringPaint.setAlpha(ringAlpha);
        ringPaint.setStrokeWidth(ringStrokeWidth);
        // The ring sits just outside halfGuideStroke, so its inner edge stays fixed while its
        // stroke width changes.
        canvas.drawCircle(
                center.x,
                center.y,
                0.5f * ringStrokeWidth + dotHalfStroke,
                ringPaint);
        requestNextFrame();
    }

    /**
     * Draws one subject's dot and its connector or guide line. Returns true when the subject is on
     * the centre, within getAlignTouchDistance.
     */
    public final boolean drawSubjectDot(@NonNull Canvas canvas, @NonNull RectF guideBounds, @NonNull TrackedSubject subject, @NonNull PointF anchor) {
        PointF point = findSubjectPoint(subject, guideBounds);
        if (point == null) {
            return false;
        }
        boolean pointInside = containsPoint(guideBounds, point);
        // A locked track with its point inside the bounds counts as aligning. It shows the dot
        // with a connector and marks the subject aligned for later frames.
        boolean subjectTracked = subject.trackResult != null
                && subject.trackResult.isLocked() && pointInside;
        // A valid track outside the bounds gets a clipped dashed line from the bounds edge to the
        // centre, but only after the subject has aligned once.
        boolean subjectAimVisible = !pointInside && hasValidTrack(subject.trackResult);
        boolean shouldDrawDot = !subjectTracked && hasValidTrack(subject.trackResult);
        boolean hasFallback = !hasValidTrack(subject.trackResult)
                && hasValidTrack(subject.fallbackTrack);
        boolean trimmed = subject.aligned && (subjectAimVisible || shouldDrawDot || hasFallback);
        boolean touchReached = subjectTracked
                && distance(point, anchor) <= getAlignTouchDistance();
        // Once the subject is within touch distance, the connector is left out and only the dot is
        // drawn.
        if (subjectTracked) {
            subject.aligned = true;
            if (!touchReached) {
                drawConnector(
                        canvas,
                        point,
                        anchor,
                        getCompositionDotRadius(),
                        guideBounds);
            }
            drawLabel(canvas, point, subject.labelText, subject.labelWidth);
            return touchReached;
        }
        if (trimmed && subjectAimVisible) {
            drawClippedLine(canvas, point, anchor, guideBounds);
            return touchReached;
        }
        if (trimmed) {
            drawGuideLine(canvas, point, anchor, guideBounds);
        }
        return touchReached;
    }

    /**
     * Requires a centre with finite coordinates, positive image size and the tracking flag. A
     * locked but non-tracking result fails this check.
     */
    public static boolean hasValidTrack(@Nullable AICompositionTrackResult result) {
        return result != null
                && result.center != null
                && result.imageWidth > 0
                && result.imageHeight > 0
                && !Float.isNaN(result.center.x)
                && !Float.isInfinite(result.center.x)
                && !Float.isNaN(result.center.y)
                && !Float.isInfinite(result.center.y)
                && result.tracking;
    }

    private float getCompositionDotRadius() {
        return dotRadius;
    }

    /**
     * Turns the normalised position into view coordinates and makes the dot visible. The drawn
     * position follows the anchor through the glide in updateDotPositions.
     */
    public static void setDotPositionFromNormalized(@NonNull CompositionDot dot, @NonNull RectF bounds) {
        dot.anchor.set(
                bounds.width() * dot.normPos[0] + bounds.left,
                bounds.height() * dot.normPos[1] + bounds.top);
        dot.visible = true;
    }

    @NonNull
    public final RectF computeLightRect(@NonNull RectF fullBounds) {
        float scale = clampScale(targetScale);
        float width = fullBounds.width() / scale;
        float height = fullBounds.height() / scale;
        lightRect.set(
                fullBounds.centerX() - width * 0.5f,
                fullBounds.centerY() - height * 0.5f,
                fullBounds.centerX() + width * 0.5f,
                fullBounds.centerY() + height * 0.5f);
        float minWidth = fullBounds.width() * REVEAL_MASK_MIN_SIZE_RATIO;
        float minHeight = fullBounds.height() * REVEAL_MASK_MIN_SIZE_RATIO;
        float padX = Math.max(0f, minWidth - lightRect.width()) * 0.5f;
        float padY = Math.max(0f, minHeight - lightRect.height()) * 0.5f;
        if (padX > 0f || padY > 0f) {
            lightRect.inset(-padX, -padY);
            lightRect.left = Math.max(fullBounds.left, lightRect.left);
            lightRect.top = Math.max(fullBounds.top, lightRect.top);
            lightRect.right = Math.min(fullBounds.right, lightRect.right);
            lightRect.bottom = Math.min(fullBounds.bottom, lightRect.bottom);
        }
        return lightRect;
    }

    @NonNull
    private RectF moveLightCutout(@NonNull RectF fullLightRect, float t) {
        revealRect.set(getGuideBounds());
        float progress = clamp01(t);
        revealRect.set(
                lerp(fullLightRect.left, revealRect.left, progress),
                lerp(fullLightRect.top, revealRect.top, progress),
                lerp(fullLightRect.right, revealRect.right, progress),
                lerp(fullLightRect.bottom, revealRect.bottom, progress));
        return revealRect;
    }

    /**
     * Cubic ease-out: 1 − (1 − p)³. At p = 0.5 the alpha is already 0.875.
     */
    private float appearProgressToAlpha(float progress) {
        float clamped = clamp01(progress);
        float reverse = 1f - clamped;
        return 1f - reverse * reverse * reverse;
    }

    /**
     * Draws the hint (false) or tracked (true) guide. For several subjects it draws their dots and
     * the intro ring; for one subject it decides between a connector with dot, a clipped line and
     * a guide line, and in the tracked state it shows just the centre dot.
     */
    public final void drawGuideContent(@NonNull Canvas canvas, @NonNull RectF rect, boolean completedIntroState) {
        if (currentSettings == null) {
            return;
        }
        if (subjectCount > 0) {
            centerPoint.set(rect.centerX(), rect.centerY());
            if (completedIntroState) {
                for (int i = 0; i < subjectCount; i++) {
                    TrackedSubject currentSubject = subjects[i];
                    // The active subject is the one already on the centre, so its dot is not drawn
                    // over the centre dot.
                    if (!currentSubject.id.equals(activeSubjectId)) {
                        drawSubjectDot(canvas, rect, currentSubject, centerPoint);
                    }
                }
                drawCenterDot(canvas, centerPoint);
                return;
            }
            for (int i = 0; i < subjectCount; i++) {
                drawSubjectDot(canvas, rect, subjects[i], centerPoint);
            }
            int ringAlpha = getGuideRingAlpha();
            if (ringAlpha > 0) {
                drawGuideRing(canvas, centerPoint, ringAlpha);
            }

            // A locked track keeps frames coming even after the intro ends, because its dot moves
            // with the subject.
            boolean animatingIntro = false;
            for (int i = 0; i < subjectCount; i++) {
                AICompositionTrackResult result = subjects[i].trackResult;
                if (result != null && result.isLocked()) {
                    animatingIntro = true;
                    break;
                }
            }
            if (guideIntroStartMs > 0L && (animatingIntro || !isGuideIntroComplete())) {
                requestNextFrame();
            }
            return;
        }
        centerPoint.set(rect.centerX(), rect.centerY());
        PointF touch;
        if (completedIntroState) {
            touch = centerPoint;
        } else {
            touch = findAimPoint(rect);
        }
        if (completedIntroState) {
            drawCenterDot(canvas, centerPoint);
            return;
        }
        boolean touchedCenter = touch != null && containsPoint(rect, touch);
        boolean centerDotInside = false;
        if (touch != null) {
            // The margin is the dot radius, capped at half the smaller side, so it can't get
            // bigger than the bounds.
            float margin = Math.max(0f, Math.min(getCompositionDotRadius(), Math.min(rect.width(), rect.height()) * 0.5f));
            centerDotInside = touch.x >= rect.left + margin
                    && touch.x <= rect.right - margin
                    && touch.y >= rect.top + margin
                    && touch.y <= rect.bottom - margin;
        }
        boolean wasAligned = alignedOnce;
        boolean wasAligning = aligningNow;
        // Hysteresis: a first alignment, or one already in progress, needs only the point inside
        // the bounds. Aligning again after it was lost needs the whole dot inside the margin.
        boolean animatingIntro = trackResult != null
                && trackResult.isLocked()
                && touchedCenter
                && (wasAligning || !wasAligned || centerDotInside);
        aligningNow = animatingIntro;
        // A valid track whose point is outside the bounds gets a clipped line running in from the
        // edge.
        boolean directTrack = touch != null
                && !touchedCenter
                && hasValidTrack(trackResult);
        boolean showAnchoredGuide = touch != null
                && !animatingIntro && hasValidTrack(trackResult);
        boolean fallbackTrack = touch != null
                && !hasValidTrack(trackResult)
                && hasValidTrack(fallbackTrackResult);
        // No line shows until the subject has aligned once, so the first hint shows only the ring
        // as it fades in.
        boolean lineVisible = alignedOnce && (directTrack || showAnchoredGuide || fallbackTrack);
        // When the aligning subject's dot overlaps the ring, the connector is left out.
        boolean touchReached = animatingIntro && distance(touch, centerPoint) <= getAlignTouchDistance();
        if (animatingIntro) {
            alignedOnce = true;
            if (!touchReached) {
                drawConnector(
                        canvas,
                        touch,
                        centerPoint,
                        getCompositionDotRadius(),
                        rect);
            }
            drawLabel(canvas, touch, subjectLabel, subjectLabelWidth);
        } else if (lineVisible && directTrack) {
            drawClippedLine(canvas, touch, centerPoint, rect);
        } else if (lineVisible) {
            drawGuideLine(canvas, touch, centerPoint, rect);
        }
        // The ring shows only when something is being guided, and it follows the intro alpha
        // timeline.
        int ringAlpha = getGuideRingAlpha();
        if ((animatingIntro || lineVisible) && ringAlpha > 0) {
            drawGuideRing(canvas, centerPoint, ringAlpha);
        }

        if (guideIntroStartMs > 0L
                && (animatingIntro || !isGuideIntroComplete())) {
            requestNextFrame();
        }
    }

    /**
     * The radius is set so the ring's inner edge lies at halfGuideStroke, the same edge the
     * connectors measure their end gap from.
     */
    public final void drawGuideRing(Canvas canvas, PointF center, int alpha) {
        float ringRadius = ringStroke * 0.5f + halfGuideStroke;
        ringPaint.setShader(null);
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setAlpha(alpha);
        ringPaint.setStrokeWidth(ringStroke);
        canvas.drawCircle(center.x, center.y, ringRadius, ringPaint);
    }

    /**
     * Draws a dashed gradient line from the subject dot towards the centre, with an arrow near the
     * dot pointing at the centre. It starts past the dot and arrow and stops at the ring's outer
     * edge, and draws nothing if those gaps meet.
     */
    public final void drawConnector(
            @NonNull Canvas canvas,
            @NonNull PointF subject,
            @NonNull PointF target,
            float subjectRadius,
            @NonNull RectF bounds) {
        float distance = distance(subject, target);
        float strokeWidth = dimen(R.dimen.common_1_5dp);
        float dotOutset = dimen(R.dimen.common_1_5dp);
        float arrowBase = subjectRadius + dotOutset;
        float halfStroke = strokeWidth * 0.5f;
        // The line starts after the dot radius, a 1.5 dp outset, the arrow length and half the
        // stroke, so the round cap does not touch the arrow.
        float arrowStart = arrowOffset + arrowBase + halfStroke;
        float subjectLimit = halfGuideStroke + ringStroke + halfStroke;
        // If the two end gaps add up to the whole distance or more, there is no room for a line or
        // arrow.
        if (distance <= arrowStart + subjectLimit) {
            return;
        }
        // Gaps become fractions of the distance. With a 300 px distance and a 60 px start gap, the
        // line starts 20 percent along.
        float startFraction = arrowStart / distance;
        float endFraction = subjectLimit / distance;
        float startX = lerp(subject.x, target.x, startFraction);
        float startY = lerp(subject.y, target.y, startFraction);
        float endX = lerp(target.x, subject.x, endFraction);
        float endY = lerp(target.y, subject.y, endFraction);
        linePaint.setStrokeWidth(strokeWidth);
        float dashUnit = dimen(R.dimen.common_1dp);
        int segmentCount = OverlayMath.buildDashes(
                startX,
                startY,
                endX,
                endY,
                dashUnit * 1.0f,
                dashUnit * DASH_WEIGHT,
                segmentBuffer);
        // Arrow triangle: tip just outside the dot, pointing towards the target.
        boolean arrowReady = false;
        // The arrow is only built for non-negative sizes and a non-zero direction. Without it, the
        // line is not drawn either.
        if (arrowPoints.length >= 6 && !(subjectRadius < 0f) && !(dotOutset < 0f) && !(arrowOffset <= 0f) && !(arrowHeight <= 0f)) {
            float dirX = target.x - subject.x;
            float dirY = target.y - subject.y;
            float length = (float) Math.hypot(dirX, dirY);
            if (!(length <= 0f)) {
                float unitX = dirX / length;
                float unitY = dirY / length;
                // The tip sits one dot radius plus outset from the subject, and the base lies
                // another arrowOffset further towards the centre.
                float tipX = unitX * arrowBase + subject.x;
                float tipY = unitY * arrowBase + subject.y;
                float baseX = unitX * arrowOffset + tipX;
                float baseY = arrowOffset * unitY + tipY;
                float halfWidth = arrowHeight * 0.5f;
                // The perpendicular of the unit direction, scaled to half the arrow width, gives
                // the two base corners.
                float offsetX = -unitY * halfWidth;
                float offsetY = unitX * halfWidth;
                arrowPoints[0] = tipX;
                arrowPoints[1] = tipY;
                arrowPoints[2] = baseX + offsetX;
                arrowPoints[3] = baseY + offsetY;
                arrowPoints[4] = baseX - offsetX;
                arrowPoints[5] = baseY - offsetY;
                arrowReady = true;
            }
        }
        if (segmentCount > 0 && arrowReady) {
            // Nothing is drawn if the gradient matrix can't be built, for example for a
            // zero-length segment.
            if (OverlayMath.buildGradientMatrix(matrixValues, startX, startY, endX, endY)) {
                gradientMatrix.setValues(matrixValues);
                gradient.setLocalMatrix(gradientMatrix);
                int save = canvas.save();
                canvas.clipRect(bounds);
                canvas.drawLines(segmentBuffer, 0, segmentCount, linePaint);
                float arrowCenterX = (arrowPoints[2] + arrowPoints[4]) * 0.5f;
                // The angle from tip to base midpoint matches the connector direction. It rotates
                // the pre-rotated arrowPath into place.
                float angle = (float) Math.toDegrees(Math.atan2(
                        (arrowPoints[3] + arrowPoints[5]) * 0.5f - arrowPoints[1],
                        arrowCenterX - arrowPoints[0]));
                int arrowSave = canvas.save();
                canvas.translate(arrowPoints[0], arrowPoints[1]);
                canvas.rotate(angle);
                canvas.drawPath(arrowPath, arrowPaint);
                canvas.restoreToCount(arrowSave);
                canvas.restoreToCount(save);
            }
        }
    }

    /**
     * Draws the line from the bounds edge to the centre for a subject outside the bounds. It draws
     * only if the centre is inside, the subject is outside and clipping gives a point.
     */
    public final void drawClippedLine(
            @NonNull Canvas canvas,
            @NonNull PointF subject,
            @NonNull PointF target,
            @NonNull RectF bounds) {
        float x = target.x;
        float y = target.y;
        float x1 = subject.x;
        float y1 = subject.y;
        float rectLeft = bounds.left;
        float rectTop = bounds.top;
        float rectRight = bounds.right;
        float rectBottom = bounds.bottom;
        float[] buffer = pointBuffer;
        // Only draws when the centre lies in the bounds and the subject lies outside them.
        if (buffer != null && buffer.length >= 2 && OverlayMath.isFinite(x) && OverlayMath.isFinite(y)
                && OverlayMath.isFinite(x1) && OverlayMath.isFinite(y1) && OverlayMath.isFinite(rectLeft)
                && OverlayMath.isFinite(rectTop) && OverlayMath.isFinite(rectRight) && OverlayMath.isFinite(rectBottom)
                && !(rectLeft >= rectRight) && !(rectTop >= rectBottom) && !(x < rectLeft)
                && !(x > rectRight) && !(y < rectTop) && !(y > rectBottom)
                && (!(x1 >= rectLeft) || !(x1 <= rectRight) || !(y1 >= rectTop) || !(y1 <= rectBottom))
                ? !OverlayMath.clipToBounds(buffer, x, y, x1, y1, rectLeft, rectTop, rectRight, rectBottom) : true) {
            return;
        }
        // The dashes start at the clipped edge point in pointBuffer and end at the ring via
        // drawDashedConnector.
        drawDashedConnector(
                canvas,
                buffer[0],
                buffer[1],
                target,
                bounds);
    }

    /**
     * Clips the segment from the centre to the aim point against the bounds and draws dashes from
     * the clipped point back to the centre. It draws nothing if clipping fails.
     */
    public final void drawGuideLine(
            @NonNull Canvas canvas,
            @NonNull PointF aim,
            @NonNull PointF target,
            @NonNull RectF bounds) {
        if (!OverlayMath.clipToBounds(
                pointBuffer,
                target.x,
                target.y,
                aim.x,
                aim.y,
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom)) {
            return;
        }
        drawDashedConnector(
                canvas,
                pointBuffer[0],
                pointBuffer[1],
                target,
                bounds);
    }

    /**
     * Dashes run from the start point to the ring's outer edge, with a gradient along the segment,
     * clipped to the bounds.
     */
    public final void drawDashedConnector(
            @NonNull Canvas canvas,
            float startX,
            float startY,
            @NonNull PointF target,
            @NonNull RectF bounds) {
        float distance = (float) Math.hypot(target.x - startX, target.y - startY);
        float strokeWidth = dimen(R.dimen.common_1_5dp);
        // The end gap equals the ring's outer edge, halfGuideStroke + ringStroke, plus half the
        // line width, so the dashes stop just outside the ring.
        float endGap = 0.5f * strokeWidth + (halfGuideStroke + ringStroke);
        if (distance <= endGap) {
            return;
        }
        float fraction = endGap / distance;
        float endX = lerp(target.x, startX, fraction);
        float endY = lerp(target.y, startY, fraction);
        linePaint.setStrokeWidth(strokeWidth);
        float dashUnit = dimen(R.dimen.common_1dp);
        int density = OverlayMath.buildDashes(
                startX,
                startY,
                endX,
                endY,
                1.0f * dashUnit,
                dashUnit * DASH_WEIGHT,
                segmentBuffer);
        if (density > 0) {
            if (OverlayMath.buildGradientMatrix(matrixValues, startX, startY, endX, endY)) {
                gradientMatrix.setValues(matrixValues);
                gradient.setLocalMatrix(gradientMatrix);
                int save = canvas.save();
                canvas.clipRect(bounds);
                canvas.drawLines(segmentBuffer, 0, density, linePaint);
                canvas.restoreToCount(save);
            }
        }
    }

    /**
     * Scales the unit glow gradient to radius + extraRadius around the centre. The filter
     * recolours it, and null keeps it white. A zero or negative alpha draws nothing.
     */
    public final void drawGlow(
            @NonNull Canvas canvas,
            @NonNull PointF center,
            float radius,
            float extraRadius,
            int alpha,
            @NonNull RadialGradient glow,
            @Nullable PorterDuffColorFilter filter) {
        if (alpha <= 0) {
            return;
        }
        float glowRadius = radius + extraRadius;
        glowMatrix.setScale(glowRadius, glowRadius);
        glowMatrix.postTranslate(center.x, center.y);
        glow.setLocalMatrix(glowMatrix);
        glowPaint.setShader(glow);
        glowPaint.setColorFilter(filter);
        glowPaint.setAlpha(alpha);
        canvas.drawCircle(center.x, center.y, glowRadius, glowPaint);
    }

    /**
     * Draws the subject's dot with a glow. Its size first grows to largeRadius over 180 ms and
     * then shrinks to mediumRadius by 340 ms. It is drawn at half that size, and the fill and glow
     * fade in over the first 180 ms.
     */
    public final void drawLabel(@NonNull Canvas canvas, @NonNull PointF point, @NonNull String label, float labelWidth) {
        long labelElapsedMs = getGuideIntroElapsedMs();
        float glowRadius = largeRadius;
        float labelBaseRadius = mediumRadius;
        long afterGlow = Math.max(0L, labelElapsedMs);
        // At 90 ms the size is easeOut(0.5) × largeRadius. From 340 ms on it stays at
        // mediumRadius.
        if (afterGlow < 180L) {
            labelBaseRadius = OverlayMath.easeOut(afterGlow / 180.0f) * glowRadius;
        } else if (afterGlow < 340L) {
            labelBaseRadius = OverlayMath.lerp(
                    glowRadius,
                    labelBaseRadius,
                    OverlayMath.easeOut((afterGlow - 180L) / 160.0f));
        }
        float radius = labelBaseRadius * 0.5f;
        if (radius <= 0f) {
            return;
        }
        // The glow alpha is the intro glow alpha multiplied by this fill alpha, so the glow never
        // shows before the dot does.
        int fillAlpha = Math.round(OverlayMath.easeOut(Math.max(0L, labelElapsedMs) / 180.0f) * 255f);
        int glowAlpha = Math.round(OverlayMath.glowIntroAlpha(labelElapsedMs) * fillAlpha / 255f);
        drawGlow(canvas, point, radius, dotStrokeOffset, glowAlpha, glowGradient, null);
        dotPaint.setColor(0xFFFFFFFF);
        dotPaint.setAlpha(255);
        canvas.drawCircle(point.x, point.y, radius, dotPaint);
    }

    /**
     * Measures with smallTextPaint. An empty label gets width 0 without measuring.
     */
    public final void updateLabelWidth(@NonNull ExposureSeekListener settings) {
        subjectLabel = settings.subject.label;
        subjectLabelWidth = subjectLabel.isEmpty()
                ? 0f
                : smallTextPaint.measureText(subjectLabel);
    }

    public static float distance(@NonNull PointF from, @NonNull PointF to) {
        return (float) Math.hypot(to.x - from.x, to.y - from.y);
    }

    /**
     * Among dots whose bounds contain the touch, returns the one whose centre is nearest, or -1.
     * Hidden dots have empty bounds and so never match.
     */
    public final int findNearestDot(float touchX, float touchY) {
        float nearestDistanceSq = Float.MAX_VALUE;
        int nearestIndex = -1;
        for (int dotIndex = 0; dotIndex < compositionDots.length; dotIndex++) {
            CompositionDot dot = compositionDots[dotIndex];
            if (!dot.bounds.contains(touchX, touchY)) {
                continue;
            }
            float deltaX = touchX - dot.current.x;
            float deltaY = touchY - dot.current.y;
            float distanceSq = deltaY * deltaY + deltaX * deltaX;
            if (distanceSq < nearestDistanceSq) {
                nearestIndex = dotIndex;
                nearestDistanceSq = distanceSq;
            }
        }
        return nearestIndex;
    }

    @Nullable
    public final TrackedSubject findSubjectById(@NonNull String id) {
        for (int i = 0; i < subjectCount; i++) {
            TrackedSubject subject = subjects[i];
            if (subject != null && id.equals(subject.id)) {
                return subject;
            }
        }
        return null;
    }

    /**
     * With no start time it reports the full 3100 ms, so a timed effect with no start is treated
     * as already finished.
     */
    private long getCompositionLightEffectElapsedMs() {
        if (compositionEffectStartMs <= 0L) {
            return COMPOSITION_EFFECT_TOTAL_MS;
        }
        return getAnimationUptimeMs() - compositionEffectStartMs;
    }

    /**
     * With a release phase the end is unknown until release, so the outro can't finish before it.
     * After release it ends 2000 ms later.
     */
    private long getCompositionLightEffectEndElapsedMs() {
        if (!compositionEffectHasRelease) {
            return COMPOSITION_EFFECT_TOTAL_MS;
        }
        if (lightEffectReleaseMsValue < 0L) {
            return Long.MAX_VALUE;
        }
        return lightEffectReleaseMsValue + COMPOSITION_EFFECT_OUTRO_DELAY_MS;
    }

    /**
     * With no start time the mask is fully visible. 250 ms into the reveal gives round(0.5 × 255)
     * = 128.
     */
    private int getLightRevealAlpha() {
        if (revealStartMs <= 0L) {
            return REVEAL_MASK_ALPHA;
        }
        return Math.round(clamp01((getAnimationUptimeMs() - revealStartMs) / (float) REVEAL_MS) * 255f);
    }

    /**
     * Enters STATE_DEFAULT with the given targets. If the state was already default and the target
     * ids match in the same order, the dots keep their animation. Otherwise interaction, clock and
     * tracks reset and the dots are rebuilt.
     */
    public final void applyTargets(int trackWidth, int rotationDegrees, @NonNull ExposureSeekListener settings) {
        boolean sameConfiguration = false;
        List<AICompositionTarget> newTargets = settings.targets;
        // Compares ids by position, so the same targets in a different order count as a new
        // configuration.
        if (state == STATE_DEFAULT && newTargets.size() == compositionDots.length) {
            sameConfiguration = true;
            for (int i = 0; i < newTargets.size(); i++) {
                if (!compositionDots[i].id.equals(newTargets.get(i).id)) {
                    sameConfiguration = false;
                    break;
                }
            }
        }
        if (!sameConfiguration) {
            resetInteraction();
            animationClock.reset();
        }
        state = STATE_DEFAULT;
        currentSettings = settings;
        this.trackWidth = trackWidth;
        this.contentRotation = rotationDegrees;
        rootInvalidated = false;
        if (!sameConfiguration) {
            compositionDots = new CompositionDot[newTargets.size()];
            for (int i = 0; i < newTargets.size(); i++) {
                compositionDots[i] = new CompositionDot(
                        newTargets.get(i),
                        labelPaint,
                        maxDotRadius,
                        labelOffset,
                        dotOuterRadius,
                        dotEdgeInset);
            }
            clearTrackState();
        }
    }

    /**
     * Clears the single-subject tracks and angle smoothing and every allocated subject entry, then
     * sets the live subject count to zero.
     */
    public final void clearTrackState() {
        trackResult = null;
        primaryTrackId = 0;
        fallbackTrackResult = null;
        fallbackTrackId = 0;
        alignedOnce = false;
        aligningNow = false;
        dotAngleState.initialized = false;
        dotAngleState.angle = 0f;
        dotAngleState.targetAngle = 0f;
        dotAngleState.lastUpdateMs = 0L;

        for (int i = 0; i < subjects.length; i++) {
            TrackedSubject trackedSubject = subjects[i];
            trackedSubject.trackResult = null;
            trackedSubject.trackId = 0;
            trackedSubject.fallbackTrack = null;
            trackedSubject.fallbackTrackId = 0;
            trackedSubject.angleState.initialized = false;
            trackedSubject.angleState.angle = 0f;
            trackedSubject.angleState.targetAngle = 0f;
            trackedSubject.angleState.lastUpdateMs = 0L;
            trackedSubject.aligned = false;
            trackedSubject.aligning = false;
            trackedSubject.alignedOnce = false;
        }
        subjectCount = 0;
        activeSubjectId = "";
    }

    /**
     * Draws the twinkling particle grid inside grid, clipped to clip, with alpha based on
     * gridAlpha, then calls the ParticleRenderer layer with layerAlpha and fade. The grid is
     * skipped for a zero alpha or empty rects, but the renderer layer always runs.
     */
    public final void drawParticles(@NonNull Canvas canvas, @NonNull RectF clip, @NonNull RectF grid, int layerAlpha, int gridAlpha, float fade) {
        if (gridAlpha > 0 && !(grid.width() <= 0f) && !(grid.height() <= 0f)
                && !(clip.width() <= 0f) && !(clip.height() <= 0f)) {
            int save = canvas.save();
            canvas.clipRect(clip);
            // Particles stay at least 8 dp, or 1.8 percent of the smaller side, away from the grid
            // edges.
            float particleInset = Math.max(
                    dimen(R.dimen.common_8dp),
                    Math.min(grid.width(), grid.height()) * 0.018f);
            float viewScale = getViewGridScale(clip, grid);
            float minParticleSize = dimen(R.dimen.common_1dp) * 0.42f;
            float maxParticleSize = dimen(R.dimen.common_3dp) * 0.72f;
            // The base angle makes one full turn every 7000 ms. The other three waves turn at
            // 0.86, 1.32 and 1.58 times that speed, two of them in the other direction.
            float angle = getAnimationUptimeMs() % 7000L / 7000f * 6.2831855f;
            float sinA = (float) Math.sin(angle);
            float cosA = (float) Math.cos(angle);
            float reverseAngle = -angle;
            float sinB = (float) Math.sin(0.86f * reverseAngle);
            float cosB = (float) Math.cos(0.86f * reverseAngle);
            float sinC = (float) Math.sin(angle * 1.32f);
            float cosC = (float) Math.cos(angle * 1.32f);
            float sinD = (float) Math.sin(reverseAngle * 1.58f);
            float cosD = (float) Math.cos(reverseAngle * 1.58f);
            float doubleInset = 2f * particleInset;
            float innerWidth = Math.max(1f, grid.width() - doubleInset);
            float innerHeight = Math.max(1f, grid.height() - doubleInset);
            // Cells up to one particle size outside the clip are still drawn, so particles cut by
            // the clip edge don't pop in and out.
            float boundsPadding = maxParticleSize * viewScale + 1f;
            for (int gridY = 0; gridY < NORM_GRID_ROWS; gridY++) {
                int rowBase = gridY * NORM_GRID_COLS;
                float y = gridV[rowBase] * innerHeight + (grid.top + particleInset);
                // Whole rows outside the clip are skipped before the column loop.
                if (y < clip.top - boundsPadding || y > clip.bottom + boundsPadding) {
                    continue;
                }
                for (int gridX = 0; gridX < NORM_GRID_COLS; gridX++) {
                    int index = rowBase + gridX;
                    float x = gridU[index] * innerWidth + (grid.left + particleInset);
                    if (x < clip.left - boundsPadding || x > clip.right + boundsPadding) {
                        continue;
                    }
                    // Four phase-shifted waves give each particle its brightness.
                    float waveA = waveCosA[index] * sinA + waveSinA[index] * cosA;
                    float waveB = waveCosB[index] * sinB + waveSinB[index] * cosB;
                    float waveC = waveCosC[index] * sinC + waveSinC[index] * cosC;
                    float waveD = waveCosD[index] * sinD + waveSinD[index] * cosD;
                    // Weighted sum centred on 0.42 and clamped to 0..1. All waves at +1 would
                    // reach 1.48 and be clamped.
                    float sparkNoise = clamp01(waveD * 0.12f
                            + (0.18f * waveC + (0.22f * waveB + (0.24f * waveA + 0.42f))));

                    // The colour moves at most 8 percent towards white at full brightness.
                    int particleColor = blendColors(
                            sparkNoise * 0.08f,
                            gridColorIndex[index],
                            0xFFFFFFFF);
                    // The alpha runs from 26 to 92 percent of gridAlpha as brightness rises, so
                    // particles never vanish entirely.
                    int particleAlpha = Math.round(lerp(0.26f, 0.92f, sparkNoise) * gridAlpha);
                    pixelPaint.setColor(particleColor);
                    pixelPaint.setAlpha(particleAlpha);
                    // The size grows with the square of brightness, so only the brightest
                    // particles get big, and it shrinks with the clip-to-grid ratio.
                    canvas.drawCircle(
                            x,
                            y,
                            ((maxParticleSize - minParticleSize) * (sparkNoise * sparkNoise) + minParticleSize) * viewScale,
                            pixelPaint);
                }
            }
            canvas.restoreToCount(save);
        }
        particleRenderer.draw(canvas, clip, grid, layerAlpha, fade, getAnimationUptimeMs());
    }

    /**
     * Dims everything outside lightRect with rounded corners. Nothing is drawn when either rect is
     * empty or the light covers the whole area.
     */
    public final void drawDimMask(@NonNull Canvas canvas, @NonNull RectF rect, @NonNull RectF lightRect) {
        if (rect.width() <= 0f || rect.height() <= 0f || lightRect.width() <= 0f || lightRect.height() <= 0f
                || lightRect.left <= rect.left && lightRect.top <= rect.top && lightRect.right >= rect.right
                && lightRect.bottom >= rect.bottom) {
            return;
        }
        float fullMaskRadius = dimen(R.dimen.common_6dp);
        dimPath.rewind();
        // Even-odd fill leaves the inner rounded rect unfilled, which cuts the light hole out of
        // the dim layer.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRoundRect(rect, fullMaskRadius, fullMaskRadius, Path.Direction.CW);
        dimPath.addRoundRect(lightRect, fullMaskRadius, fullMaskRadius, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
    }

    /**
     * Ratio of clip to grid size, limited to 1. A 320 × 640 clip over a 1000 × 2000 grid gives
     * 0.32, which makes particles smaller inside a small cutout.
     */
    private float getViewGridScale(@NonNull RectF clipRect, @NonNull RectF gridRect) {
        if (clipRect.width() <= 0f || clipRect.height() <= 0f
                || gridRect.width() <= 0f || gridRect.height() <= 0f) {
            return 1f;
        }
        float widthScale = clipRect.width() / gridRect.width();
        float heightScale = clipRect.height() / gridRect.height();
        return clamp01(Math.min(widthScale, heightScale));
    }

    /**
     * Chooses the guide layout from the settings type and variant, using the subject box or the
     * view shape when the variant is missing. Unknown types give -1, which draws no guide. Nothing
     * changes while there are no settings.
     */
    public final void updateSymmetryMode() {
        if (currentSettings == null) {
            return;
        }
        RectF bounds = getGuideBounds();
        ExposureSeekListener target = currentSettings;
        float width = bounds.width();
        float height = bounds.height();
        subjectBounds.set(target.left, target.top, target.right, target.bottom);
        float left = subjectBounds.left;
        float top = subjectBounds.top;
        float right = subjectBounds.right;
        float bottom = subjectBounds.bottom;
        String type = target.type;
        int mode;
        if ("center".equals(type)) {
            mode = 0;
        } else if ("symmetry".equals(type)) {
            String symmetryType = target.variant;
            if ("vertical_center".equals(symmetryType)) {
                mode = 3;
            } else if ("horizontal_center".equals(symmetryType)) {
                mode = 2;
            } else {
                // Splits along the shorter side of the subject, or of the view when undecided.
                float spanX = Math.abs(right - left);
                float spanY = Math.abs(bottom - top);
                // A subject 0.2 wide and 0.5 tall gets the vertical line, mode 3. Equal or
                // non-finite spans fall back to the view: no wider than tall means vertical.
                boolean vertical = Float.isFinite(spanX) && Float.isFinite(spanY) && spanX != spanY
                        ? !(spanX > spanY)
                        : !(width > height);
                mode = vertical ? 3 : 2;
            }
        } else if ("diagonal".equals(type)) {
            String diagonalType = target.variant;
            if ("top_left_to_bottom_right".equals(diagonalType)) {
                mode = 4;
            } else if ("bottom_left_to_top_right".equals(diagonalType)) {
                mode = 5;
            } else {
                // y is flipped to count from the bottom, and the centre is tested against the
                // lines y = x and x + y = 1. A centre at 0.2, 0.2 from the top gives x 0.2 and y
                // 0.8, so |0.6| < |0| fails and mode 5 is chosen.
                float xCenter = (left + right) / 2.0f;
                float yCenter = 1.0f - (top + bottom) / 2.0f;
                mode = Float.isFinite(xCenter)
                        && Float.isFinite(yCenter)
                        && Math.abs(yCenter - xCenter) < Math.abs(xCenter + yCenter - 1.0f) ? 4 : 5;
            }
        } else {
            mode = "thirds".equals(type) ? 1 : -1;
        }
        symmetryMode = mode;
    }

    /**
     * Stores the sine and cosine of one phase in the table for the wave given by its index. Any
     * index above 2 goes to the fourth wave.
     */
    public final void storeWave(float phase, int cell, int wave) {
        float sin = (float) Math.sin(phase);
        float cos = (float) Math.cos(phase);
        if (wave == 0) {
            waveSinA[cell] = sin;
            waveCosA[cell] = cos;
            return;
        }
        if (wave == 1) {
            waveSinB[cell] = sin;
            waveCosB[cell] = cos;
            return;
        }
        if (wave == 2) {
            waveSinC[cell] = sin;
            waveCosC[cell] = cos;
            return;
        }
        waveSinD[cell] = sin;
        waveCosD[cell] = cos;
    }

    /**
     * Exposes each visible dot as a virtual button whose id is its index. Hit tests and the node
     * list refresh positions first, so they match what is on screen.
     */
    public final class AccessibilityHelper extends ExploreByTouchHelper {
        public AccessibilityHelper(@NonNull AICompositionOverlayView host) {
            super(host);
        }

        /**
         * Outside target selection no virtual view is reported, so touch exploration falls through
         * to the host view.
         */
        @Override
        public final int getVirtualViewAt(float x, float y) {
            AICompositionOverlayView view = AICompositionOverlayView.this;
            if (view.state == STATE_DEFAULT) {
                view.updateDotPositions(view.getGuideBounds());
                int dot = view.findNearestDot(x, y);
                if (dot >= 0) {
                    return dot;
                }
            }
            return ExploreByTouchHelper.INVALID_ID;
        }

        @Override
        public final void getVisibleVirtualViews(@NonNull List<Integer> ids) {
            AICompositionOverlayView view = AICompositionOverlayView.this;
            if (view.state != STATE_DEFAULT) {
                return;
            }
            view.updateDotPositions(view.getGuideBounds());
            for (int i = 0; i < view.compositionDots.length; i++) {
                if (view.compositionDots[i].visible) {
                    ids.add(i);
                }
            }
        }

        /**
         * Only clicks are handled. They go through activateDot without invokeClick, and the same
         * guards as touch apply.
         */
        @Override
        public final boolean onPerformActionForVirtualView(int virtualViewId, int action, @Nullable Bundle arguments) {
            return action == AccessibilityNodeInfoCompat.ACTION_CLICK
                    && activateDot(virtualViewId, false);
        }

        /**
         * Dots that are out of range, hidden or from another state get an empty, invisible node.
         * Visible dots report their rounded hit bounds, and are clickable only while no pick is
         * waiting.
         */
        @Override
        public final void onPopulateNodeForVirtualView(
                int virtualViewId,
                @NonNull AccessibilityNodeInfoCompat node) {
            AICompositionOverlayView view = AICompositionOverlayView.this;
            if (view.state != STATE_DEFAULT
                    || virtualViewId < 0
                    || virtualViewId >= view.compositionDots.length
                    || !view.compositionDots[virtualViewId].visible) {
                node.setContentDescription("");
                node.setBoundsInParent(new Rect(0, 0, 1, 1));
                node.setVisibleToUser(false);
                return;
            }

            CompositionDot dot = view.compositionDots[virtualViewId];
            boolean buttonEnabled = view.activeDotId.isEmpty() && !view.clickPending;
            node.setClassName("android.widget.Button");
            node.setContentDescription(dot.description);
            node.setBoundsInParent(new Rect(
                    Math.round(dot.bounds.left),
                    Math.round(dot.bounds.top),
                    Math.round(dot.bounds.right),
                    Math.round(dot.bounds.bottom)));
            node.setVisibleToUser(true);
            node.setEnabled(buttonEnabled);
            node.setFocusable(true);
            node.setClickable(buttonEnabled);
            if (buttonEnabled) {
                node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
            }
        }
    }

    public interface SubjectSelectionClickListener {
        /** A target was tapped (or clicked through accessibility); TARGET_ID is its id. */
        void onSubjectSelected(@NonNull String targetId);
    }

    /**
     * Per-target state: its static, live and following positions, glide and growth timing, size,
     * hit bounds and text. Instances live for as long as the same configuration in applyTargets
     * does.
     */
    public static final class CompositionDot {
        public long trailStartMs;
        public long trailAnchorMs;
        public boolean trailStarted;
        public boolean trailActive;
        public boolean visible;
        public boolean computed;
        public boolean tracked;
        public int sourceIndex;
        @NonNull public final float[] normPos = new float[2];
        @NonNull public final float[] prevPos = new float[2];
        @NonNull public final float[] nextPos = new float[2];
        @NonNull public final PointF current = new PointF();
        @NonNull public final PointF anchor = new PointF();
        @NonNull public final PointF trailFrom = new PointF();
        @NonNull public final PointF trailTo = new PointF();
        @NonNull public final RectF bounds = new RectF();
        @NonNull public final String id;
        @NonNull public final String description;
        @NonNull public final String label;
        public final float maxRadius;
        public final float minRadius;
        public float radiusScale;
        public long elapsedMs;
        public final float centerX;
        public final float centerY;

        /**
         * Measures the label once and works out the largest bracket size and the bottom arm length
         * the label leaves room for.
         */
        public CompositionDot(
                @NonNull AICompositionTarget target,
                @NonNull TextPaint labelPaint,
                float dotRadius,
                float innerStroke,
                float edgeInset,
                float labelPad) {
            this.id = target.id;
            String rawLabel = target.label;
            // The accessibility description falls back to the target id when the label is empty.
            this.description = !rawLabel.isEmpty() ? rawLabel : id;
            int repeat = Math.max(1, Math.min(4, 1));
            if (repeat != 1 && !rawLabel.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < repeat; i++) {
                    builder.append(rawLabel);
                }
                rawLabel = builder.toString();
            }
            label = rawLabel;
            float textWidth = labelPaint.measureText(label);
            float measuredTextWidth = !Float.isNaN(textWidth)
                    && !Float.isInfinite(textWidth) ? Math.max(0f, textWidth) : 0f;
            float strokeWidth = Math.max(0f, innerStroke);
            // The label needs its width plus labelPad and innerStroke on both sides. Text 100 px
            // wide with 18 px pad and 36 px stroke needs 208 px, and maxRadius takes that or
            // dotRadius, whichever is bigger.
            float contentLimit = (Math.max(0f, labelPad) + strokeWidth) * 2f + measuredTextWidth;
            maxRadius = Math.max(Math.max(0f, dotRadius), contentLimit);
            // This is the space left on each side of the label along the bottom edge, minus
            // labelPad. With maxRadius 210, text 100 and pad 18, it is 37.
            float spaceFromCenter = (Math.max(0f, maxRadius)
                    - (!Float.isNaN(textWidth) && !Float.isInfinite(textWidth)
                    ? Math.max(0f, textWidth) : 0f)) * 0.5f
                    - Math.max(0f, labelPad);
            // It is clamped to between innerStroke and max(innerStroke, edgeInset). With stroke 36
            // and inset 60 the example keeps 37, which stops the bottom arms short of the label.
            minRadius = Math.max(
                    strokeWidth,
                    Math.min(Math.max(strokeWidth, edgeInset), spaceFromCenter));
            // Growth starts from dotRadius, and updateDotPositions sets the real animated size on
            // its first pass.
            radiusScale = dotRadius;
            elapsedMs = 0L;
            // Centre of the target's box in its own normalised space, which updateDotPositions
            // maps through FilterState.
            centerX = (target.left + target.right) * 0.5f;
            centerY = (target.top + target.bottom) * 0.5f;
        }

        /**
         * Adds the time since the last call to elapsedMs, capped at 180 ms. trailStartMs stores
         * when it last ran, with 0 meaning it is not running, so the first call only starts
         * timing. For example, calls at 1000 and 1016 ms move 0 ms to 16 ms.
         */
        public final void updateAnimation(long animationNowMs) {
            long total = DOT_MOVE_DURATION_MS;
            if (elapsedMs >= total) {
                elapsedMs = total;
                trailStartMs = 0L;
                return;
            }
            long start = trailStartMs;
            long current = Math.max(0L, Math.min(total, elapsedMs));
            if (current < total && start > 0L) {
                current = Math.min(total, Math.max(0L, animationNowMs - start) + current);
            }
            elapsedMs = current;
            trailStartMs = current >= total ? 0L : animationNowMs;
        }
    }

    /**
     * Alpha of the light cutout during the appear phase of an effect with a release phase, set by
     * releaseLightEffect.
     */
    public static final class LightEffectState {
        public float alpha;
    }

    /**
     * One subject with its own tracks, alignment flags, angle smoothing and scratch buffers, so
     * subjects can be mapped and drawn one after another without sharing state.
     */
    public static final class TrackedSubject {
        public float labelWidth;
        @Nullable public AICompositionTrackResult trackResult;
        public int trackId;
        @Nullable public AICompositionTrackResult fallbackTrack;
        public int fallbackTrackId;
        public boolean aligned;
        public boolean aligning;
        public boolean alignedOnce;
        @NonNull public String labelText = "";
        @NonNull public final float[] anchorBuf = new float[2];
        @NonNull public final PointF pivot = new PointF();
        @NonNull public final float[] anchorBuf2 = new float[2];
        @NonNull public final PointF anchorPoint = new PointF();
        @NonNull public final AngleState angleState = new AngleState();
        @NonNull public final PointF touchPoint = new PointF();
        @NonNull public final String id;

        public TrackedSubject(@NonNull String id) {
            this.id = id;
        }
    }
}
