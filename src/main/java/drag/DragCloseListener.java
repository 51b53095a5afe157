package drag;

/**
 * The drag-to-close callbacks under the name the import preview uses; the full set is
 * {@link dragclose.DragCloseListener}.
 */
public interface DragCloseListener extends dragclose.DragCloseListener {
}
