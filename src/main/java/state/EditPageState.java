package state;

/** Whether the import editor is on screen (set when it shows, cleared when it goes). */
public final class EditPageState {
    public static volatile boolean isShowing;

    private EditPageState() {
    }
}
