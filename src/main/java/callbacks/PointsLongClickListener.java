package callbacks;

/** What the AI pose eye guide's confirm button tells its owner. */
public interface PointsLongClickListener {
    void onConfirm();
}
