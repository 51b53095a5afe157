/*
 * A Glide target whose size comes from the constructor. When the image arrives, it is set on the
 * prepared ImageView, directly as a bitmap when the drawable wraps one. The view is then inserted
 * into the small-picture stack with a square picSize layout. Only a newly added shot is animated
 * before the count appears.
 */
package com.renvizo.preview.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.db.entity.MediaEntity;

import java.util.List;

/**
 * Receives the thumbnail of the newest shot for the small-picture stack: puts it in its image
 * view, adds that view under the count and time labels, and when the shot was just added grows it
 * in from zero scale and shows the count.
 */
public class SmallPicTarget extends CustomTarget<Drawable> {
    public final PreviewSmallPicView view;
    public final long startTime;
    public final ImageView imageView;
    public final boolean isAddToList;
    public final List<MediaEntity> dataList;

    public SmallPicTarget(PreviewSmallPicView view, int width, int height, long startTime, ImageView imageView,
                          boolean isAddToList, List<MediaEntity> dataList) {
        super(width, height);
        this.view = view;
        this.startTime = startTime;
        this.imageView = imageView;
        this.isAddToList = isAddToList;
        this.dataList = dataList;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (resource instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(resource);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.picSize, view.picSize);
        // With the film skin the thumbnail is centred in the stack; otherwise it sits at the
        // bottom edge.
        params.addRule(SkinUtils.isFilmSkinEnabled() ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_BOTTOM);
        // With 5 children the thumbnail goes in at index 3, before the last two. With 0 or 1
        // child, max clamps the index to 0.
        view.addView(imageView, Math.max(0, view.getChildCount() - 2), params);
        if (isAddToList) {
            // Scales up to 1 from whatever scale the caller gave the view. showNum runs only once
            // this animation has ended.
            imageView.animate().scaleX(1f).scaleY(1f).setDuration(view.animationDuration)
                    .withEndAction(() -> PreviewSmallPicView.showNum(view)).start();
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
