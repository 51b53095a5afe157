package listeners;

import android.view.View;

import com.renvizo.preview.fragment.NonMemberPreviewDialogFragment;

/** Case 2: a long press on the live photo's video surface plays its motion. */
public final class SurfaceLongClickListener implements View.OnLongClickListener {
    private final NonMemberPreviewDialogFragment fragment;
    private final int kind;

    public SurfaceLongClickListener(NonMemberPreviewDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        fragment.setLivePlaying(true);
        return true;
    }
}
