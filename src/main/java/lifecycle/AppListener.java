package lifecycle;

/** Told when the app goes to or comes back from the background, and of notification changes. */
public interface AppListener {
    void appBackgroundChanged(boolean isBackground);

    void onNotify(boolean toOpen);
}
