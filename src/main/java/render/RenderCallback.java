package render;

/**
 * Told of each frame the camera display rendered, on the GL thread.
 */
public interface RenderCallback {
    /**
     * @param textureId  texture holding the rendered (filtered) frame
     * @param width      its width
     * @param height     its height
     * @param timestampNs the camera timestamp of the frame
     */
    void onFrameRendered(int textureId, int width, int height, long timestampNs);
}
