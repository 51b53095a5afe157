package viewevent;

import android.os.Handler;

/**
 * A view's listener on camera display events. Its host owns the listener and
 * receives the events on its handler.
 */
public final class ViewEventListener {
    /** Receives display events on the host's thread. */
    public abstract static class Host {
        public final Handler eventHandler;

        protected Host(Handler eventHandler) {
            this.eventHandler = eventHandler;
        }

        public abstract void onViewEvent(int type, String reason, Object data);
    }

    public final Host host;

    public ViewEventListener(Host host) {
        this.host = host;
    }
}
