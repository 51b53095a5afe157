package focus;

/**
 * Posted 4 s after an exposure drag on the focus marker: when no later drag changed the value, the
 * marker no longer counts as exposure-adjusted and its scale goes back to the middle.
 */
public final class ExposureResetRunnable implements Runnable {
    public final DefaultAutoFocusMarker marker;
    public final float exposureValue;

    public ExposureResetRunnable(DefaultAutoFocusMarker marker, float exposureValue) {
        this.marker = marker;
        this.exposureValue = exposureValue;
    }

    @Override
    public void run() {
        if (Float.compare(marker.exposureValue, exposureValue) != 0 || marker.exposureLocked) {
            return;
        }
        marker.exposureAdjusted = false;
        if (marker.exposureWidget != null) {
            marker.exposureWidget.exposure = 0.0f;
            marker.exposureWidget.invalidate();
        }
    }
}
