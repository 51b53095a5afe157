/*
 * Draws a rotating zoom dial and turns touch rotation into a zoom value. generateSegments maps
 * zoom onto a 100° arc from -190° to -90°, in pieces cut at integers and weighted so low ratios
 * get more arc; zoomToAngle and angleToZoom invert each other over the same pieces. handleEvent
 * tracks touches, whether they arrive directly or are forwarded through LiveDataBus.
 * updateWheelRotation turns angle changes into wheelRotationAngle and currentZoom, and on release
 * a short ValueAnimator snaps to a nearby integer or to 1.2/1.5. onDraw rotates the canvas by
 * wheelRotationAngle so the tick at currentZoom sits under the fixed pointer at the top, and
 * listeners receive zoom as linear 0–1 progress.
 */
package com.renvizo.preview.widget

import AppLogger.Logger2
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.LiveDataBus
import com.renvizo.preview.R
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * 变焦轮盘View
 *
 * 核心设计：
 * 1. 利用画布rotate实现轮盘整体转动，刻度与文字同步跟随。固定指针位于-90°（正上方）。
 * 2. 倍率到角度按整数区间分段映射，各段按权重分配总弧度；小倍率与 1.x 附近刻度更宽，
 *    更容易精细控制。
 * 3. 吸附与边界处理复用分段映射：handleEvent/angleToZoom/initSnapTargets
 *    等逻辑都基于“角度区间→倍率区间”完成。
 */
class ZoomWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "ZoomWheelView"
        /**
         * Used both as a length in dp (tick lengths and radius offsets) and, in drawScales, as the
         * minimum gap in degrees between neighbouring integer labels.
         */
        private const val ONE_RATIO_LINE = 10.0f
        /**
         * Degrees from the pointer below which a major or minor tick is drawn shorter, in
         * proportion to that distance; at 1.5° a tick has half its length.
         */
        private const val ANGLE = 3
        /**
         * Degrees from the pointer at or below which labels are not drawn. Between this and
         * ANGLE_TEXT_ALPHA their alpha ramps linearly, e.g. 5° gives (5-3)/(7-3)*255 = 127; beyond
         * 7° they are opaque white.
         */
        private const val ANGLE_TEXT = 3

        private const val ANGLE_TEXT_ALPHA = 7
        private const val START_ANGLE = -90f

        /**
         * Shared by every instance. Added to forwarded touch coordinates after this view's window
         * position has been subtracted from them.
         */
        @JvmStatic
        var viewX = 0

        @JvmStatic
        var viewY = 0
    }

    // 片段：每个整数区间映射到一个固定角度区间，段内线性映射倍率
    data class AngleSegment(
        val startZoom: Float,
        val endZoom: Float,
        val startAngle: Float,
        val endAngle: Float
    )

    // 关键参数
    @ColorInt
    private var wheelColor: Int = Color.parseColor("#40FFFFFF")
    @ColorInt
    private var majorScaleColor: Int = Color.WHITE
    /**
     * Also the base colour of the focal-length texts, which blend from it toward the light theme
     * colour as the zoom approaches their ratio.
     */
    @ColorInt
    private var minorScaleColor: Int = Color.parseColor("#33FFFFFF")
    @ColorInt
    private var textColor: Int = Color.WHITE

    private var wheelStrokeWidth = 0f
    private var majorScaleLength = 0f
    /**
     * Set to the same length as majorScaleLength in initDimensions, so minor ticks differ from
     * major ones only by paint colour and width.
     */
    private var minorScaleLength = 0f
    /**
     * Swapped into majorScalePaint while the integer, minimum and 1.2/1.5 ticks are drawn, then
     * restored, so majorScaleWidth stays the paint's resting width.
     */
    private var majorScaleBoldWidth = 0f
    private var majorScaleWidth = 0f
    private var minorScaleWidth = 0f
    private var textSize = 0f
    private var indicatorRadius = 0f
    private var decimalDotTextSize = 0f
    private var focalLabel = "12mm"

    // 吸附机制相关变量
    private val snapThreshold = 0.08f // 吸附阈值（倍率差）
    private val swipeDownThreshold = DensityUtils.dp2px(context, 30f).toFloat() // 向下滑动阈值（30dp）
    private val centerAreaWidth = DensityUtils.dp2px(context, 50f).toFloat() // 中心区域宽度（50dp）

    private var totalRotate2 = 100f
    /**
     * Exponent in weightFor's 1/low^curveN falloff. Being slightly above 1, it gives each later
     * integer piece a little less than 1/low of the weight.
     */
    private val curveN = 1.01f


    // 轮盘当前旋转角度
    private var wheelRotationAngle = 0f
    /**
     * Degrees the whole zoom range occupies. Pieces run from -90-totalArc (minZoom) to -90
     * (maxZoom), so at rotation 0 the maximum sits under the pointer.
     */
    private val totalArc = 100f

    // 固定指针角度（永远在顶部）
    private val fixedIndicatorAngle = -90f

    /**
     * Lower end of the drawn scale and of zoomToAngle's clamp. The snap target list is built from
     * minZoom and maxZoom in init and rebuilt whenever either of them is set.
     */
    var minZoom = 1.0f
        set(value) {
            field = value
            initSnapTargets()
        }
    var maxZoom = 10.0f
        set(value) {
            field = value
            initSnapTargets()
        }

    // 有效最小倍率，允许 < 1.0
    var actualMinZoom = 1.0f

    /**
     * The value under the pointer. updateWheelRotation writes it while dragging,
     * updateZoomToTarget while snapping, and setCurrZoomRatio and resetZoom from outside; each
     * keeps it within the capped actualMinZoom..maxZoom.
     */
    private var currentZoom = 1.0f
    private var currentZoomFormat = currentZoom.toString()
    /**
     * Set 28dp inside radius. Labels and the 1.2/1.5 dots sit 2dp further in, and drawTextNew
     * measures every text position from here.
     */
    private var innerRadius = 0f

    // 绘图相关
    private val wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val majorScalePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val minorScalePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Filled by updateShowLabelTextSet with a doubling/halving series of integer labels.
     */
    private var showLabelTextSet = mutableSetOf<Int>()
    /**
     * Fractional ratios that receive a bold tick, a dot, a snap target and a haptic step, in
     * addition to the integers.
     */
    private val decimalMarkValues: List<Float> = listOf(1.2f, 1.5f)

    // 手势控制相关
    private var isDragging = false
    private var isInCenterArea = false // 标记是否在中心区域
    /**
     * Screen angle of the previous touch, in degrees from atan2 around the view centre
     * (-180..180). Each move applies only the difference from it.
     */
    private var lastTouchAngle = 0f
    /**
     * Down position used to classify a centre-area gesture. All deltas in ACTION_MOVE are measured
     * from it, not from the previous move.
     */
    private var downX = 0f
    private var downY = 0f // 记录DOWN事件的Y坐标
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    /**
     * markWheelShown sets it to 3. While it is above zero, each drag move decrements it and
     * applies zero rotation, but still advances lastTouchAngle, so no jump is stored up.
     */
    private var clearMoveCount = 0 // 忽略初始旋转帧
    private var lastHapticInt: Int? = null // 最近一次触发震动的整数档位
    /**
     * When false, neither rotation steps nor the end of a snap animation call
     * TouchFeedbackHelper.perform.
     */
    var enableTouchFeedBack = true

    // 触摸点必须在此区域内才可交互；为 null 时不限制
    var showRect: Rect? = null
    var isShowing = false
    /**
     * Degrees added to every label's rotation in drawTextNew, including the centred current-zoom
     * text. setTextRotation can animate it.
     */
    var textRotation = 0f
    var textAnim: ValueAnimator? = null

    // 吸附动画
    private var zoomAnimator: ValueAnimator? = null

    // 格式化
    private val formatZoom = DecimalFormat("0.0")

    // 回调
    var onZoomChangeListener: OnWheelRotateChangeListener? = null
    var onSwipeDownToDismissListener: OnSwipeDownToDismissListener? = null

    // 初始化画笔
    private fun initPaints() {
        wheelPaint.apply {
            color = wheelColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        majorScalePaint.apply {
            color = majorScaleColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        minorScalePaint.apply {
            color = minorScaleColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        // Centre alignment lets drawTextNew centre each label on its tick direction.
        textPaint.apply {
            color = textColor
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    // 初始化尺寸
    private fun initDimensions() {
        val density = context
        wheelStrokeWidth = DensityUtils.dp2px(density, 3f).toFloat()
        majorScaleLength = DensityUtils.dp2px(density, ONE_RATIO_LINE * 1.6f).toFloat()
        minorScaleLength = DensityUtils.dp2px(density, ONE_RATIO_LINE * 1.6f).toFloat()
        majorScaleWidth = DensityUtils.dp2px(density, 1f).toFloat()
        majorScaleBoldWidth = DensityUtils.dp2px(density, 1.5f).toFloat()
        minorScaleWidth = DensityUtils.dp2px(density, 1f).toFloat()
        textSize = DensityUtils.sp2px(density.resources.displayMetrics.scaledDensity, 12f).toFloat()
        indicatorRadius = DensityUtils.dp2px(density, 8f).toFloat()

        wheelPaint.strokeWidth = wheelStrokeWidth
        majorScalePaint.strokeWidth = majorScaleWidth
        minorScalePaint.strokeWidth = minorScaleWidth
        textPaint.textSize = textSize
        decimalDotTextSize = textSize * 1.6f
        // Forces a software layer for the whole view, so every frame of this drawing is rasterised
        // on the CPU.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    // ====== 角度/倍率映射 ======
    private fun weightFor(startZoom: Float, endZoom: Float): Float {
        // The weight is span * bias / low^curveN. Pieces ending at or below 1 get bias 3.2, pieces
        // starting at or above 1 get 1.8, and a piece straddling 1 gets 1.0. Examples: 0.5–1 gives
        // 0.5*3.2*2^1.01 ≈ 3.22, 1–2 gives 1.8, 2–3 gives 1.8/2^1.01 ≈ 0.89, 9–10 about 0.20. low
        // is floored at 0.5, and span at 0.001, so a tiny or empty piece still gets a small
        // positive weight.
        val low = max(startZoom, 0.5f)
        val span = (endZoom - startZoom).coerceAtLeast(0.001f)
        val bias = when {
            endZoom <= 1f -> 3.2f // 0.5-1 非常细
            startZoom >= 1f -> 1.8f // 起点 ≥1 的区间
            else -> 1.0f
        }
        val softCurve = 1f / low.pow(curveN)
        return span * bias * softCurve
    }

    /**
     * Splits minZoom..maxZoom at integers: a fractional lead piece up to the first integer, then
     * one piece per unit, with the last piece cut at maxZoom. For 0.5..10 this gives 0.5–1, 1–2,
     * …, 9–10; for 1.3..4.5 it gives 1.3–2, 2–3, 3–4, 4–4.5. The list is rebuilt on every call, so
     * drawScales builds it once and passes it along.
     */
    private fun generateSegments(): List<AngleSegment> {
        val raw = mutableListOf<Triple<Float, Float, Float>>()
        var start = minZoom
        // Capped at maxZoom, so a range inside one integer step, e.g. 1.2..1.8, yields the single
        // piece 1.2–1.8 and the loop below adds nothing.
        val firstInteger = ceil(start).coerceAtMost(maxZoom)
        if (firstInteger > start) {
            raw.add(Triple(start, firstInteger, weightFor(start, firstInteger)))
            start = firstInteger
        }
        while (start < maxZoom) {
            // When start is already an integer, ceil returns it unchanged, so start + 1 is used
            // instead; min with maxZoom cuts the last piece short.
            val end = min(ceil(start).let { if (it <= start) start + 1f else it }, maxZoom)
            // Stops on a step that does not advance, e.g. for floats so large that start + 1
            // equals start, which would otherwise loop forever.
            if (end <= start) break
            raw.add(Triple(start, end, weightFor(start, end)))
            start = end
        }
        // Reached only when minZoom >= maxZoom. The single piece then spans the whole arc, but its
        // end zoom is not above its start, so zoomToAngle skips it and returns its end angle,
        // -90°.
        if (raw.isEmpty()) {
            raw.add(Triple(minZoom, maxZoom, 1f))
        }

        // 让首段权重至少为后续最大段的 1.2 倍，突出 0.5-1 的细刻度
        if (raw.size > 1) {
            val maxOthers = raw.drop(1).maxOfOrNull { it.third } ?: 0f
            if (maxOthers > 0f) {
                val first = raw[0]
                raw[0] = Triple(first.first, first.second, max(first.third, maxOthers * 1.2f))
            }
        }

        // Normalised so the pieces exactly fill totalArc. For 1..10 the weights sum to about 5.05,
        // so 1–2 gets about 36°, 2–3 about 18°, 3–4 about 12°, and 9–10 under 4°. That puts 1x at
        // -190°, 2x near -154°, 3x near -137° and 4x near -125°.
        val totalW = raw.sumOf { it.third.toDouble() }.toFloat().coerceAtLeast(0.0001f)
        var current = -90f - totalArc
        val out = mutableListOf<AngleSegment>()
        raw.forEach { (s, e, w) ->
            val next = current + w / totalW * totalArc
            out.add(AngleSegment(s, e, current, next))
            current = next
        }
        return out
    }

    // 有效最小倍率（不超过 maxZoom）
    private fun getEffectiveActualMinZoom(): Float = actualMinZoom.coerceAtMost(maxZoom)

    // 最小角度对应的旋转量上限，与可见刻度范围保持一致
    private fun getMaxWheelRotationAngle(): Float {
        // The rotation that brings actualMinZoom, capped at maxZoom, under the pointer. With
        // minZoom 0.5, actualMinZoom 1 and maxZoom 10, 1x sits near -151°, so rotation is limited
        // to about 61°; the 0.5–1 ticks stay drawn but cannot be reached by dragging.
        return fixedIndicatorAngle - zoomToAngle(getEffectiveActualMinZoom())
    }

    /**
     * Inverse of zoomToAngle over the same pieces. It clamps to -190..-90, finds the piece
     * containing the angle and interpolates zoom linearly inside it; e.g. with 1..10, about -172°
     * is halfway through 1–2 and gives about 1.5. With no matching piece it falls back to the last
     * piece's end zoom, or minZoom when there are no pieces.
     */
    private fun angleToZoom(angle: Float, segments: List<AngleSegment>): Float {
        val clamped = angle.coerceIn(fixedIndicatorAngle - totalArc, fixedIndicatorAngle)
        segments.forEach { seg ->
            if (clamped in seg.startAngle..seg.endAngle && seg.endAngle > seg.startAngle) {
                val t = (clamped - seg.startAngle) / (seg.endAngle - seg.startAngle)
                return lerp(seg.startZoom, seg.endZoom, t)
            }
        }
        return segments.lastOrNull()?.endZoom ?: minZoom
    }

    /**
     * These one-argument overloads rebuild the segment list on every call.
     */
    private fun zoomToAngle(zoom: Float): Float = zoomToAngle(zoom, generateSegments())

    private fun angleToZoom(angle: Float): Float = angleToZoom(angle, generateSegments())

    private fun calculateStep2(zoom: Float): Float = 0f

    // 将缩放值转换为进度（0-1），兼容 actualMinZoom < 1 的特殊情况
    private fun zoomToProgress(zoom: Float): Float {
        // Progress is linear in zoom, not in wheel angle. With actualMinZoom 0.5 and maxZoom 10,
        // zoom 1 gives 0.5/9.5 ≈ 0.053. setCurrZoomRatio applies the inverse lerp, so the two
        // agree on the same scale.
        val minZoom = getEffectiveActualMinZoom()
        val total = (maxZoom - minZoom).coerceAtLeast(0.0001f)
        return ((zoom - minZoom) / total).coerceIn(0f, 1f)
    }

    // 根据当前 currentZoom 更新轮盘旋转角度
    fun calculateRotateByZoomRatio() {
        // The rotation is what brings the zoom's tick to -90°. With 1..10, zoom 2 at about -154°
        // needs a rotation of about 64°, and maxZoom needs 0. zoomToAngle clamps to minZoom, not
        // actualMinZoom.
        val targetAngle = zoomToAngle(currentZoom)
        wheelRotationAngle = fixedIndicatorAngle - targetAngle
        invalidate()
    }

    /**
     * Clamps to minZoom..maxZoom, then interpolates the angle inside the containing piece. Bounds
     * are inclusive, so an integer on a boundary resolves to the earlier piece's end, which equals
     * the next piece's start. Example with 1..10: 1.5 lies halfway between -190 and -154.3, at
     * about -172°.
     */
    private fun zoomToAngle(zoom: Float, segments: List<AngleSegment>): Float {
        val zoomClamped = zoom.coerceIn(minZoom, maxZoom)
        segments.forEach { seg ->
            if (zoomClamped >= seg.startZoom && zoomClamped <= seg.endZoom && seg.endZoom > seg.startZoom) {
                val t = (zoomClamped - seg.startZoom) / (seg.endZoom - seg.startZoom)
                return lerp(seg.startAngle, seg.endAngle, t)
            }
        }
        return segments.lastOrNull()?.endAngle ?: (-90f - totalArc)
    }

    /**
     * The outer ends of the ticks sit 10dp inside half the shorter side, and the text ring is 28dp
     * further in. onDraw draws nothing until this has produced a positive radius.
     */
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        val offset = DensityUtils.dp2px(context, ONE_RATIO_LINE)
        radius = min(w, h) / 2f - offset
        innerRadius = radius - DensityUtils.dp2px(context, ONE_RATIO_LINE * 2.8f)
    }

    /**
     * Decoded on first access, in the first onDraw that gets past the radius check.
     */
    val indicatorBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.preview_ic_zoom_indicator)
    }

    /**
     * Computed once, on first access in onDraw, after a size is known. It centres a 29×24.7dp
     * rectangle on the top edge using the width at that moment and does not follow later size
     * changes.
     */
    val indicatorRectF: RectF by lazy {
        val indicatorWidth = DensityUtils.dp2px(context, 29f)
        val indicatorHeight = DensityUtils.dp2px(context, 24.7f)
        val left = (width - indicatorWidth) / 2f
        val top = 0f
        val right = left + indicatorWidth
        val bottom = top + indicatorHeight
        RectF(left, top, right, bottom)
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (radius <= 0f) return

        // The pointer bitmap and the current value are drawn on the unrotated canvas. drawScales
        // runs between save and restore, so its rotation by wheelRotationAngle does not carry over
        // to them.
        canvas.drawBitmap(indicatorBitmap, null, indicatorRectF, null)
        // --- 第一部分：绘制旋转层 (刻度 + 大数字) ---
        canvas.save()
        drawScales(canvas)
        canvas.restore()
        // ---------------------------

        // --- 第二部分：绘制当前数值层 ---
        textPaint.apply {
            // The centred value, e.g. "2.5x" from DecimalFormat("0.0"), is drawn at -90° in this
            // theme colour. drawTextNew applies textRotation to it as well.
            color = resources.getColor(R.color.common_theme_color)
        }
        // 绘制固定中心的数字
        drawTextNew(canvas, -90f, formatZoom.format(currentZoom) + "x")

        // drawScales recomputes topMmAlpha from scratch on every pass, so clearing it here leaves
        // no value carried into the next frame.
        topMmAlpha = 0f
        // ---------------------------------------
    }

    // 绘制刻度和文字
    private fun drawScales(canvas: Canvas) {
        // ★ 整个轮盘（线+字）按当前 wheelRotationAngle 旋转，保证“线—数字—线”始终一一对应
        canvas.rotate(wheelRotationAngle, centerX, centerY)

        // 先生成变焦段，后续所有角度/倍率映射都基于同一份分段。
        val segments = generateSegments()
        // Integer ticks run from ceil(minZoom) to maxZoom truncated: 0.5..10 gives 1..10, and
        // 1.3..4.5 gives 2..4. A fractional minZoom gets its own tick further down.
        val integerStart = ceil(minZoom).toInt()
        val integerEnd = min(maxZoom.toInt(), Int.MAX_VALUE)
        val integerList = mutableListOf<Float>()
        // Target colour of the focal texts as the zoom approaches their ratio.
        val cameraTextColor = resources.getColor(R.color.common_theme_color_light)
        for (i in integerStart..integerEnd) integerList.add(i.toFloat())

        // 当前倍率附近的焦距标签
        val tempMap = topMmMap
            .filter { it.key in minZoom..maxZoom }

        // Finds the topMmMap ratio nearest the current zoom. topMmAlpha rises linearly from 0 at
        // 0.2 away to 1 when equal, e.g. zoom 1.9 near 2 gives 0.5.
        val approachCandidate = tempMap.minByOrNull { abs(currentZoom - it.key) }
        // Used only when minZoom is below 1. Whichever of 1.0, 1.2 and 1.5 is nearest the current
        // zoom decides whether the 1x integer keeps its focal text.
        val startKeys = if (minZoom < 1f) listOf(1.0f, 1.2f, 1.5f) else emptyList()
        val approachStart = if (minZoom < 1f) {
            startKeys.minByOrNull { abs(currentZoom - it) }
        } else {
            null
        }

        topMmAlpha = approachCandidate?.let { (key, _) ->
            ((0.2f - abs(currentZoom - key)) / 0.2f).coerceIn(0f, 1f)
        } ?: 0f
        val approachLabel = approachCandidate
            ?.let { (key, _) -> zoomToAngle(key, segments) }

        var approachLabelAngle: Float? = null
        // 标签与上一个标签过近后，不再绘制后续整数标签
        var labelOverlapped = false
        // 绘制整数主刻度与标签，按区间自适应透明度
        integerList.forEach { zValue ->
            val angle = zoomToAngle(zValue, segments)
            // Screen distance in degrees between this tick and the pointer after rotation: tick
            // angle plus wheelRotationAngle, measured from -90°. The tick of currentZoom gives 0.
            val distanceToIndicator = abs(angle - fixedIndicatorAngle + wheelRotationAngle)
            majorScalePaint.apply {
                val origin = strokeWidth
                strokeWidth = majorScaleBoldWidth
                // Full length from 3° outward. Closer ticks shrink linearly from their inner end,
                // e.g. half length at 1.5°. drawShortTick skips anything under 2 px, which leaves a
                // gap right under the pointer.
                if (distanceToIndicator >= ANGLE) drawLine(canvas, angle, majorScaleLength, majorScalePaint) else drawShortTick(
                    canvas,
                    angle,
                    distanceToIndicator * majorScaleLength / ANGLE,
                    majorScalePaint
                )
                strokeWidth = origin
            }
            // Labels are placed in ascending order. Once a plain integer label would fall within
            // 10° of the last drawn one, no more integer labels are drawn, and only maxZoom's
            // label is added after the loop. With 1..10 and the wheel away from these ticks, 1, 2,
            // 3 and 4 are labelled (gaps about 36°, 18°, 12°). 5 is about 9° from 4, so 5–9 are
            // dropped and 10 is drawn.
            if (!labelOverlapped) {
                val labelZoom = zValue.roundToInt()
                val textStr = labelZoom.toString()
                // labelMmMap has Number keys and the lookup uses the rounded Int. Only the Int
                // keys 1 and 3 can match here; the Double key 0.5 never does.
                val mmKey = labelMmMap[labelZoom]
                val lastLabelAngle = approachLabelAngle
                if (mmKey != null) {
                    val originTextColor = textPaint.color
                    val originTextSize = textPaint.textSize
                    val originFakeBold = textPaint.isFakeBoldText
                    val distance = distanceToIndicator
                    var labelDrawn = false

                    // Labels that carry focal text use the same 3°–7° fade but do not take part in
                    // the overlap check.
                    if (distance > ANGLE_TEXT_ALPHA) {
                        textPaint.color = Color.WHITE
                        drawTextNew(canvas, angle, textStr)
                        labelDrawn = true
                    } else if (distance > ANGLE_TEXT) {
                        val alpha = ((distance - ANGLE_TEXT) / (ANGLE_TEXT_ALPHA - ANGLE_TEXT) * 255).toInt()
                        textPaint.color = Color.argb(alpha, 255, 255, 255)
                        drawTextNew(canvas, angle, textStr)
                        labelDrawn = true
                    }

                    textPaint.apply {
                        isFakeBoldText = false
                        textSize = originTextSize * 0.95f
                    }
                    // The focal text sits 1.3 text heights further in than the ratio. It is drawn
                    // at 0.95 of the normal size, in the regular face and in minorScaleColor.
                    val offsetY = textPaint.textSize * 1.3f
                    val mmText = rateToMmMap[mmKey] ?: ""
                    // The fixed focal text under 1 or 3 is hidden while the moving focal label is
                    // visible (topMmAlpha > 0) and this tick is within 12° of the pointer. With
                    // minZoom below 1, the 1x text is still shown while 1.0 is the nearest of
                    // 1.0/1.2/1.5.
                    if (mmText.isNotEmpty() && (minZoom < 1f && labelZoom == 1 && approachStart == 1f || (topMmAlpha > 0f && indicatorAngleDiff(angle) < 12f).not())) {
                        val originTypeface = textPaint.typeface
                        val originBold = textPaint.isFakeBoldText
                        textPaint.apply {
                            typeface = Typeface.DEFAULT
                            isFakeBoldText = false
                            color = minorScaleColor
                        }
                        drawTextNew(canvas, angle, mmText, offsetY)
                        textPaint.typeface = originTypeface
                        textPaint.isFakeBoldText = originBold
                    }
                    // Colour, size and bold are restored, so later labels in this loop start from
                    // the same paint state.
                    textPaint.apply {
                        color = originTextColor
                        textSize = originTextSize
                        isFakeBoldText = originFakeBold
                    }
                    // Only a focal label that was actually drawn becomes the reference for the
                    // overlap check.
                    if (labelDrawn) {
                        approachLabelAngle = angle
                    }
                } else if (lastLabelAngle != null && abs(angle - lastLabelAngle) < ONE_RATIO_LINE) {
                    labelOverlapped = true
                } else {
                    if (distanceToIndicator > ANGLE_TEXT_ALPHA) {
                        textPaint.color = Color.WHITE
                        drawTextNew(canvas, angle, zValue.roundToInt().toString())
                    } else if (distanceToIndicator > ANGLE_TEXT) {
                        val alpha = ((distanceToIndicator - ANGLE_TEXT) / (ANGLE_TEXT_ALPHA - ANGLE_TEXT) * 255).toInt()
                        textPaint.color = Color.argb(alpha, 255, 255, 255)
                        drawTextNew(canvas, angle, zValue.roundToInt().toString())
                    }
                    // Recorded even when the label was faded out near the pointer, so the next gap
                    // is still measured from this tick.
                    approachLabelAngle = angle
                }
            }
        }

        // 若起始值为非整数（≥1.0），单独绘制一个更粗的起始刻度与文字
        if (hasFractionalStartZoom()) {
            // For a non-integer minZoom of at least 1, e.g. 1.3, the integer loop starts at 2. The
            // start therefore gets its own bold, always full-length tick and a "1.3" label.
            val startAngle = zoomToAngle(minZoom, segments)
            val distanceToIndicator = abs(startAngle - fixedIndicatorAngle + wheelRotationAngle)
            drawStartBoundaryMajorTick(canvas, startAngle)
            drawStartBoundaryLabel(canvas, startAngle, distanceToIndicator)
        }

        // 在最小倍率处绘制一个更粗的“最小值”刻度
        if (minZoom < 1f) {
            // Below 1 the integer loop starts at 1, so minZoom gets its own bold tick, shortened
            // near the pointer like the others.
            val minAngle = zoomToAngle(minZoom, segments)
            val distance = abs(minAngle - fixedIndicatorAngle + wheelRotationAngle)
            majorScalePaint.apply {
                val origin = strokeWidth
                strokeWidth = majorScaleBoldWidth
                if (distance >= ANGLE) drawLine(canvas, minAngle, majorScaleLength, majorScalePaint) else drawShortTick(
                    canvas,
                    minAngle,
                    distance * majorScaleLength / ANGLE,
                    majorScalePaint
                )
                strokeWidth = origin
            }
        }

        // 文字层：在最小值附近绘制实际 minZoom 与对应焦距
        if (minZoom < 1f) {
            val minAngle = zoomToAngle(minZoom, segments)
            val distance = abs(minAngle - fixedIndicatorAngle + wheelRotationAngle)
            // Labelled with one decimal, e.g. "0.5", plus the mm05x focal text whenever
            // setRateToMmMap gave it a value. The mm05x key is used whatever minZoom actually is.
            val startText = formatZoom.format(minZoom)
            val originTextColor = textPaint.color
            if (distance > ANGLE_TEXT_ALPHA) {
                textPaint.color = Color.WHITE
                drawTextNew(canvas, minAngle, startText)
            } else if (distance > ANGLE_TEXT) {
                val alpha = ((distance - ANGLE_TEXT) / (ANGLE_TEXT_ALPHA - ANGLE_TEXT) * 255).toInt()
                textPaint.color = Color.argb(alpha, 255, 255, 255)
                drawTextNew(canvas, minAngle, startText)
            }
            textPaint.color = originTextColor
            val mmText = rateToMmMap["mm05x"] ?: ""
            if (mmText.isNotEmpty()) {
                val originTextSize = textPaint.textSize
                textPaint.textSize = originTextSize * 0.9f
                val offset = textPaint.textSize * 1.3f
                val originTypeface = textPaint.typeface
                val originBold = textPaint.isFakeBoldText
                textPaint.apply {
                    typeface = Typeface.DEFAULT
                    isFakeBoldText = false
                    color = minorScaleColor
                }
                drawTextNew(canvas, minAngle, mmText, offsetY = offset)
                textPaint.typeface = originTypeface
                textPaint.isFakeBoldText = originBold
                textPaint.textSize = originTextSize
                textPaint.color = originTextColor
            }
        }

        val fixedStartKeys = listOf(1.0f, 1.2f, 1.5f)
        // With minZoom below 1 and the zoom within 0.1 of one of these, e.g. 1.15 next to 1.2, the
        // focal labels of the other two are skipped below.
        val fixedStart = if (minZoom < 1f) {
            fixedStartKeys.minByOrNull { abs(currentZoom - it) }
        } else {
            null
        }

        // 焦距标签：当前倍率接近 1.0/1.2/1.5 之一时，这三者中只显示最接近的那个
        val finalSnap = fixedStart != null && abs(currentZoom - fixedStart) <= 0.1f

        // Each focal label in range is drawn only near the pointer. Its angular factor is 1 within
        // 3°, 0 from 7° on, and linear in between, and is scaled by 0.2 + 0.8 × near, where near
        // rises from 0 at 0.1 zoom away to 1 on the ratio. Example: zoom 1.25, key 1.2, tick 2°
        // from the pointer gives near 0.5 and alpha 0.6, with the colour halfway from
        // minorScaleColor to cameraTextColor.
        tempMap.forEach { (key, value) ->
            fun blend(t: Float, from: Int, to: Int): Int = ((to - from) * t + from).toInt()

            if (key < minZoom || key > maxZoom) return@forEach
            if (minZoom < 1f && finalSnap && key in fixedStartKeys && key != fixedStart) return@forEach
            val angle = zoomToAngle(key, segments)
            val distance = abs(angle - fixedIndicatorAngle + wheelRotationAngle)
            val mmKey = value
            val mmTextVal = rateToMmMap[mmKey] ?: ""
            if (mmTextVal.isEmpty()) return@forEach

            // 逼近标签倍率时 0.1 内渐显，避免突兀
            val near = ((0.1f - abs(currentZoom - key)) / 0.1f).coerceIn(0f, 1f)
            val sideAlpha = when {
                distance <= ANGLE_TEXT -> 1f
                distance >= ANGLE_TEXT_ALPHA -> 0f
                else -> (ANGLE_TEXT_ALPHA - distance) / (ANGLE_TEXT_ALPHA - ANGLE_TEXT)
            }.coerceIn(0f, 1f) * (0.2f + near * 0.8f)
            if (sideAlpha <= 0f) return@forEach

            val baseColor = minorScaleColor
            val originTextSize = textPaint.textSize
            val originTypeface = textPaint.typeface
            val originBold = textPaint.isFakeBoldText
            textPaint.apply {
                typeface = Typeface.DEFAULT
                isFakeBoldText = false
                textSize = originTextSize * 0.9f
                color = Color.argb(
                    (255 * sideAlpha).toInt(),
                    blend(near, Color.red(baseColor), Color.red(cameraTextColor)),
                    blend(near, Color.green(baseColor), Color.green(cameraTextColor)),
                    blend(near, Color.blue(baseColor), Color.blue(cameraTextColor))
                )
            }
            topMmAlpha = max(topMmAlpha, sideAlpha)
            drawTextNew(canvas, angle, mmTextVal, offsetY = textPaint.textSize * 1.3f)
            textPaint.textSize = originTextSize
            textPaint.typeface = originTypeface
            textPaint.isFakeBoldText = originBold
        }

        // Reached when integer labels stopped early. maxZoom's label, e.g. "10", is then drawn at
        // its own angle with the usual fade.
        if (labelOverlapped) {
            val finalAngle = zoomToAngle(maxZoom, segments)
            val finalDistance = abs(finalAngle - fixedIndicatorAngle + wheelRotationAngle)
            val label = maxZoom.roundToInt().toString()
            if (finalDistance > ANGLE_TEXT_ALPHA) {
                textPaint.color = Color.WHITE
                drawTextNew(canvas, finalAngle, label)
            } else if (finalDistance > ANGLE_TEXT) {
                val alpha = ((finalDistance - ANGLE_TEXT) / (ANGLE_TEXT_ALPHA - ANGLE_TEXT) * 255).toInt()
                textPaint.color = Color.argb(alpha, 255, 255, 255)
                drawTextNew(canvas, finalAngle, label)
            }
        }
        // Minor ticks split the first piece into 0.1 steps (0.5–1 gives 5 parts, 1.3–2 gives 7)
        // and every later piece into 10 parts, so 4–4.5 gets 0.05 steps. Only interior positions
        // are drawn here.
        segments.forEachIndexed { segIndex, seg ->
            val tickCount = if (segIndex == 0) {
                max(1, Math.round((seg.endZoom - seg.startZoom) / 0.1f))
            } else {
                10
            }
            val angleStep = (seg.endAngle - seg.startAngle) / tickCount

            // 绘制除首尾以外的小刻度及 1.x 的圆点
            for (i in 1 until tickCount) {
                val angle = seg.startAngle + i * angleStep
                val distanceToIndicator = abs(angle - fixedIndicatorAngle + wheelRotationAngle)
                // Each minor position is mapped back to zoom. Within 0.01 of 1.2 or 1.5 it becomes
                // a bold major tick plus a 5 px dot on the text ring instead of a minor tick.
                // These marks appear only where a piece's step lands on them, e.g. 1–2 split into
                // tenths.
                val decimalValue = angleToZoom(angle, segments)
                if (decimalMarkValues.any { abs(decimalValue - it) < 0.01f }) {

                    majorScalePaint.apply {
                        val origin = strokeWidth
                        strokeWidth = majorScaleBoldWidth
                        if (distanceToIndicator >= ANGLE) drawLine(
                            canvas,
                            angle,
                            majorScaleLength,
                            majorScalePaint
                        ) else drawShortTick(
                            canvas,
                            angle,
                            distanceToIndicator * majorScaleLength / ANGLE,
                            majorScalePaint
                        )
                        strokeWidth = origin
                    }
                    val originBold = textPaint.isFakeBoldText
                    val originSize = textPaint.textSize
                    textPaint.isFakeBoldText = true
                    textPaint.textSize = decimalDotTextSize
                    val radius =
                        innerRadius - DensityUtils.dp2px(context, 2f)
                    val finalX = centerX + radius * cos(Math.toRadians(angle.toDouble())).toFloat()
                    val finalY = centerY + radius * sin(Math.toRadians(angle.toDouble())).toFloat()
                    if (distanceToIndicator > ANGLE_TEXT_ALPHA) {
                        textPaint.color = Color.WHITE
                        canvas.drawCircle(finalX, finalY, 5f, textPaint)
                    } else if (distanceToIndicator > ANGLE_TEXT) {
                        val alpha = ((distanceToIndicator - ANGLE_TEXT) / (ANGLE_TEXT_ALPHA - ANGLE_TEXT) * 255).toInt()
                        textPaint.color = Color.argb(alpha, 255, 255, 255)
                        canvas.drawCircle(finalX, finalY, 5f, textPaint)
                    }
                    textPaint.isFakeBoldText = originBold
                    textPaint.textSize = originSize
                } else {
                    majorScalePaint.apply {
                        if (distanceToIndicator >= ANGLE) {
                            drawLine(canvas, angle, minorScaleLength, minorScalePaint)
                        } else {
                            drawShortTick(canvas, angle, distanceToIndicator * minorScaleLength / ANGLE, minorScalePaint)
                        }
                    }
                }
            }
        }

        totalRotate2 = totalArc
    }

    // 计算刚好跨过来一个整数值的情况，用于震动，基于倍率跨段
    private fun crossedInteger(prev: Float, curr: Float): Int? {
        // Returns the lowest integer in (lower, upper] of the two values that also lies in
        // minZoom.toInt()..maxZoom.toInt(). Moving 1.95→2.05 or 2.05→1.95 gives 2. Moving 2.0→2.3
        // gives null, because the lower end is excluded, while 1.95→2.0 gives 2.
        val start = min(prev, curr)
        val end = max(prev, curr)
        val firstInt = floor(start).toInt() + 1
        val lastInt = floor(end).toInt()
        for (i in firstInt..lastInt) {
            if (i in minZoom.toInt()..maxZoom.toInt()) {
                return i
            }
        }
        return null
    }

    // 绘制直线刻度
    private fun drawLine(canvas: Canvas, angle: Float, length: Float, paint: Paint) {
        // Draws radially from radius - length out to radius, so ticks hang inward from the outer
        // edge.
        val radian = Math.toRadians(angle.toDouble())
        val startRadius = radius - length
        val startX = centerX + startRadius * cos(radian).toFloat()
        val startY = centerY + startRadius * sin(radian).toFloat()
        val endX = centerX + radius * cos(radian).toFloat()
        val endY = centerY + radius * sin(radian).toFloat()
        canvas.drawLine(startX, startY, endX, endY, paint)
    }

    // 从主刻度内端起绘制指定长度的短刻度（靠近指针时使用）
    private fun drawShortTick(canvas: Canvas, angle: Float, length: Float, paint: Paint) {
        // Starts at the inner end of a full major tick and grows outward by length, so a shortened
        // tick keeps its inner end. Lengths under 2 px are not drawn.
        if (length < 2) return
        val radian = Math.toRadians(angle.toDouble())
        val startRadius = radius - majorScaleLength
        val endRadius = startRadius + length
        val startX = centerX + startRadius * cos(radian).toFloat()
        val startY = centerY + startRadius * sin(radian).toFloat()
        val endX = centerX + endRadius * cos(radian).toFloat()
        val endY = centerY + endRadius * sin(radian).toFloat()
        canvas.drawLine(startX, startY, endX, endY, paint)
    }

    private fun drawStartBoundaryMajorTick(canvas: Canvas, angle: Float) {
        majorScalePaint.apply {
            val origin = strokeWidth
            strokeWidth = majorScaleBoldWidth
            drawLine(canvas, angle, majorScaleLength, majorScalePaint)
            strokeWidth = origin
        }
    }

    /**
     * Same 3°–7° fade as the integer labels; textPaint's colour is restored afterwards.
     */
    private fun drawStartBoundaryLabel(canvas: Canvas, angle: Float, distance: Float) {
        val label = formatZoom.format(minZoom)
        val original = textPaint.color
        if (distance > ANGLE_TEXT_ALPHA) {
            textPaint.color = Color.WHITE
            drawTextNew(canvas, angle, label)
        } else if (distance > ANGLE_TEXT) {
            val alpha = ((distance - ANGLE_TEXT) / (ANGLE_TEXT_ALPHA - ANGLE_TEXT) * 255).toInt()
            textPaint.color = Color.argb(alpha, 255, 255, 255)
            drawTextNew(canvas, angle, label)
        }
        textPaint.color = original
    }

    // 绘制文字，增加一个向下的偏移距离
    private fun drawTextNew(canvas: Canvas, angle: Float, text: String, offsetY: Float = 0f) {
        // 文字位置在内圈
        val radius = innerRadius - DensityUtils.dp2px(context, 2f)
        // Rotating by angle + 90 makes the text's baseline tangent to the circle with its top
        // facing outward, so a label at -90° stands upright. In that rotated frame offsetY moves
        // the text toward the centre, and textSize / 3 shifts the baseline down so the glyphs sit
        // about the point.
        val radian = Math.toRadians(angle.toDouble())
        val x = centerX + radius * cos(radian).toFloat()
        val y = centerY + radius * sin(radian).toFloat()
        canvas.save()
        // 文字垂直于当前角度，所以旋转90度 + 刻度角度
        canvas.rotate(angle + 90 + textRotation, x, y)
        canvas.drawText(text, x, y + textPaint.textSize / 3 + offsetY, textPaint)
        canvas.restore()
    }

    private fun indicatorAngleDiff(angle: Float): Float {
        // The same quantity as distanceToIndicator, but wrapped into 0..180°; e.g. a raw 350°
        // difference becomes 10°.
        val diff = abs(angle + wheelRotationAngle - fixedIndicatorAngle) % 360f
        return if (diff > 180f) 360f - diff else diff
    }

    private fun lerp(a: Float, b: Float, t: Float): Float = a + (b - a) * t

    // =========================================================================
    // ======================== 手势控制与吸附逻辑 =============================
    // =========================================================================

    // 拦截+处理触摸事件
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When handleEvent declines, the base handling still runs, but false is returned whatever
        // it did.
        if (handleEvent(event)) return true
        super.onTouchEvent(event)
        return false
    }

    private fun isInDisplayArea(x: Float, y: Float): Boolean {
        // With no rectangle every point passes. Rect.contains excludes the right and bottom edges,
        // and the coordinates are truncated to Int first.
        val rect = showRect ?: return true
        return rect.contains(x.toInt(), y.toInt())
    }

    private fun isInTouchArea(x: Float, y: Float): Boolean {
        val rect = showRect ?: return true
        return rect.contains(x.toInt(), y.toInt())
    }

    // 拦截+处理触摸事件
    private fun handleEvent(event: MotionEvent): Boolean {
        // Three states drive this method: idle; isInCenterArea, where the down landed near centerX
        // and the gesture is not yet classified as rotation or swipe-down; and isDragging, where
        // the wheel rotates. A down in the centre only waits, while a down elsewhere starts
        // dragging at once. Real touches and events forwarded through LiveDataBus both come
        // through here.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 检查是否在显示区域（showRect）内
                if (!isInDisplayArea(event.x, event.y)) {
                    return false // 不在 showRect 区域内，不自定义消费
                }

                downX = event.x
                downY = event.y

                // 判断是否在中心区域（横向距离 centerX 小于阈值）
                val distanceFromCenterX = abs(event.x - centerX)
                // centerAreaWidth is a total width, so half of it, 25dp, is the allowed horizontal
                // distance on either side of the centre.
                isInCenterArea = distanceFromCenterX <= centerAreaWidth / 2f

                Logger2.debug(
                    TAG, "ACTION_DOWN: x=${event.x}, y=${event.y}, centerX=$centerX, " +
                            "distanceFromCenterX=$distanceFromCenterX, centerAreaWidth=${centerAreaWidth / 2f}, " +
                            "isInCenterArea=$isInCenterArea", null
                )

                if (isInCenterArea) {
                    // 在中心区域，不立即处理，等待ACTION_MOVE判断
                    Logger2.debug(TAG, "ACTION_DOWN: 在中心区域，准备检测向下滑动", null)
                    // Keeps ancestors from intercepting while the gesture is being classified.
                    // Released again on up/cancel or when a swipe-down is recognised.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true // 消费事件以接收ACTION_MOVE
                }

                // 不在中心区域，立即开始轮盘旋转
                val startAngle = getTouchAngle(event.x, event.y)
                if (isInTouchArea(event.x, event.y)) {
                    Logger2.debug(TAG, "ACTION_DOWN: 不在中心区域，开始轮盘旋转", null)
                    isDragging = true
                    lastTouchAngle = startAngle
                    onZoomChangeListener?.onRotateStart()
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    Logger2.debug(TAG, "ACTION_UP/CANCEL: 结束轮盘旋转", null)
                    isDragging = false
                    // The wheel snaps only when a target is more than 0.01 and less than 0.08
                    // away. onRotateEnd then comes from the animation's end instead of from here.
                    val target = findNearestSnapTarget(currentZoom)
                    if (target != null && abs(target - currentZoom) > 0.01f) {
                        Logger2.debug(TAG, "ACTION_UP: 触发吸附 $currentZoom → $target", null)
                        animateSnapToTarget(target)
                    } else {
                        Logger2.debug(TAG, "ACTION_UP: 无需吸附，当前倍率 $currentZoom", null)
                        onZoomChangeListener?.onRotateEnd()
                    }
                    parent?.requestDisallowInterceptTouchEvent(false)
                    return true
                } else if (isInCenterArea) {
                    // 在中心区域但未触发滑动，重置状态
                    Logger2.debug(TAG, "ACTION_UP/CANCEL: 在中心区域但未触发滑动，重置状态", null)
                    isInCenterArea = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // 如果在中心区域，判断是向下滑动还是旋转意图
                if (isInCenterArea && !isDragging) {
                    // deltaY is signed (positive downward) while deltaX is absolute. Any upward
                    // movement therefore counts as horizontal: a non-negative deltaX is always
                    // greater than 1.2 × a negative deltaY.
                    val deltaY = event.y - downY
                    val deltaX = abs(event.x - downX)
                    val downTouchAngle = getTouchAngle(downX, downY)
                    val currentTouchAngle = getTouchAngle(event.x, event.y)
                    // The angle around the view centre is compared with the down point's angle and
                    // wrapped, e.g. 170° against -170° gives 340°, then 20°.
                    var angleDelta = abs(currentTouchAngle - downTouchAngle)

                    // 处理角度差超过 180 度的情况（跨越 0 度）
                    if (angleDelta > 180f) angleDelta = 360 - angleDelta

                    //判断水平滑动
                    val isHorizontal = deltaX > deltaY * 1.2f
                    // 判断是否有明显的旋转意图（角度变化超过 15 度）
                    val hasRotation = angleDelta > 15f
                    // 判断是否更偏向垂直滑动
                    val isVertical = deltaX < deltaY * 0.5f
                    // 判断是否向下滑动超过阈值
                    val isDownward = deltaY > swipeDownThreshold

                    // Example, ignoring rotation: moved 40dp straight down, the gesture dismisses.
                    // Moved 40dp down and 30dp sideways, it is neither horizontal (30 < 48) nor
                    // vertical (30 ≥ 20). It is then left unconsumed, and the next move is judged
                    // again from the down point.
                    Logger2.debug(
                        TAG, "ACTION_MOVE: deltaY=$deltaY, deltaX=$deltaX, angleDelta=$angleDelta, " +
                                "isHorizontalSwipe=$isHorizontal, " +
                                "hasRotationIntent=$hasRotation, " +
                                "isVerticalSwipe=$isVertical, " +
                                "isDownwardSwipe=$isDownward", null
                    )

                    // 如果是水平滑动或旋转意图，切换到轮盘旋转模式
                    if (isHorizontal || hasRotation) {
                        Logger2.debug(TAG, "ACTION_MOVE: 检测到水平滑动或旋转意图，切换到轮盘旋转模式", null)
                        val currentAngle = getTouchAngle(event.x, event.y)
                        if (isInTouchArea(event.x, event.y)) {
                            // Rotation starts from the current touch angle, so movement made while
                            // the gesture was undecided does not turn the wheel.
                            isDragging = true
                            isInCenterArea = false
                            lastTouchAngle = currentAngle
                            onZoomChangeListener?.onRotateStart()
                            parent?.requestDisallowInterceptTouchEvent(true)
                            return true
                        }
                        return false
                    }
                    // 否则检查是否向下滑动
                    else {
                        // 只有在向下滑动且不是水平滑动和旋转意图时，才触发轮盘隐藏
                        // 必须明确是垂直滑动（isVertical）且向下超过阈值（isDownward）
                        if (isDownward && isVertical && !hasRotation) {
                            Logger2.debug(TAG, "ACTION_MOVE: 检测到向下滑动，触发收起轮盘", null)
                            // The listener is called once. isInCenterArea is then cleared, so
                            // later moves in this gesture reach the isDragging check, which is
                            // false, and are not consumed.
                            onSwipeDownToDismissListener?.let {
                                Logger2.debug(TAG, "ACTION_MOVE: 回调监听器存在，调用 onSwipeDownToDismiss", null)
                                it.onSwipeDownToDismiss()
                            } ?: Logger2.warn(TAG, "ACTION_MOVE: 回调监听器为null，无法触发收起轮盘", null)
                            isInCenterArea = false // 重置状态
                            parent?.requestDisallowInterceptTouchEvent(false)
                            return true
                        } else {
                            // 未达到滑动阈值，不消费事件
                            return false
                        }
                    }
                }

                // 正在轮盘旋转
                if (isDragging) {
                    // The difference is wrapped into -180..180, so crossing atan2's ±180° seam on
                    // the left of the centre is a small step: 179° to -179° gives +2°, not -358°.
                    val currentAngle = getTouchAngle(event.x, event.y)
                    var angleDiff = currentAngle - lastTouchAngle
                    if (angleDiff > 180f) angleDiff -= 360f
                    if (angleDiff < -180f) angleDiff += 360f
                    if (clearMoveCount > 0) {
                        clearMoveCount--
                        angleDiff = 0f
                    }
                    // A positive difference (clockwise on screen, since y grows downward)
                    // increases wheelRotationAngle and so lowers the zoom.
                    updateWheelRotation(angleDiff)
                    lastTouchAngle = currentAngle
                    onZoomChangeListener?.onRotateMoving()
                    return true
                }
            }
        }
        return false
    }

    private fun updateWheelRotation(deltaAngle: Float) {
        // previousZoom is read before the rotation changes. The also block only updates the
        // rotation and clamps it to 0..getMaxWheelRotationAngle(); 0 puts maxZoom under the
        // pointer, and the maximum puts the capped actualMinZoom there.
        val previousZoom = currentZoom.also {
            wheelRotationAngle += deltaAngle
            wheelRotationAngle = wheelRotationAngle.coerceIn(0f, getMaxWheelRotationAngle())
        }
        // newZoom is derived from the clamped rotation. Changes under 0.01 leave currentZoom and
        // the listeners untouched, although the rotation itself still moves.
        val newZoom = angleToZoom(fixedIndicatorAngle - wheelRotationAngle).coerceIn(
            getEffectiveActualMinZoom(), maxZoom
        )
        // 如果两次缩放倍率差值小于0.01，则不更新
        if (abs(newZoom - currentZoom) >= 0.01f) {
            currentZoom = newZoom
            Logger2.debug(TAG, "updateWheelRotation currentZoom =$currentZoom", null)
            // Listeners receive linear progress rather than the zoom itself, with fromUser true.
            onZoomChangeListener?.onRotateChanged(zoomToProgress(currentZoom), true)
        }
        val isEnableTouchFeedBack = enableTouchFeedBack
        if (isEnableTouchFeedBack) {
            // At most one case fires per step, checked in this order: entering within 0.05 of
            // minZoom from above, entering within 0.05 of maxZoom from below, crossing an integer,
            // then crossing 1.2 or 1.5. With minZoom 1, moving from 1.1 to 1.04 fires once, for
            // the minimum.
            val minCross = minZoom + 0.05f
            val maxCross = maxZoom - 0.05f
            val crossed = crossedInteger(previousZoom, newZoom)
            val hitDecimal = decimalMarkValues.any { abs(newZoom - it) < 0.01f }
            // 检查是否经过任意小数标记点
            val crossedDecimal = decimalMarkValues.any { mark ->
                (previousZoom < mark && newZoom >= mark) || (previousZoom > mark && newZoom <= mark)
            }

            when {
                previousZoom > minCross && newZoom <= minCross -> {
                    TouchFeedbackHelper.perform(this@ZoomWheelView)
                    lastHapticInt = Int.MIN_VALUE
                }

                previousZoom < maxCross && newZoom >= maxCross -> {
                    TouchFeedbackHelper.perform(this@ZoomWheelView)
                    lastHapticInt = Int.MAX_VALUE
                }

                crossed != null -> {
                    TouchFeedbackHelper.perform(this@ZoomWheelView)
                    lastHapticInt = crossed
                }

                crossedDecimal -> {
                    TouchFeedbackHelper.perform(this@ZoomWheelView)
                }
            }
        }
        invalidate()
    }

    private fun getTouchAngle(x: Float, y: Float): Float {
        val dx = x - centerX
        val dy = y - centerY
        // Degrees from the positive x axis in -180..180, increasing clockwise on screen because y
        // grows downward.
        return Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
    }

    private fun initSnapTargets() {
        // Targets are the integers from ceil(minZoom) to floor(maxZoom), plus 1.2 and 1.5 when in
        // range, sorted. With 0.5..10 that is 1, 1.2, 1.5, 2, …, 10. A fractional minZoom is not
        // itself a target.
        snapTargets.clear()
        val minInt = ceil(minZoom).toInt()
        val maxInt = floor(maxZoom).toInt()
        if (minInt <= maxInt) {
            for (i in minInt..maxInt) snapTargets.add(i.toFloat())
        }
        for (mark in decimalMarkValues) {
            if (mark >= minZoom && mark <= maxZoom) snapTargets.add(mark)
        }
        snapTargets.sort()
        Logger2.debug(TAG, "initSnapTargets: $snapTargets (阈值=$snapThreshold)", null)
    }

    /**
     * The init block calls initSnapTargets, and Kotlin runs property initialisers and init blocks
     * in source order, so this declaration has to stay above init.
     */
    private val snapTargets = mutableListOf<Float>()

    /**
     * Returns null when the zoom is already within 0.01 of any target. Otherwise it returns the
     * nearest target if that is less than snapThreshold (0.08) away. Examples: 1.94 snaps to 2
     * (0.06 away), 1.9 does not (0.1 away), and 1.45 snaps to 1.5.
     */
    private fun findNearestSnapTarget(currentZoom: Float): Float? {
        if (snapTargets.isEmpty()) return null
        var nearestTarget: Float? = null
        var minDistance = Float.MAX_VALUE
        for (target in snapTargets) {
            val distance = abs(currentZoom - target)
            if (distance < 0.01f) return null
            if (distance < minDistance) {
                minDistance = distance
                nearestTarget = target
            }
        }
        return if (minDistance < snapThreshold) nearestTarget else null
    }

    /**
     * Cancelling a ValueAnimator also calls its onAnimationEnd, so a snap cut short here still
     * runs the end feedback and onRotateEnd.
     */
    fun cancelAnimation() { // 取消动画
        zoomAnimator?.cancel()
        zoomAnimator = null
    }

    // 吸附动画
    private fun animateSnapToTarget(targetZoom: Float) {
        // Cancelling a snap already in progress fires that snap's end callback before the new one
        // starts.
        zoomAnimator?.cancel()
        zoomAnimator = ValueAnimator.ofFloat(currentZoom, targetZoom).apply {
            duration = 150
            // Each frame goes through updateZoomToTarget, which sets currentZoom, recomputes the
            // rotation and reports progress with fromUser false.
            addUpdateListener { animator ->
                val interpolatedZoom = animator.animatedValue as Float
                updateZoomToTarget(interpolatedZoom)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (enableTouchFeedBack) {
                        TouchFeedbackHelper.perform(this@ZoomWheelView)
                    }
                    onZoomChangeListener?.onRotateEnd()
                }
            })
        }.also { it.start() }
    }

    private fun updateZoomToTarget(zoom: Float) {
        // Clamped to the same range as dragging.
        currentZoom = zoom.coerceIn(getEffectiveActualMinZoom(), maxZoom)
        calculateRotateByZoomRatio()
        onZoomChangeListener?.onRotateChanged(zoomToProgress(currentZoom), false)
    }

    fun resetZoom() {
        // Only the value changes here. wheelRotationAngle and the drawing stay as they were until
        // calculateRotateByZoomRatio runs.
        currentZoom = getEffectiveActualMinZoom()
    }

    /**
     * Window position of this view, refreshed on each forwarded ACTION_DOWN and reused for the
     * rest of that gesture.
     */
    val loc = IntArray(2)

    // ====== 焦距标签 ======
    // 焦距键 → 焦距文字
    private val rateToMmMap = mutableMapOf(
        "mm05x" to "",
        "mm10x" to "",
        "mm12x" to "",
        "mm15x" to "",
        "mm20x" to "",
        "mm30x" to ""
    )

    // 整数标签 → 焦距键
    private val labelMmMap: LinkedHashMap<Number, String> = linkedMapOf(
        0.5 to "mm05x",
        1 to "mm10x",
        3 to "mm30x"
    )

    // 倍率 → 焦距键，用于靠近该倍率时显示的焦距标签
    private val topMmMap: LinkedHashMap<Float, String> = linkedMapOf(
        0.5f to "mm05x",
        1.0f to "mm10x",
        1.2f to "mm12x",
        1.5f to "mm15x",
        2f to "mm20x",
        3f to "mm30x"
    )

    // setCurrentZoomFocalLength() 需要一个“当前焦距”的字符串字段
    private var currentZoomFocalLength = ""

    // drawScales() 里焦距标签的透明度
    private var topMmAlpha = 0f

    /**
     * Paints and sizes are set first. The bus observer is registered only when the context is a
     * FragmentActivity, with that activity as owner.
     */
    init {
        initPaints()
        initDimensions()

        // 接收外部转发的触摸事件，换算到本View坐标后处理
        (context as? FragmentActivity)?.let { activity ->
            LiveDataBus.get().with("key_refresh_wheel_view")
                .observe(activity) { value ->
                    val event = value as MotionEvent
                    Logger2.debug(TAG, "viewX =  $viewX", null)
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        getLocationInWindow(loc)
                    }
                    // Shifts the event into this view's coordinates: with the view at window x 100
                    // and viewX 0, a forwarded x of 130 becomes 30.
                    event.offsetLocation(-loc[0].toFloat() + viewX, -loc[1].toFloat() + viewY)
                    // 处理触摸事件
                    handleEvent(event)
                    // The event is recycled here after handling, so its sender must not use it
                    // again.
                    event.recycle()
                }
        }
        // Uses minZoom and maxZoom as they stand at construction, 1 and 10 by default.
        initSnapTargets()
    }

    val runList: MutableList<Runnable> = ArrayList()

    private fun hasFractionalStartZoom(): Boolean {
        // True for a minZoom of at least 1 that lies more than 0.01 from the nearest integer: 1.3
        // yes, 2.0 and 0.8 no.
        val minInt = minZoom.roundToInt()
        return minZoom >= 1f && abs(minZoom - minInt) > 0.01f
    }

    private fun formatMm(value: Float?): String {
        // Rounds half to even via rint and appends MM: 27.6 gives "28MM" and 12.5 gives "12MM". A
        // null or non-positive value gives an empty string.
        if (value == null || value <= 0f) return ""
        return "%.0fMM".format(Math.rint(value.toDouble()).toFloat())
    }
