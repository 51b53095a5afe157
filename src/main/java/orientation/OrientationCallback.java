package orientation;

/** Supplies the current screen orientation to a view that lays itself out by it. */
public interface OrientationCallback {
}
