/*
 * Base page for previewing one media item. initView reads the entity, the source code and the
 * scale flag from the fragment arguments, and subclasses render the entity through showMedia.
 * Every lifecycle hook here defaults to a no-op for pages to override, and callback lets a page
 * report close, scale and media changes to its host.
 */
package com.renvizo.preview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.preview.db.entity.MediaEntity;

public abstract class ClipPreviewFragment extends BaseFragment {
    public MediaEntity mediaEntity;
    public int from;
    public boolean disableScale;
    public ClipPreviewCallback callback;

    @Override
    public void initView(View view, LayoutInflater inflater) {
        Bundle args = getArguments();
        // With no arguments the fields keep their defaults: a null entity, from 0 and scaling not
        // disabled.
        if (args != null) {
            mediaEntity = args.getParcelable("key_picture");
            from = args.getInt("key_from", 0);
            disableScale = args.getBoolean("disable_scale", false);
        }
    }

    public abstract void showMedia(MediaEntity mediaEntity);

    public boolean isScaleAllowed() {
        return false;
    }

    public final boolean isLiveMedia() {
        // Returns false while no entity is set, so it can be called before initView or when the
        // fragment has no arguments.
        return mediaEntity != null && mediaEntity.isLive();
    }

    public void onPreviewShow() {
    }

    public void onPreviewHide() {
    }

    public void onPreviewRelease() {
    }

    public void onSizeChanged(int width, int height) {
    }

    public void onMediaRefresh() {
    }

    /** Hides the page's cover frame once its video renders; pages without one keep this no-op. */
    public void hideCover() {
    }

    public interface ClipPreviewCallback {
        void onClose();

        void onScale(float scale);

        default void onMediaChanged(MediaEntity mediaEntity) {
        }
    }
}
