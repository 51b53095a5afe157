package com.renvizo.preview.widget;

/**
 * An immutable crop rectangle of {@link AspectRatioCropOverlayView}, in view pixels. handleX and
 * handleY give the point of a handle (corner codes 2, 4, 6, 8 clockwise from top-left; edge
 * midpoints 3, 5, 7, 9 clockwise from top; other codes the top-left corner).
 */
public final class CropFrame {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public CropFrame(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return bottom - top;
    }

    public float centerX() {
        return (left + right) / 2f;
    }

    public float centerY() {
        return (top + bottom) / 2f;
    }

    public float handleX(int handle) {
        switch (handle) {
            case 4:
            case 5:
            case 6:
                return right;
            case 3:
            case 7:
                return centerX();
            default:
                return left;
        }
    }

    public float handleY(int handle) {
        switch (handle) {
            case 6:
            case 7:
            case 8:
                return bottom;
            case 5:
            case 9:
                return centerY();
            default:
                return top;
        }
    }

    /** value limited to [min, max]; when max < min, min wins. */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * The frame kept at the given aspect ratio (width / height) whose corner opposite the dragged
     * one stays at (anchorX, anchorY). signX/signY (-1 or 1) say on which side of the anchor the
     * dragged corner lies. The width follows whichever pointer axis asks for more, limited to
     * minWidth and to the room left inside maxWidth x maxHeight on that side.
     */
    public static CropFrame resizeFromCorner(float targetX, float targetY, float anchorX, float anchorY,
                                             float signX, float signY, float ratio, float minWidth,
                                             float maxWidth, float maxHeight) {
        float wanted = Math.max((targetX - anchorX) * signX, (targetY - anchorY) * signY * ratio);
        float roomX = signX < 0 ? anchorX : maxWidth - anchorX;
        float roomY = signY < 0 ? anchorY : maxHeight - anchorY;
        float width = clamp(wanted, Math.min(minWidth, roomX), Math.min(roomX, roomY * ratio));
        float height = width / ratio;
        float otherX = anchorX + signX * width;
        float otherY = anchorY + signY * height;
        return new CropFrame(Math.min(anchorX, otherX), Math.min(anchorY, otherY),
                Math.max(anchorX, otherX), Math.max(anchorY, otherY));
    }
}
