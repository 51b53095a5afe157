package push.manager;

import java.util.ArrayList;

import push.PushClient;

/** The push channels the app registered; the first one's token is the device token. */
public final class PushManager {
    public static final PushManager INSTANCE = new PushManager();

    public final ArrayList<PushClient> clients = new ArrayList<>();

    private PushManager() {
    }
}
