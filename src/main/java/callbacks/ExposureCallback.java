package callbacks;

/**
 * Told the exposure bias that was set on the camera.
 */
public interface ExposureCallback {
    void onExposureSet(float bias);
}
