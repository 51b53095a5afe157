package com.renvizo.main.aiinvite;

import java.util.ArrayList;
import java.util.function.Consumer;

/** The consumers waiting for the running availability check, and the outcomes they are told. */
public final class AIInviteAvailabilityCallbacks {
    public enum Result {
        /** The server's config says the feature is open. */
        AVAILABLE,
        /** The feature is off, the app is in the background, or the server refused it. */
        DISABLED,
        /** The account or server changed while the check ran; ask again. */
        CONTEXT_CHANGED
    }

    public final ArrayList<Consumer<Result>> consumers = new ArrayList<>();
}
