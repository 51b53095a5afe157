package viewevent;

import android.os.Handler;

/**
 * A view's listener on camera display events. this$0 is the host that owns the listener and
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

    public final Host this$0;

    public ViewEventListener(Host host) {
        this.this$0 = host;
    }
}
