package com.renvizo.preview.ai.composition

import android.graphics.Path

/**
 * The viewpoint arrows of the composition guide, drawn in a 72 x 72 unit square: a chevron for
 * each way to move (0 up, 1 down, 2 left, 3 right) and a ring for "step closer" (4). Each
 * direction is a soft blurred glow under the sharp shape.
 */
object AICompositionViewpointArrowGeometry {

    /** A white linear gradient from (x1, y1) to (x2, y2), its alpha going startAlpha → endAlpha. */
    data class Gradient(
        val x1: Float,
        val y1: Float,
        val x2: Float,
        val y2: Float,
        val startAlpha: Float,
        val endAlpha: Float,
    )

    sealed class Node {
        /** Children drawn together at [alpha], blurred by [blur] units when it is above 0. */
        data class Group(val alpha: Float, val blur: Float, val children: List<Node>) : Node()

        /** The path at [pathIndex], filled and/or stroked with a gradient. */
        data class Shape(
            val pathIndex: Int,
            val fill: Gradient?,
            val fillAlpha: Float,
            val stroke: Gradient?,
            val strokeAlpha: Float,
            val strokeWidth: Float,
        ) : Node()
    }

    private const val RING = 4

    /** The five outlines, indexed like the directions. */
    fun createPaths(): Array<Path> {
        val up = Path().apply {
            moveTo(36f, 14f)
            lineTo(58f, 42f)
            lineTo(47f, 42f)
            lineTo(36f, 28f)
            lineTo(25f, 42f)
            lineTo(14f, 42f)
            close()
        }
        fun rotated(degrees: Float) = Path(up).apply {
            transform(android.graphics.Matrix().apply { setRotate(degrees, 36f, 36f) })
        }
        val ring = Path().apply {
            addCircle(36f, 36f, 20f, Path.Direction.CW)
            addCircle(36f, 36f, 12f, Path.Direction.CCW)
        }
        return arrayOf(up, rotated(180f), rotated(270f), rotated(90f), ring)
    }

    /** The layers of one direction: the glow, then the shape with a brighter rim. */
    fun nodes(index: Int): List<Node> {
        val along = if (index == 0 || index == 1 || index == RING) {
            Gradient(36f, if (index == 1) 58f else 14f, 36f, if (index == 1) 14f else 58f, 1f, 0.35f)
        } else {
            Gradient(if (index == 3) 58f else 14f, 36f, if (index == 3) 14f else 58f, 36f, 1f, 0.35f)
        }
        val shape = Node.Shape(index, along, 0.4f, along, 0.3f, 1.5f)
        return listOf(
            Node.Group(0.6f, 4f, listOf(shape)),
            Node.Group(1f, 0f, listOf(shape)),
        )
    }
}
