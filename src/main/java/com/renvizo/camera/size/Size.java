package com.renvizo.camera.size;

/**
 * Width and height of a preview, picture or video frame, in pixels.
 */
public final class Size implements Comparable<Size> {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The same size turned by 90 degrees. */
    public Size flip() {
        return new Size(height, width);
    }

    @Override
    public int compareTo(Size other) {
        return width * height - other.width * other.height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Size)) return false;
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        return height ^ ((width << 16) | (width >>> 16));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
