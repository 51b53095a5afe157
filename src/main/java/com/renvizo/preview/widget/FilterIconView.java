/*
 * Shows a filter thumbnail inside an inflated layout of background and cover images. loadIcon
 * fetches the image with Glide at a fixed 33×46 dp, centre-cropped with 5dp rounded corners, into
 * a newly created ImageView. On success that view replaces any earlier icon and is inserted just
 * below the current last child, so the topmost inflated view stays above it. pendingTarget holds
 * the latest request, so a new call first clears an older request that has not finished. An empty
 * URL, a finishing Activity or a failed load leaves the previous icon in place.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvizo.common.utils.DisplayUtils;
import com.renvizo.common.utils.StringUtils;
import com.renvizo.preview.R;

/**
 * FilterIconView - 滤镜图标视图
 * 负责加载和展示滤镜的缩略图
 */
public class FilterIconView extends FrameLayout {

    public final Context context;
    public ImageView iconView;
    public final int iconWidth;
    public final int iconHeight;
    public final RoundedCorners cornerTransform;
    /**
     * Target of the most recent Glide request; loadIcon reads it only to cancel a load that is
     * still running.
     */
    private CustomTarget<Drawable> pendingTarget;

    public FilterIconView(Context context) {
        this(context, null);
    }

    public FilterIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // attachToRoot is true, so the layout's views become this FrameLayout's own children. The
        // insertion index used in loadIcon counts them.
        LayoutInflater.from(context).inflate(R.layout.preview_filter_icon_view, this, true);
        
        ImageView ivFilterBg = findViewById(R.id.iv_filter_bg);
        ImageView ivFilterCover = findViewById(R.id.iv_filter_cover);
        // These sizes fix both the target size Glide decodes to and the layout size of the
        // inserted ImageView.
        iconWidth = DisplayUtils.dpToPxRounded(context, 33.0f);
        iconHeight = DisplayUtils.dpToPxRounded(context, 46.0f);
        cornerTransform = new RoundedCorners(DisplayUtils.dpToPxBySystem(5F));
    }

    /**
     * 加载滤镜图标
     *
     * @param iconUrl 图标URL
     */
    public final void loadIcon(String iconUrl) {
        if (StringUtils.isEmpty(iconUrl)) {
            Logger2.w("FilterIconView", "loadIcon: iconUrl is empty", null);
            return;
        }

        // 检查 context 是否有效（防止 Activity 已销毁）
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger2.w("FilterIconView", "loadIcon: activity is finishing or destroyed", null);
                return;
            }
        }

        final String logUrl = iconUrl;
        final int width = iconWidth;
        final int height = iconHeight;
        
        Logger2.d("FilterIconView", "loadIcon: " + logUrl + ", size: " + width + "x" + height, null);
        
        // 创建 ImageView
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Only an unfinished request is cleared. A completed one is left alone, because its
        // ImageView is already in the layout as iconView.
        if (pendingTarget != null) {
            Request previous = pendingTarget.getRequest();
            if (previous != null && !previous.isComplete()) {
                Glide.with(context).clear(pendingTarget);
            }
        }

        pendingTarget = Glide.with(context)
                .load(iconUrl)
                .transform(new CenterCrop(), cornerTransform)
                .into(new CustomTarget<Drawable>(width, height) {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // 处理Drawable
                        Bitmap bitmap = null;
                        // Both branches display the resource; the BitmapDrawable branch only
                        // extracts the bitmap so its size can be logged.
                        if (resource instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) resource).getBitmap();
                            imageView.setImageBitmap(bitmap);
                            Logger2.d("FilterIconView", "loadIcon success (BitmapDrawable), bitmap size: " + 
                                    bitmap.getWidth() + "x" + bitmap.getHeight(), null);
                        } else {
                            imageView.setImageDrawable(resource);
                            Logger2.d("FilterIconView", "loadIcon success (Drawable type: " + 
                                    resource.getClass().getSimpleName() + ")", null);
                        }

                        // 将 ImageView 添加到布局
                        LayoutParams layoutParams = new LayoutParams(
                                width, height
                        );
                        layoutParams.gravity = android.view.Gravity.CENTER;

                        // 移除旧的 ImageView（如果存在）
                        if (iconView != null) {
                            FilterIconView.this.removeView(iconView);
                        }

                        // 插入到最后一个子视图之下
                        addView(imageView, getChildCount() - 1, layoutParams);
                        iconView = imageView;
                        
                        Logger2.d("FilterIconView", "loadIcon: ImageView added to layout, childCount=" + getChildCount(), null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load only logs; iconView and the displayed icon are unchanged.
                        super.onLoadFailed(errorDrawable);
                        Logger2.e("FilterIconView", "loadIcon failed: " + logUrl, null);
                    }
                });
    }
}
