package observer;

import java.util.ArrayList;

/** The app observers that flavour modules register when they are initialised. */
public final class AppObserverRegistry {
    public final ArrayList<AppObserver> observers = new ArrayList<>();

    private AppObserverRegistry() {
    }

    public static final class Holder {
        public static final AppObserverRegistry INSTANCE = new AppObserverRegistry();

        private Holder() {
        }
    }
}
