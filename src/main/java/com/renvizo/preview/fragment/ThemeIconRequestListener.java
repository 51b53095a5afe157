/*
 * A Glide request listener for the theme button's icon. It only logs the outcome, with the
 * requested URL, under the BaseSkinFragment tag, and never changes what Glide displays.
 */
package com.renvizo.preview.fragment;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import support.LogUtils;

/** Logs whether the theme button's icon loaded from its URL. */
public final class ThemeIconRequestListener implements RequestListener<Drawable> {
    public final Object owner;
    public final String url;
    public final FragmentActivity activity;

    public ThemeIconRequestListener(Object owner, String url, FragmentActivity activity) {
        this.owner = owner;
        this.url = url;
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        LogUtils.error("BaseSkinFragment", "theme icon failed " + url, e);
        // Returning false lets Glide carry on with its normal failure handling, such as showing an
        // error drawable set on the request.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        LogUtils.debug("BaseSkinFragment", "theme icon ready " + url, null);
        // Returning false lets Glide put the drawable into the target as usual, so this listener
        // only observes the load.
        return false;
    }
}
