package focus;

/**
 * A marker the camera view shows where focus was asked for.
 */
public interface AutoFocusMarker {
    /** Turns the marker to follow the device orientation, in degrees. */
    void rotate(int degrees);

    /** Shows the end of the focus run; success tells whether the lens settled. */
    void onAutoFocusEnd(boolean success);
}
