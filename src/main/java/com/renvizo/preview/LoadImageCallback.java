package com.renvizo.preview;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * The import editor's preview image for a page has loaded (or failed): the indicator fades in for
 * that page; Glide still sets the image itself.
 */
public final class LoadImageCallback implements RequestListener<Drawable> {
    public final ImportEditActivityV2 activity;
    public final int position;

    public LoadImageCallback(ImportEditActivityV2 activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<Drawable> target, boolean isFirstResource) {
        activity.fadeInIndicator(position);
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.fadeInIndicator(position);
        return false;
    }
}
