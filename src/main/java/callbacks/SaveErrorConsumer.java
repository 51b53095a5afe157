/*
 * Handles a failed copy of the non-member preview's media to the gallery. It logs the error,
 * clears the fragment's savedToAlbum flag, and then runs the optional onDone callback.
 */
package callbacks;

import com.renvizo.preview.fragment.NonMemberPreviewDialogFragment;

import applogger.AppLogger;
import io.reactivex.functions.Consumer;

/** Case 1: copying the non-member preview's media to the gallery failed; it may be tried again. */
public final class SaveErrorConsumer implements Consumer<Throwable> {
    private final NonMemberPreviewDialogFragment fragment;
    private final Runnable onDone;
    private final int kind;

    public SaveErrorConsumer(NonMemberPreviewDialogFragment fragment, Runnable onDone, int kind) {
        this.fragment = fragment;
        this.onDone = onDone;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable throwable) {
        AppLogger.warn("NonMemberPreviewDialogFragment", "save to album failed: " + throwable, null);
        // This is cleared before onDone runs, so the callback already sees the media as not saved
        // and a later save may be tried.
        fragment.savedToAlbum = false;
        if (onDone != null) {
            onDone.run();
        }
    }
}
