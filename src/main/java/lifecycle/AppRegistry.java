package lifecycle;

import java.util.ArrayList;

/** The app-state listeners that flavour modules register when they are initialised. */
public final class AppRegistry {
    public final ArrayList<AppListener> listeners = new ArrayList<>();

    private AppRegistry() {
    }

    public static final class Holder {
        public static final AppRegistry INSTANCE = new AppRegistry();

        private Holder() {
        }
    }
}
