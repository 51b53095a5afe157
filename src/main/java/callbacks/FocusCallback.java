package callbacks;

/**
 * Told when a focus request has finished.
 */
public interface FocusCallback {
    void onFocusResult(boolean success);
}
