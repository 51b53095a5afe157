/*
 * Process-wide list of runnables, run in registration order when a login creates a new account;
 * the one instance lives in InstanceHolder.
 */
package o3;

import java.util.ArrayList;

/**
 * The listeners told when a login created a new account.
 */
public final class ListenerRegistry {
    public final ArrayList<Runnable> newUserListeners = new ArrayList<>();

    private ListenerRegistry() {
    }

    public void notifyNewUser() {
        // Iterates a copy, so a listener that adds or removes listeners while running does not
        // cause a ConcurrentModificationException.
        for (Runnable listener : new ArrayList<>(newUserListeners)) {
            listener.run();
        }
    }

    public static final class InstanceHolder {
        public static final ListenerRegistry instance = new ListenerRegistry();

        private InstanceHolder() {
        }
    }
}