// ====== 焦距标签结束 ======

    /**
     * 设置焦段
     */
    fun setRateToMmMap(
        mm05x: Float?, mm10x: Float?, mm12x: Float?,
        mm15x: Float?, mm20x: Float?, mm30x: Float?
    ) {
        // 这些字段的单位都用 MM，例如 12 -> "12MM"
        rateToMmMap["mm05x"] = formatMm(mm05x)
        // drawScales skips any focal text left empty, so passing null for a ratio hides its text
        // on the wheel.
        rateToMmMap["mm10x"] = formatMm(mm10x)
        rateToMmMap["mm12x"] = formatMm(28f)
        rateToMmMap["mm15x"] = formatMm(35f)
        rateToMmMap["mm20x"] = formatMm(mm20x)
        rateToMmMap["mm30x"] = formatMm(mm30x)
    }

    fun setCurrentZoomFocalLength(focalLength: Float?) {
        // A null leaves the previous text in place.
        focalLength ?: return
        // 这里简单使用 formatMm 保持单位与实现一致
        this.currentZoomFocalLength = formatMm(focalLength)
    }

    fun updateShowLabelTextSet() {
        showLabelTextSet.clear()
        // Collects labels by doubling up from the start and halving down from maxZoom, meeting
        // around half of maxZoom. With 1..10, the upward pass adds 1, 2, 4 and the downward pass
        // adds 10, 5. Because 4 exceeds half of 4 (the last halved value doubled), 4 is removed,
        // leaving {1, 2, 5, 10}. When minZoom is below 0.99, minZoom.toInt() is added first and
        // doubling starts at 1. The rotation is resynced at the end without a redraw.
        val halfMaxZoom = (maxZoom / 2).toInt()
        var ratio: Int
        if (minZoom < 0.99) {
            showLabelTextSet.add(minZoom.toInt())
            ratio = 1
        } else {
            ratio = minZoom.toInt()
        }
        var doubled = 0
        while (ratio < halfMaxZoom) {
            showLabelTextSet.add(ratio)
            doubled = ratio * 2
            ratio = doubled
        }
        val lastRatio = doubled / 2
        var ratio2 = maxZoom.toInt()
        var halved = 0
        while (ratio2 >= halfMaxZoom) {
            showLabelTextSet.add(ratio2)
            halved = ratio2 / 2
            ratio2 = halved
        }
        val lastRatio2 = halved * 2
        Logger2.debug(TAG, "lastRatio2 = $lastRatio2 , lastRatio=$lastRatio ", null)
        if (lastRatio2 / 2 < lastRatio) {
            showLabelTextSet.remove(lastRatio)
        }

        // 按当前倍率同步轮盘角度
        wheelRotationAngle = fixedIndicatorAngle - zoomToAngle(currentZoom)
    }

    /**
     * With animation, any running rotation is first ended, jumping to its final value, and a 250
     * ms animation then runs from the current textRotation to r, redrawing each frame. Without
     * animation, the rotation jumps at once.
     */
    fun setTextRotation(withAnim: Boolean, r: Float) {
        if (withAnim) {
            textAnim?.takeIf { it.isRunning }?.end()
            textAnim = ValueAnimator.ofFloat(textRotation, r)
            textAnim?.apply {
                duration = 250
                addUpdateListener {
                    textRotation = it.animatedValue as Float
                    invalidate()
                }
            }
            textAnim?.start()
        } else {
            textRotation = r
            invalidate()
        }
    }

    fun setCurrZoomRatio(ratio: Float, forceUpdate: Boolean) {
        // ratio is the same linear progress that listeners receive: with 0.5..10, 0.5 gives 5.25.
        // It is ignored while the user drags unless forced, and without force, changes under 0.01
        // are dropped.
        if (isDragging && !forceUpdate) {
            return
        }
        val minR = getEffectiveActualMinZoom()
        val targetR = lerp(minR, maxZoom, ratio).coerceIn(minR, maxZoom)

        // 非强制更新时，仅当变化较大才更新
        val deltaR = abs(targetR - currentZoom)
        if (!forceUpdate && deltaR < 0.01f) {
            return
        }

        currentZoom = targetR
        calculateRotateByZoomRatio()
    }

    fun markWheelHidden() {
        // Clears the move skip, so the next drag turns the wheel from its first move.
        clearMoveCount = 0
    }

    fun markWheelShown() {
        // The next three drag moves apply no rotation.
        clearMoveCount = 3
    }

    fun Float.toShowFloat(): Float {
        // Truncates toward zero to one decimal: 2.37 gives 2.3, and -2.37 gives -2.3.
        return (this * 10).toInt() / 10f
    }

    /**
     * onRotateChanged's first argument is linear 0..1 progress from zoomToProgress, not a zoom.
     * fromUser is true for drags and false for snap animation frames, and onRotateEnd follows
     * either a release without a snap or the end of the snap animation.
     */
    interface OnWheelRotateChangeListener {
        fun onRotateStart()
        fun onRotateMoving()
        fun onRotateEnd()
        fun onRotateChanged(zoom: Float, fromUser: Boolean)
    }

    /**
     * Called from the centre-area gesture on a mostly vertical downward swipe of more than 30dp.
     */
    interface OnSwipeDownToDismissListener {
        fun onSwipeDownToDismiss()
    }

} // end of ZoomWheelView
