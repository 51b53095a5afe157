/*
 * A single registry of purchase listeners, reached through Holder.INSTANCE.
 */
package callback;

import java.util.ArrayList;

/**
 * The listeners told about completed purchases.
 */
public final class ListenerRegistry {
    public final ArrayList<PayListener> listeners = new ArrayList<>();

    private ListenerRegistry() {
    }

    /**
     * The instance is created when Holder is first used.
     */
    public static final class Holder {
        public static final ListenerRegistry INSTANCE = new ListenerRegistry();

        private Holder() {
        }
    }
}
