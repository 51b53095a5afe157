/*
 * A Glide listener for a sample image. When the drawable arrives, it hides the loading background
 * and sizes the image view to maxWidth wide at the drawable's own aspect ratio. On failure nothing
 * changes.
 */
package com.renvizo.preview.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** A sample image has loaded: its placeholder goes and the image takes the full width at its own aspect. */
public final class ImageRequestListener implements RequestListener<Drawable> {
    public final FilterSampleMediaListFragment fragment;
    public final View loadBg;
    public final ImageView imageView;
    public final int maxWidth;

    public ImageRequestListener(FilterSampleMediaListFragment fragment, View loadBg, ImageView imageView, int maxWidth) {
        this.fragment = fragment;
        this.loadBg = loadBg;
        this.imageView = imageView;
        this.maxWidth = maxWidth;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves the failure to Glide's own handling, and the loading background
        // stays visible.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                   boolean isFirstResource) {
        loadBg.setVisibility(View.GONE);
        // Resizing is skipped when the intrinsic width is not positive, since a zero width would
        // divide by zero. Such drawables keep their current layout params.
        if (resource.getIntrinsicWidth() > 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = maxWidth;
            // Uses integer math with the multiply first. For example, maxWidth 1080 with a 400x300
            // drawable gives 1080 * 300 / 400 = 810.
            params.height = maxWidth * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
            imageView.setLayoutParams(params);
        }
        return false;
    }
}
