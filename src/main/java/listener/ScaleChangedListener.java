package listener;

/**
 * Told of the small window's scale while it is pinched, and when the pinch ends.
 */
public interface ScaleChangedListener {
    void onScaleChanged(float scale);

    void onScaleDismissed(float scale);
}
