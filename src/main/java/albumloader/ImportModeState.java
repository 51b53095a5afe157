package albumloader;

import com.renvizo.common.album.entity.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The media kind the picker currently imports: -1 any, 0 photos, 1 videos; with the items picked
 * so far, and whether picking is on.
 */
public final class ImportModeState {

    public static volatile int mode = -1;

    public static volatile boolean enabled = true;

    public static final List<Photo> items = new ArrayList<>();

    private ImportModeState() {
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static int getMode() {
        return mode;
    }
}
