/*
 * Glide target for an item's original image. A loaded bitmap is kept on the dialog only while its
 * URL still matches the item at the current index. It is cleared only if the dialog's stored cover
 * came from this URL.
 */
package listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;

/**
 * The original of the shown item, loaded for the compare control; a result for an item no longer
 * shown is dropped.
 */
public final class CoverLoadCallback extends CustomTarget<Bitmap> {
    private final MainlandSubscribeImportDialog dialog;
    private final String url;

    public CoverLoadCallback(MainlandSubscribeImportDialog dialog, String url) {
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        int index = dialog.currentIndex;
        // The index bounds are checked before any lookup, so an empty list or a current index of
        // -1 drops the result.
        if (index >= 0 && index < dialog.items.size() && url.equals(dialog.items.get(index).originalUrl)) {
            dialog.coverBitmap = resource;
            dialog.coverUrl = url;
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // A cover stored by another load stays in place when this load is cleared.
        if (url.equals(dialog.coverUrl)) {
            dialog.coverBitmap = null;
            dialog.coverUrl = null;
        }
    }
}
