package appcallback;

import java.util.ArrayList;

/**
 * The flavour modules that serve the app shell; each registers itself when it is initialised.
 */
public final class AppRegistry {
    public final ArrayList<ApplicationCallbacks> items = new ArrayList<>();

    private AppRegistry() {
    }

    public static final class Holder {
        public static final AppRegistry INSTANCE = new AppRegistry();

        private Holder() {
        }
    }
}
