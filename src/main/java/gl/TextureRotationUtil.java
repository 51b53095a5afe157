package gl;

/**
 * Vertex and texture coordinates of a full-screen quad, as a triangle strip, and the texture
 * coordinates for the rotations the screen renderer uses.
 */
public final class TextureRotationUtil {
    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    public static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    /** Upright texture (image rows top first). */
    public static final float[] TEXTURE_ROTATION_DEFAULT = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATION_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };
    /** Quarter turn the other way, for angles the renderer has no table for. */
    public static final float[] TEXTURE_ROTATION_FALLBACK = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    private TextureRotationUtil() {
    }

    /** Mirrors a texture coordinate: 0 becomes 1 and 1 becomes 0. */
    public static float flip(float value) {
        return value == 0.0f ? 1.0f : 0.0f;
    }
}
