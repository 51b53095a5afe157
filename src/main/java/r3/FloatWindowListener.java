package r3;

/**
 * Touches on the floating quick-capture window.
 */
public interface FloatWindowListener {
    void onPress();

    void onClick();

    void onDragEnd();
}
