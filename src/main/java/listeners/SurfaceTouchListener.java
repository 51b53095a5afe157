/*
 * Stops the fragment's live playback when a touch on the video surface ends. It never consumes the
 * event, so long-press detection on the same view still sees the whole gesture.
 */
package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.renvizo.preview.fragment.NonMemberPreviewDialogFragment;

/** Case 4: lifting the finger off the live photo's video surface stops its motion. */
public final class SurfaceTouchListener implements View.OnTouchListener {
    private final NonMemberPreviewDialogFragment fragment;
    private final int kind;

    public SurfaceTouchListener(NonMemberPreviewDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // CANCEL counts too, so playback also stops when a parent view takes the gesture away
        // before the finger lifts.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            fragment.setLivePlaying(false);
        }
        return false;
    }
}
