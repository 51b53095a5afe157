package eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: events go out on EventBus's default bus. They are posted sticky, so a
 * screen that is away when the event is posted (the album tab reads the sticky
 * {@code AlbumRefreshEvent} in onResume) still gets it.
 */
public final class AppEventBus {

    private static final AppEventBus INSTANCE = new AppEventBus();

    private AppEventBus() {
    }

    public static AppEventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
