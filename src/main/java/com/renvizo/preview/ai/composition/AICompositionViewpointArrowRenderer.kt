/*
 * Draws one of five layered arrow glyphs, filled with white gradients, into a square on a canvas.
 * The glyphs come from the node trees of AICompositionViewpointArrowGeometry, laid out in a
 * 72-unit coordinate space. Construction turns each tree into Shape and Group layers that share
 * one path array, then pre-renders the blurred groups on an IO thread. draw maps the 72-unit space
 * onto the requested size and walks the layers in order. A blurred group shows nothing until its
 * bitmap is ready.
 */
package com.renvizo.preview.ai.composition

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.google.android.renderscript.Toolkit
import com.renvizo.common.tools.KExecutors
import com.renvizo.preview.R
import com.renvizo.preview.ai.composition.AICompositionViewpointArrowGeometry.Gradient
import com.renvizo.preview.ai.composition.AICompositionViewpointArrowGeometry.Node
import kotlin.math.roundToInt

class AICompositionViewpointArrowRenderer(context: Context) {

    /**
     * Device pixels per design unit; for example, 216px for common_72dp gives 3.
     */
    private val pixelScale = context.resources.getDimension(R.dimen.common_72dp) / 72f
    private val directions: Array<List<Layer>>

    init {
        val paths = AICompositionViewpointArrowGeometry.createPaths()
        // Index 0..4 selects the direction used by draw; any other index throws when drawing.
        directions = Array(5) { index ->
            createLayers(AICompositionViewpointArrowGeometry.nodes(index), paths)
        }
        // Pre-render blurred glow bitmaps off the main thread
        KExecutors.IO.execute {
            // This can run while draw is being called; Group publishes its finished bitmap through
            // a volatile field.
            directions.forEach { direction -> direction.forEach { it.prepare(pixelScale) } }
        }
    }

    fun draw(canvas: Canvas, direction: Int, left: Float, top: Float, size: Float) {
        val saveCount = canvas.save()
        canvas.translate(left, top)
        // Maps the 72-unit layout onto size pixels; for example, size 144 gives a scale of 2.
        val scale = size / 72f
        canvas.scale(scale, scale)
        directions[direction].forEach { it.draw(canvas, pixelScale) }
        canvas.restoreToCount(saveCount)
    }

    /**
     * Recursively mirrors the node tree; a group's blur is doubled here and becomes the sigma that
     * prepare uses.
     */
    private fun createLayers(nodes: List<Node>, paths: Array<Path>): List<Layer> = nodes.map { node ->
        when (node) {
            is Node.Group -> Group(node.alpha, node.blur.times(2f), createLayers(node.children, paths))
            is Node.Shape -> Shape(
                path = paths[node.pathIndex],
                fillPaint = node.fill?.let { createPaint(it, node.fillAlpha, 2.24f, null) },
                strokePaint = node.stroke?.let {
                    // Strokes get a 3x alpha boost against 2.24x for fills, and both are clamped
                    // to 1 afterwards.
                    createPaint(it, node.strokeAlpha, 3f, node.strokeWidth)
                },
            )
        }
    }

    private fun createPaint(
        gradient: Gradient,
        alpha: Float,
        scale: Float,
        strokeWidth: Float?,
    ): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // The boosted alpha is clamped to 0..1 before it is scaled to 0..255; for example, alpha
        // 0.4 with scale 3 gives 1.2, which clamps to 255.
        this.alpha = (alpha * scale).coerceIn(0f, 1f).times(255f).roundToInt()
        style = if (strokeWidth == null) Paint.Style.FILL else Paint.Style.STROKE
        this.strokeWidth = strokeWidth ?: 0f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        // The gradient stops get the same boost, and the paint alpha then multiplies on top of the
        // shader's alpha.
        shader = LinearGradient(
            gradient.x1,
            gradient.y1,
            gradient.x2,
            gradient.y2,
            Color.argb((gradient.startAlpha * scale).coerceIn(0f, 1f).times(255f).roundToInt(), 255, 255, 255),
            Color.argb((gradient.endAlpha * scale).coerceIn(0f, 1f).times(255f).roundToInt(), 255, 255, 255),
            Shader.TileMode.CLAMP,
        )
    }

    sealed class Layer {
        open fun prepare(pixelScale: Float) = Unit
        abstract fun draw(canvas: Canvas, pixelScale: Float)
    }

    class Shape(
        private val path: Path,
        private val fillPaint: Paint?,
        private val strokePaint: Paint?,
    ) : Layer() {
        override fun draw(canvas: Canvas, pixelScale: Float) {
            fillPaint ?.let { canvas.drawPath(path, it) }
            strokePaint ?.let { canvas.drawPath(path, it) }
        }
    }

    class Group(
        private val opacity: Float,
        private val blurSigma: Float,
        private val children: List<Layer>,
    ) : Layer() {
        /**
         * A group's output always covers the full 72-unit square.
         */
        private val bounds = RectF(0f, 0f, 72f, 72f)
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        @Volatile private var blurBitmap: Bitmap? = null

        override fun prepare(pixelScale: Float) {
            children.forEach { it.prepare(pixelScale) }
            // Children are always prepared, but only blurred groups cache a bitmap, and a cached
            // bitmap stops later calls from rendering it again.
            if (blurSigma <= 0f || blurBitmap != null) return
            val size = (72f * pixelScale).roundToInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).run {
                scale(size / 72f, size / 72f)
                drawChildren(this, pixelScale)
            }
            // Converts the pixel sigma into a blur radius clamped to 1..25; for example, sigma 4
            // at pixelScale 3 gives (12-0.6)/0.4 = 28.5, which rounds to 29 and clamps to 25.
            val radius = ((blurSigma * pixelScale - 0.6f) / 0.4f).roundToInt().coerceIn(1, 25)
            blurBitmap = Toolkit.blur(bitmap, radius)
        }

        override fun draw(canvas: Canvas, pixelScale: Float) {
            if (blurSigma > 0f) {
                paint.alpha = (opacity * 255f).roundToInt()
                // Until prepare finishes, the bitmap is null and this group draws nothing.
                blurBitmap?.let { canvas.drawBitmap(it, null, bounds, paint) }
                return
            }
            // An unblurred group applies its opacity to all its children as one composite, so
            // overlapping shapes do not stack their translucency.
            val layer = canvas.saveLayerAlpha(bounds, (opacity * 255f).roundToInt())
            drawChildren(canvas, pixelScale)
            canvas.restoreToCount(layer)
        }

        private fun drawChildren(canvas: Canvas, pixelScale: Float) {
            children.forEach { it.draw(canvas, pixelScale) }
        }
    }
}
