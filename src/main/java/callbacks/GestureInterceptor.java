package callbacks;

/**
 * Listener on the camera view's touch handling; it can veto taps and is told of focus and
 * exposure gestures.
 */
public interface GestureInterceptor {
    /** False skips tap handling (and cancels a pending long press). */
    boolean shouldHandleTap();

    /** Exposure drag; up is true on the event that ends it. */
    void onScale(float exposure, boolean up);

    void onFocusChanged(boolean focused);

    void onTapStart();
}
