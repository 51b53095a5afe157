/*
 * Shows a small rounded thumbnail of the last entry in a media list, with a count label and, for
 * non-pictures, a duration label. The constructor sizes the thumbnail and corner radius by skin
 * and inflates the layout with its two text views. setData rebuilds from a full list: it drops
 * earlier thumbnails and inserts a fresh one loaded through Glide, while addData adds the newest
 * entry through a SmallPicTarget. Both insert thumbnails before the last two children, which stay
 * in place. reset and hideDefaultPic switch back to or away from the default picture.
 */
package com.renvizo.preview.widget;

import logging.Logger2;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.MediaEntity;

import java.util.List;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

public class PreviewSmallPicView extends RelativeLayout {
    public final TextView timeText;
    public final TextView countText;
    public final Context context;
    /**
     * Edge length in pixels of every thumbnail, used as both the Glide target size and the layout
     * width and height: 46dp through the scaled conversion under the film skin, 55dp otherwise.
     */
    public final int picSize;

    public PreviewSmallPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        animationDuration = 200L;
        if (SkinUtils.isFilmSkinEnabled()) {
            picSize = DensityUtils.dpToPxScaled(context, 46);
            roundCorners = new RoundedCorners(DensityUtils.dpToPxScaled(context, 5));
        }else {
            picSize = DensityUtils.dpToPx(context, 55);
            roundCorners = new RoundedCorners(DensityUtils.dpToPx(context, 10.6f));
        }
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is why the text views can be found on this view right after.
        LayoutInflater.from(context).inflate(R.layout.preview_small_pic, this, true);
        timeText = findViewById(R.id.preview_tv_video_time);
        countText = findViewById(R.id.preview_tv_video_count);
        AnimationUtils.loadAnimation(context, R.anim.preview_anim_small_pic_add);
    }

    public final long animationDuration;
    /**
     * Built once in the constructor and reused by every load: 5dp radius under the film skin,
     * 10.6dp otherwise.
     */
    public final RoundedCorners roundCorners;

    public static void showNum(PreviewSmallPicView view){
        view.setNumVisible(VISIBLE);
    }

    private void setTimeVisible(int show){
    }

    private void setNumVisible(int show){
    }

    /**
     * defaultPicView is a public field that this class never assigns, so it may still be null when
     * any caller changes visibility.
     */
    private void setDefaultPicVisible(int show){
        if(defaultPicView != null){
            defaultPicView.setVisibility(show);
        }
    }


    /**
     * dataList must be non-empty, because the newest entry is read with get(size - 1). The count
     * label shows the list size, so a list of three shows "3". When isAddToList is true the new
     * ImageView starts at scale zero and is passed to SmallPicTarget together with the flag and
     * the list.
     */
    public final void addData(List<MediaEntity> dataList,boolean isAddToList){
        Logger2.debug("PreviewSmallPicView","addData",null);
        setDefaultPicVisible(GONE);
        MediaEntity mediaEntity = dataList.get(dataList.size() - 1);
        String currentCount = String.valueOf(dataList.size());
        countText.setText(currentCount);
        Context context = this.context;
        ImageView imageView = new ImageView(context);
        if(isAddToList){
            imageView.setScaleX(0f);
            imageView.setScaleY(0f);
        }
        if(!mediaEntity.isPicture()){
            setTimeVisible(VISIBLE);
            // The duration is divided by 1000 before formatting, so 65000 becomes 65. A zero or
            // negative duration leaves the previous label text in place.
            if(mediaEntity.getDuration()>0){
                timeText.setText(Logger2.formatDuration(mediaEntity.getDuration()/1000));
            }
        }else{
            setTimeVisible(GONE);
        }

        // Glide.with refuses a destroyed Activity, so the load is skipped and only logged. The
        // count set above has already been applied.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger2.warn("PreviewSmallPicView", "ui finished", null);
                return;
            }
        }


        String dataPath;
        com.bumptech.glide.RequestBuilder requestBuilder;
        // Entries flagged isPreelNoThumbnail are decoded from the media file itself at its
        // midpoint. duration / 2 * 1000 is the microsecond offset frameOf expects: 10000 gives
        // 5000000. OPTION_CLOSEST takes the exact frame rather than the nearest sync frame.
        if (mediaEntity.isPreelNoThumbnail()) {
            RequestOptions frameTime = RequestOptions.frameOf(mediaEntity.getDuration() / 2 * 1000L);
            frameTime.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
            requestBuilder = Glide.with(context).load(mediaEntity.getPath());
            requestBuilder.apply(frameTime);
        } else {
            // Otherwise the stored first-frame image is used, falling back to the media path when
            // that path is empty.
            dataPath = mediaEntity.getFirstFramePath();
            if (AppUtils.isEmptyPath(dataPath)) {
                dataPath = mediaEntity.getPath();
            }
            Logger2.debug("PreviewSmallPicView", "path = " + dataPath +
                    ",getFirstFramePath = " + mediaEntity.getFirstFramePath(), null);
            requestBuilder = Glide.with(context).load(dataPath);
        }
        // Taken just before the request starts and handed to the target with everything it needs
        // to place the image.
        final long tiemBeforeLoading = System.currentTimeMillis();
        // CenterCrop runs before RoundedCorners, so the rounding is applied to the already cropped
        // square and none of it is cut off.
        com.bumptech.glide.RequestBuilder originalRequest = (com.bumptech.glide.RequestBuilder) requestBuilder.transform(new CenterCrop(), roundCorners);
        originalRequest.into(new SmallPicTarget(this,picSize,picSize,tiemBeforeLoading,imageView,isAddToList,dataList));
    }

    public final void reset(){
        countText.setScaleX(0f);
        countText.setScaleY(0f);
        setNumVisible(GONE);
        setTimeVisible(GONE);
        // Every child except the last two is removed, which is the same boundary the loaders
        // insert before.
        removeViews(0,getChildCount()-2);
        setDefaultPicVisible(VISIBLE);
    }

    public final void hideDefaultPic(){
        setDefaultPicVisible(GONE);
    }
    /**
     * Refreshes only the duration label from the last entry. A null or empty list leaves all
     * labels unchanged.
     */
    public final void updateTimeText(List<MediaEntity> dataList){
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        MediaEntity mediaEntity = dataList.get(dataList.size() - 1);
        if(!mediaEntity.isPicture()){
            setTimeVisible(VISIBLE);
            if(mediaEntity.getDuration()>0){
                timeText.setText(Logger2.formatDuration(mediaEntity.getDuration()/1000));
            }
        }else{
            setTimeVisible(GONE);
        }

    }

    /**
     * Fixes three AnimatorListener callbacks as final no-ops, so a subclass only has to supply
     * onAnimationEnd.
     */
    public abstract static class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public final void onAnimationStart(Animator animation) {

        }

        @Override
        public final void onAnimationCancel(Animator animation) {

        }

        @Override
        public final void onAnimationRepeat(Animator animation) {

        }
    }

    public ImageView defaultPicView;
    /**
     * Unlike addData, this clears earlier thumbnails and brings the count label back to full scale
     * before loading. A null or empty list only shows the default picture.
     */
    public void setData(final List<MediaEntity> dataList,final boolean isAddToList) {
        if (dataList == null || dataList.size() == 0) {
            setDefaultPicVisible(VISIBLE);
            return;
        }
        setDefaultPicVisible(GONE);
        final MediaEntity mediaEntity = dataList.get(dataList.size() - 1);
        // Keeps the last two children; the new thumbnail is later inserted at getChildCount() - 2,
        // so it lands just before them again.
        removeViews(0,getChildCount()-2);
        countText.setScaleX(1f);
        countText.setScaleY(1f);
        setNumVisible(VISIBLE);
        countText.setText(String.valueOf(dataList.size()));
        if(!mediaEntity.isPicture()){
            setTimeVisible(VISIBLE);
            if(mediaEntity.getDuration()>0){
                timeText.setText(Logger2.formatDuration(mediaEntity.getDuration()/1000));
            }
        }else{
            setTimeVisible(GONE);
        }
        Context context = this.context;
        // Created before the Activity check and captured by the anonymous target, which adds it
        // only once the image arrives.
        ImageView imageView = new ImageView(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger2.warn("PreviewSmallPicView", "ui finished", null);
                return;
            }
        }
        String dataPath;
        com.bumptech.glide.RequestBuilder requestBuilder;
        if (mediaEntity.isPreelNoThumbnail()) {
            RequestOptions frameTime = RequestOptions.frameOf(mediaEntity.getDuration() / 2 * 1000L);
            frameTime.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
            requestBuilder = Glide.with(context).load     (mediaEntity.getPath());
            requestBuilder.apply(frameTime);
        }else{
            dataPath = mediaEntity.getFirstFramePath();
            if (AppUtils.isEmptyPath(dataPath)) {
                dataPath = mediaEntity.getPath();
            }
            requestBuilder = Glide.with(context).load(dataPath);
        }
        com.bumptech.glide.RequestBuilder requestBuilder2 = (com.bumptech.glide.RequestBuilder) requestBuilder.transform(new CenterCrop(), roundCorners);
        // When the bitmap arrives it fills the ImageView, which is added as a picSize square. The
        // square is centered under the film skin and bottom-aligned otherwise.
        requestBuilder2.into(new com.bumptech.glide.request.target.SimpleTarget(picSize, picSize) {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition glideAnimation) {
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                imageView.setImageBitmap(bitmap);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(picSize, picSize);
                if(SkinUtils.isFilmSkinEnabled()){
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                }else {
                    layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                }
                addView(imageView, getChildCount() - 2, layoutParams);
            }
        });
    }

}
