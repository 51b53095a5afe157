package tasks;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.renvizo.preview.collage.CollageCropActivity;
import com.renvizo.preview.widget.AspectRatioCropOverlayView;

/**
 * Index 15: the collage crop frame moved; the activity moves the photo's viewport with it.
 */
public final class CollageCropListener implements AspectRatioCropOverlayView.OnCropFrameChangeListener {
    private final CollageCropActivity activity;
    private final int index;

    public CollageCropListener(CollageCropActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onCropFrameChanged(@NonNull RectF frame) {
        activity.onCropViewportChanged(frame);
    }
}
