package callbacks;

/**
 * Told the zoom ratio the camera applied.
 */
public interface ZoomCallback {
    void onZoomApplied(float ratio);
}
