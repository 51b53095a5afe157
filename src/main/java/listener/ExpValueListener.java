package listener;

/** Told when the exposure ruler moves: the compensation text ("+0.7") and its 0..1 position. */
public interface ExpValueListener {
    void onExpValueChanged(String text, float ratio);
}
