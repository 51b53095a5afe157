package imaging;

import android.widget.ImageView;

/** The view transforms a cloud/blurred image is shown with (rotation, scale, offset). */
public final class CloudImageTransforms {
    private CloudImageTransforms() {
    }

    /** Back to the untransformed view: no rotation, scale 1, no offset. */
    public static void reset(ImageView view) {
        view.setRotation(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }
}
