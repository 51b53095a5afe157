/*
 * A single-image preview page built on ClipPreviewFragment. initView picks one of two image and
 * container pairs depending on disableScale, loads the path with Glide, forwards zoom changes and
 * gestures to callback, and pads the container according to from. The Glide cache key combines the
 * path and the file's modified time, so an edited file is reloaded. onMediaRefresh and a post
 * after onPause reset the zoom to its minimum.
 */
package com.renvizo.preview.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.otaliastudios.zoom.ZoomLayout;
import com.renvizo.base.activity.BaseActivity;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.widget.PageZoomLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

import logging.AppLogger;

public class PicturePreviewFragment extends ClipPreviewFragment {

    /**
     * Null until initView runs, which is why later methods check it.
     */
    public PageZoomLayout zoomLayout;
    public ImageView imageView;
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Arguments are stored under key_picture, key_from and disable_scale.
     */
    public static PicturePreviewFragment newInstance(MediaEntity mediaEntity, int from, boolean disableScale) {
        PicturePreviewFragment fragment = new PicturePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_picture", mediaEntity);
        bundle.putInt("key_from", from);
        bundle.putBoolean("disable_scale", disableScale);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final boolean isScaleAllowed() {
        // Counts as scaled only above 110% of the minimum zoom, e.g. with min 1.0 a zoom of 1.05
        // gives false and 1.2 gives true; with no layout it is false.
        return zoomLayout != null && zoomLayout.getZoom() > zoomLayout.getMinZoom() * 1.1f;
    }

    @Override
    public final void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
        // mContentView comes from the base initView, so super must run first.
        zoomLayout = mContentView.findViewById(R.id.zoomLayout);
        View mediaContainer;
        // With scaling disabled, zoom and scroll are turned off and the 4Import image and
        // container are used, while the other container is hidden; otherwise the reverse, so only
        // one container is ever visible.
        if (disableScale) {
            zoomLayout.setZoomEnabled(false);
            zoomLayout.setScrollEnabled(false);
            imageView = mContentView.findViewById(R.id.preview_image_view4Import);
            mediaContainer = mContentView.findViewById(R.id.layoutMediaContainer4Import);
            mContentView.findViewById(R.id.layoutMediaContainer).setVisibility(View.GONE);
        } else {
            imageView = mContentView.findViewById(R.id.preview_image_view);
            mediaContainer = mContentView.findViewById(R.id.layoutMediaContainer);
            mContentView.findViewById(R.id.layoutMediaContainer4Import).setVisibility(View.GONE);
        }
        String path = mediaEntity.getPath();
        // An empty path loads nothing and leaves the image view blank.
        if (!TextUtils.isEmpty(path)) {
            loadImage(path);
        }
        // Each matrix update passes the current zoom factor to callback.
        zoomLayout.getEngine().addListener(new com.otaliastudios.zoom.ZoomEngine.Listener() {
            @Override
            public void onUpdate(com.otaliastudios.zoom.ZoomEngine engine, android.graphics.Matrix matrix) {
                if (callback != null) {
                    callback.onScale(engine.getZoom());
                }
            }

            @Override
            public void onIdle(com.otaliastudios.zoom.ZoomEngine engine) {
            }
        });
        zoomLayout.setUIListener(new PageZoomLayout.GestureListener() {
            @Override
            public void onFlingDown() {
                AppLogger.logInfo("PicturePreviewFragment", "onFlingDown", null);
            }

            @Override
            public void onDoubleTap() {
            }

            // Long press gives haptic feedback and reports this fragment's entity; it does nothing
            // without both a callback and an entity.
            @Override
            public void onLongPress2() {
                if (callback != null && mediaEntity != null) {
                    zoomLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    callback.onMediaChanged(mediaEntity);
                }
            }

            @Override
            public void onSingleTapConfirmed2() {
                // A single tap closes the preview unless from is 1.
                if (from != 1) {
                    if (callback != null) {
                        callback.onClose();
                    }
                }
            }
        });
        // The container is sized to the full screen in pixels before the padding is applied.
        ViewGroup.LayoutParams layoutParams = mediaContainer.getLayoutParams();
        layoutParams.width = ScreenUtils2.getScreenWidth();
        layoutParams.height = ScreenUtils2.getScreenHeight();
        mediaContainer.setLayoutParams(layoutParams);
        AppLogger.logInfo("PicturePreviewFragment", "mSource =" + from, null);
        // From 4 takes its padding from dimensions. From 1 uses fixed values of 57dp top and 153dp
        // bottom and sets a 54dp top margin on the zoom layout. All other values clear the
        // padding.
        if (from == 4) {
            final Resources resources = getResources();
            int paddingTop = (int) resources.getDimension(R.dimen.preview_large_ui_pt);
            int paddingBottom = (int) resources.getDimension(R.dimen.preview_large_ui_pb);
            mediaContainer.setPadding(0, paddingTop, 0, paddingBottom);
        } else if (from == 1) {
            mediaContainer.setPadding(0, DensityUtils.dpToPxRounded(getContext(), 57f), 0, DensityUtils.dpToPxRounded(getContext(), 153f));
            final ViewGroup.LayoutParams layoutParams2 = zoomLayout.getLayoutParams();
            if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginParams = ((ViewGroup.MarginLayoutParams) layoutParams2);
                marginParams.topMargin = DensityUtils.dpToPx(getContext(), 54f);
            }
        } else {
            // Other sources get no padding.
            mediaContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public final int getContentView() {
        return R.layout.preview_fragment_picture_preview;
    }

    @Override
    public final void showMedia(MediaEntity mediaEntity) {
        final Activity activity = getActivity();
        // Nothing is loaded once the host activity is gone or finishing.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            AppLogger.logError("PicturePreviewFragment", "onShow activity = " + activity, null);
            return;
        }
        // Reloads the path held in this.mediaEntity.
        if (this.mediaEntity != null && !TextUtils.isEmpty(this.mediaEntity.getPath())) {
            loadImage(this.mediaEntity.getPath());
        }
        AppLogger.logInfo("PicturePreviewFragment", "onShow", null);
    }

    @Override
    public final void onMediaRefresh() {
        if (zoomLayout != null) {
            // Returns to minimum zoom without animation.
            zoomLayout.realZoomTo(zoomLayout.getMinZoom(), false);
        }
    }

    public final void loadImage(String path) {
        if (!TextUtils.isEmpty(path) && imageView != null) {
            // Key example: "/x/a.jpg_12345". When the file has changed, its new modified time
            // gives a cache miss; when the file is missing, the current time is used, so every
            // load gets a new key.
            long timeStamp = System.currentTimeMillis();
            File mediaFile = new File(path);
            if (mediaFile.exists()) {
                timeStamp = mediaFile.lastModified();
            }
            Glide.with(this)
                    .load(path)
                    .signature(new ObjectKey(path + "_" + timeStamp))
                    .into(imageView);
        }
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases any subscriptions added to disposables when the fragment is destroyed.
        disposables.dispose();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (zoomLayout != null) {
            // Posted so the check runs after the pause; it zooms out only while the BaseActivity
            // is alive and still reports mShowing.
            zoomLayout.post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) activity;
                        if (!baseActivity.isDestroyed() && !baseActivity.isFinishing() && baseActivity.mShowing) {
                            zoomLayout.realZoomTo(zoomLayout.getMinZoom(), false);
                        }
                    }

                }
            });
        }
    }
}
