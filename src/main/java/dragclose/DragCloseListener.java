package dragclose;

/**
 * Callbacks of {@link com.renvizo.preview.widget.drag.QDragRelativeLayout}'s drag-to-close
 * gesture. Every method has a default, so a screen implements only the ones it needs.
 */
public interface DragCloseListener {
    /** False keeps the layout from starting a drag at all. */
    default boolean isDragEnabled() {
        return true;
    }

    /** True while the content itself is being zoomed; no drag starts then. */
    default boolean isScaleAllowed() {
        return false;
    }

    /** True when a child takes the gesture for itself; no drag starts then. */
    default boolean shouldInterceptDrag() {
        return false;
    }

    default void onDragStart() {
    }

    default void onDragMove() {
    }

    /** The finger is lifted (before the close or cancel animation). */
    default void onDragEnd() {
    }

    default void onDragStop() {
    }

    /** Released short of the close distance; the content springs back. */
    default void onDragCancel() {
    }

    /** Released past the close distance; the close animation starts. */
    default void onDragClose() {
    }

    default void onCloseAnimationEnd() {
    }
}
