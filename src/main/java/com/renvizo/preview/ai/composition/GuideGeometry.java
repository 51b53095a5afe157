package com.renvizo.preview.ai.composition;

import java.util.Arrays;

/**
 * The lines and points of a composition guide (centre cross, thirds, centre lines, diagonals),
 * collected into a reusable buffer before they are turned into dashes and drawn.
 */
public final class GuideGeometry {
    private GuideGeometry() {
    }

    /** Lines as x0,y0,x1,y1 and points as x,y; the counts are numbers of floats in use. */
    public static final class Buffer {
        public float[] lines = new float[64];
        public float[] points = new float[16];
        public int lineCount;
        public int pointCount;
    }

    /** Sizes of a guide, in pixels. */
    public static final class Metrics {
        public float pointRadius;
        public float pointGap;
        public float crossSize;
        public float thirdsInset;
        public float horizontalInset;
        public float verticalInset;
        public float verticalInsetTall;
        public float verticalInsetLandscape;
    }

    public static void addLine(Buffer buffer, float x0, float y0, float x1, float y1) {
        if (buffer.lineCount + 4 > buffer.lines.length) {
            buffer.lines = Arrays.copyOf(buffer.lines, buffer.lines.length * 2);
        }
        buffer.lines[buffer.lineCount++] = x0;
        buffer.lines[buffer.lineCount++] = y0;
        buffer.lines[buffer.lineCount++] = x1;
        buffer.lines[buffer.lineCount++] = y1;
    }

    public static void addPoint(Buffer buffer, float x, float y) {
        if (buffer.pointCount + 2 > buffer.points.length) {
            buffer.points = Arrays.copyOf(buffer.points, buffer.points.length * 2);
        }
        buffer.points[buffer.pointCount++] = x;
        buffer.points[buffer.pointCount++] = y;
    }

    /** A vertical line at X from TOP to BOTTOM, left open by GAP around Y1 and Y2. */
    public static void addVerticalLine(Buffer buffer, float x, float top, float bottom, float y1, float y2, float gap) {
        addOpenSegment(buffer, x, top, x, Math.min(y1, y2) - gap, true);
        addOpenSegment(buffer, x, Math.min(y1, y2) + gap, x, Math.max(y1, y2) - gap, true);
        addOpenSegment(buffer, x, Math.max(y1, y2) + gap, x, bottom, true);
    }

    /** A horizontal line at Y from LEFT to RIGHT, left open by GAP around X1 and X2. */
    public static void addHorizontalLine(Buffer buffer, float y, float left, float right, float x1, float x2, float gap) {
        addOpenSegment(buffer, left, y, Math.min(x1, x2) - gap, y, false);
        addOpenSegment(buffer, Math.min(x1, x2) + gap, y, Math.max(x1, x2) - gap, y, false);
        addOpenSegment(buffer, Math.max(x1, x2) + gap, y, right, y, false);
    }

    /** The diagonal from top left to bottom right, or with RISING from bottom left to top right. */
    public static void addDiagonal(Buffer buffer, float left, float top, float right, float bottom, boolean rising) {
        if (rising) {
            addLine(buffer, left, bottom, right, top);
        } else {
            addLine(buffer, left, top, right, bottom);
        }
    }

    private static void addOpenSegment(Buffer buffer, float x0, float y0, float x1, float y1, boolean vertical) {
        if (vertical ? y1 > y0 : x1 > x0) {
            addLine(buffer, x0, y0, x1, y1);
        }
    }
}
