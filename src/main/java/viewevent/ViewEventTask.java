package viewevent;

/**
 * Delivers one display event to a view listener's host; type 1 is a soft stop with its stats.
 */
public final class ViewEventTask implements Runnable {
    public final ViewEventListener listener;
    public final int type;
    public final String reason;
    public final Object data;

    public ViewEventTask(ViewEventListener listener, int type, String reason, Object data) {
        this.listener = listener;
        this.type = type;
        this.reason = reason;
        this.data = data;
    }

    @Override
    public void run() {
        listener.host.onViewEvent(type, reason, data);
    }
}
