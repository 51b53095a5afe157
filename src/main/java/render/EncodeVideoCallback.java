package render;

/**
 * Told of each frame handed to the video encoder while recording, on the GL thread.
 */
public interface EncodeVideoCallback {
    void onFrameEncoded(long presentationTimeUs);
}
