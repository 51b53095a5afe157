/*
 * A Glide request listener that ends an image's loading state. On success or failure it stops the
 * spinner, hides the spinner and its background view, and shows the image view. Both callbacks
 * return false, so Glide still sets the loaded or error drawable on the target itself.
 */
package com.renvizo.preview.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvizo.common.widget.CommonLoadingView;

/** An inspiration image loads: the loading spinner and its background go once it is there or has failed. */
public final class ImageLoadListener implements RequestListener<Drawable> {
    private final CommonLoadingView loadingView;
    private final View loadBgView;
    private final ImageView imageView;

    public ImageLoadListener(CommonLoadingView loadingView, View loadBgView, ImageView imageView) {
        this.loadingView = loadingView;
        this.loadBgView = loadBgView;
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        loadBgView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        // Failure also reveals the image view, so any error drawable Glide sets is visible instead
        // of a spinner that never stops.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        loadBgView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        return false;
    }
}
