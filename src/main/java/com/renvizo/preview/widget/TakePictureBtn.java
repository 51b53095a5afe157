/*
 * Draws a camera shutter button on its own canvas instead of relying on the ImageView's image,
 * picking drawables from takeMode, paused, active, composeMode and the film skin flag. Each
 * drawable is loaded from resources on first use and kept in a field, so the skin and compose
 * state seen at that first lookup decide which resource is used. In compose mode it stacks a
 * background, a base circle, the current and next filter icons cross-faded by switchProgress, and
 * a mode mask on top. Filter icons come from URLs in switchList, fetched with Glide into
 * iconCache. Once a non-null image is set through the ImageView setters, onDraw stops its own
 * drawing.
 */
package com.renvizo.preview.widget;

import logging.Logger2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.ButtonScaleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TakePictureBtn extends AppCompatImageView {
    /**
     * Set once in the constructor to 23.3dp converted to pixels.
     */
    public final int circleRadius;
    public Drawable pictureDrawable;
    public Drawable pictureBtnDrawable;
    public Drawable recordDrawable;
    public Drawable recordBtnDrawable;
    public Drawable videoNormalDrawable;
    public Drawable videoBtnDrawable;
    public Drawable liveNormalDrawable;
    public Drawable liveBtnDrawable;
    public Drawable pictureBgDrawable;
    public Drawable composeBasePictureBtnDrawable;
    public Drawable composeMaskDrawable;
    /**
     * Chooses the compose drawing paths in onDraw, and also which background getPictureBgDrawable
     * loads the first time it is called.
     */
    public boolean composeMode;
    public Fragment hostFragment;
    public Drawable pauseDrawable;
    public Drawable pauseBtnDrawable;
    /**
     * Once non-null this wrapper is returned as is; setSubFilterIndex and setSwitchList do not
     * clear it, so the icon drawn stays the same after the index or list changes.
     */
    public BitmapDrawable composePictureSwitchDrawable;
    public BitmapDrawable composePictureSwitchNextDrawable;
    /**
     * 切换过渡动效进度
     */
    public float switchProgress = 0.0f;
    /**
     * Index into switchList; getCurrIconUrl resets it to 0 when it is past the end of the list.
     */
    public int subFilterIndex;
    /**
     * 图标缩放比例
     */
    public float sizeScale = SkinUtils.isFilmSkinEnabled()? 0.63f :1;
    /**
     * 图标半透明透明度
     */
    public int buttonAlpha = 0xff;
    /**
     * 待还原的拍摄模式
     */
    public int pendingTakeMode = -1;
    /**
     * 是否需要还原的标记
     */
    public boolean restorePending = false;
    /**
     * The setters in this class only ever set this to true, and a null image leaves it unchanged.
     */
    public boolean hasImageSet;
    public ValueAnimator scaleAnimator;

    /**
     * Keyed by icon URL, so each URL gets at most one entry, and its loading flag stops a second
     * request while one is in flight; cleared on detach.
     */
    public final HashMap<String, IconEntry> iconCache = new HashMap<>();

    public static final int DEFAULT_MODE = 0;
    /**
     * 0:拍照
     * 1:视频
     * 3:实况
     */
    public int takeMode = 1;

    public final Paint paint;

    /**
     * Built lazily on the first active live-mode draw, from the width at that moment, and then
     * reused.
     */
    public RectF progressRect;
    /**
     * Fraction of the progress ring to draw; nothing is drawn while it is 0 or below.
     */
    public float progress;
    /** The record progress ring's animator (the skin starts it for a timed recording). */
    public ValueAnimator progressAnimator;
    /** The round-to-square morph while recording: 0 round .. morphRange square. */
    public float morphRange = 1.0f;
    /**
     * Current morph value, written each frame by startMorphAnim's animator.
     */
    public float morph;
    public ValueAnimator morphAnimator;
    public boolean squareMode;
    /** A recording started by a long press (it ends by its own path). */
    public boolean longPressRecording;
    /**
     * Cleared by stopLongPressRecording.
     */
    public Runnable pendingAction;
    /**
     * In video mode selects the recorder drawable; in live mode selects the picture drawable and
     * the progress ring; in live mode it also picks which mask is loaded.
     */
    public boolean active;
    /**
     * Checked before any other state in onDraw, so a paused button draws the pause look whatever
     * takeMode is.
     */
    public boolean paused = false;

    /**
     * Filter icon URLs; subFilterIndex selects the current one, and the following entry is the
     * "next" icon.
     */
    public List<String> switchList = new ArrayList<>();

    /**
     * bitmap stays null until the load finishes; loading is true from the start of loadIcon until
     * the bitmap arrives or the load fails.
     */
    public final class IconEntry {
        public Bitmap bitmap;
        public boolean loading;
    }


    /**
     * Stores the reference only; the cached switch drawables and subFilterIndex are left
     * untouched.
     */
    public void setSwitchList(List<String> switchList) {
        this.switchList = switchList;
    }

    /**
     * Returns null for an empty list; with 3 URLs and subFilterIndex 5, the index is first
     * rewritten to 0 and the first URL is returned.
     */
    public String getCurrIconUrl() {
        if (AppUtils.isEmpty(switchList)) {
            return null;
        }
        if (subFilterIndex >= switchList.size()) {
            subFilterIndex = 0;
        }
        return switchList.get(subFilterIndex);
    }

    /**
     * Wraps without changing subFilterIndex: with 3 URLs, index 2 gives entry 0, and index 0 gives
     * entry 1.
     */
    public String getNextCurrIconUrl() {
        if (AppUtils.isEmpty(switchList)) {
            return null;
        }
        int nextFilterIndex = subFilterIndex + 1;
        if (nextFilterIndex >= switchList.size()) {
            nextFilterIndex = 0;
        }
        return switchList.get(nextFilterIndex);
    }

    public TakePictureBtn(Context context) {
        this(context,null);
    }

    /**
     * The paint is a white, anti-aliased, 2dp stroke and is used only for the progress arcs in
     * onDraw.
     */
    public TakePictureBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        int circleWidth=DensityUtils.dp2px(getContext(),31.8f);
        circleRadius= DensityUtils.dp2px(context,23.3f);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dp2px(context, 2));
    }
    /**
     * Sets loading before the request goes out, so a getter called again before the result arrives
     * does not start a duplicate. With a host fragment, Glide ties the request to that fragment's
     * lifecycle; otherwise it uses the view's context. The image is requested at a 136dp square.
     * On success the bitmap is stored and, if invalidate is true, the view is redrawn from any
     * thread through postInvalidate. On failure only loading is cleared, so the next getter call
     * starts a new load. onLoadCleared keeps the bitmap already stored.
     */
    public final void loadIcon(final IconEntry iconEntry, final String iconUrl, final boolean invalidate) {
        iconEntry.loading = true;
        Fragment fragment = hostFragment;
        com.bumptech.glide.RequestBuilder<Bitmap> requestOptions = (fragment != null
                ? com.bumptech.glide.Glide.with(fragment)
                : com.bumptech.glide.Glide.with(getContext())).asBitmap().load(iconUrl);
        int iconSize = DensityUtils.dp2px(getContext(), 136);
        com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = requestOptions.override(iconSize, iconSize);
        requestBuilder.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource,
                                        @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                iconEntry.bitmap = resource;
                iconEntry.loading = false;
                Logger2.log("TakePictureBtn", "onResourceReady iconUrl = " + iconUrl, null);
                if (invalidate) {
                    postInvalidate();
                }
            }

            @Override
            public void onLoadFailed(@Nullable android.graphics.drawable.Drawable errorDrawable) {
                iconEntry.loading = false;
            }

            @Override
            public void onLoadCleared(@Nullable android.graphics.drawable.Drawable placeholder) {
            }
        });
    }

    /**
     * On the first call for a URL it creates a cache entry, starts a load with redraw and returns
     * null. While the load runs it returns null without a new request. Once the bitmap is there it
     * wraps it once and keeps that wrapper for later calls. hasNext here only means "a drawable is
     * ready".
     */
    private Drawable getComposePictureSwitchDrawable() {
        if (composePictureSwitchDrawable != null) {
            return composePictureSwitchDrawable;
        }

        boolean hasNext = false;
        String iconUrl = getCurrIconUrl();
        if (iconUrl == null) {
            return null;
        }

        IconEntry iconEntry = iconCache.get(iconUrl);
        if (iconEntry == null) {
            iconEntry = new IconEntry();
            iconCache.put(iconUrl, iconEntry);
        }

        if (iconEntry.bitmap == null && !iconEntry.loading) {
            Logger2.log("TakePictureBtn", "iconUrl = " + iconUrl, null);
            loadIcon(iconEntry, iconUrl, true);
            hasNext = false;
        } else if (iconEntry.bitmap != null) {
            Logger2.log("TakePictureBtn", "new BitmapDrawable", null);
            hasNext = true;
            composePictureSwitchDrawable = new BitmapDrawable(getResources(), iconEntry.bitmap);
        }
        return hasNext ? composePictureSwitchDrawable : null;
    }

    /**
     * Same lookup as the current icon, but the load is started without invalidate, so a finished
     * next icon only shows up on a redraw caused by something else, such as the current icon
     * arriving or switchProgress changing.
     */
    private Drawable getComposePictureSwitchNextDrawable() {
        if (composePictureSwitchNextDrawable != null) {
            return composePictureSwitchNextDrawable;
        }

        String iconUrl = getNextCurrIconUrl();
        boolean hasNext = false;

        IconEntry iconEntry = iconCache.get(iconUrl);
        if (iconEntry == null) {
            iconEntry = new IconEntry();
            iconCache.put(iconUrl, iconEntry);
        }

        if (iconEntry.bitmap == null && !iconEntry.loading) {
            loadIcon(iconEntry, iconUrl, false);
        } else if (iconEntry.bitmap != null) {
            hasNext = true;
            composePictureSwitchNextDrawable = new BitmapDrawable(getResources(), iconEntry.bitmap);
        }
        return hasNext ? composePictureSwitchNextDrawable : null;
    }

    /**
     * Loaded once, with no skin check.
     */
    private Drawable getComposeBasePictureBtnDrawable() {
        if (composeBasePictureBtnDrawable == null) {
            composeBasePictureBtnDrawable = getResources().getDrawable(R.drawable.preview_ic_cp_circle_bg);
        }
        return composeBasePictureBtnDrawable;
    }

    /**
     * Cached until setPaused or setTakeMode clears it. Paused takes priority over takeMode. In
     * mode 3 the live mask is used while inactive and the picture mask while active. Because a
     * change of active does not clear the cache, the mask chosen at the last reset stays until one
     * of those setters runs.
     */
    private Drawable getComposeMaskDrawable() {
        if (composeMaskDrawable == null) {
            if (paused) {
                if (SkinUtils.isFilmSkinEnabled()) {
                    composeMaskDrawable = getResources().getDrawable(R.drawable.preivew_ic_cp_pause_mask_film);
                } else {
                    composeMaskDrawable = getResources().getDrawable(R.drawable.preivew_ic_cp_pause_mask);
                }
            } else {
                switch (takeMode) {
                    case 0:
                        if (SkinUtils.isFilmSkinEnabled()) {
                            composeMaskDrawable = getResources().getDrawable(R.drawable.preivew_ic_cp_picture_mask_film);
                        } else {
                            composeMaskDrawable = getResources().getDrawable(R.drawable.preivew_ic_cp_picture_mask);
                        }
                        break;
                    case 1:
                        if (SkinUtils.isFilmSkinEnabled()) {
                            composeMaskDrawable = getResources().getDrawable(R.drawable.preivew_ic_cp_video_mask_film);
                        } else {
                            composeMaskDrawable = getResources().getDrawable(R.drawable.preivew_ic_cp_video_mask);
                        }
                        break;
                    default:
                        if (takeMode == 3) {
                            if (!active) {
                                if (SkinUtils.isFilmSkinEnabled()) {
                                    composeMaskDrawable = getResources().getDrawable(R.drawable.preivew_ic_cp_live_mask_film);
                                } else {
                                    composeMaskDrawable = getResources().getDrawable(R.drawable.preivew_ic_cp_live_mask);
                                }
                            } else {
                                if (SkinUtils.isFilmSkinEnabled()) {
                                    composeMaskDrawable = getResources().getDrawable(R.drawable.preivew_ic_cp_picture_mask_film);
                                } else {
                                    composeMaskDrawable = getResources().getDrawable(R.drawable.preivew_ic_cp_picture_mask);
                                }
                            }
                        }
                        break;
                }
            }
        }
        return composeMaskDrawable;
    }

    /**
     * Centres a square of the given size on the horizontal midpoint and uses the same offset
     * vertically, so the view is assumed to be square. Width 100 and size 60 give bounds
     * 20,20,80,80.
     */
    public final void drawCentered(Drawable drawable, Canvas canvas, int size) {
        if (drawable == null) {
            return;
        }
        int width = (getWidth() - size) / 2;
        drawable.setBounds(width, width, width + size, size + width);
        drawable.draw(canvas);
    }

    /**
     * Draws in layers: the full-view background, the base circle, the current icon fading out, the
     * next icon fading in, and the mask last so it sits above the icons. Without the film skin the
     * circle is 0.647 of the width: width 200 with sizeScale 1 gives 129.4 and a drawn size of
     * 129.
     */
    public final void drawComposeMode(Canvas canvas) {
        Drawable pictureBgDrawable = getPictureBgDrawable();
        pictureBgDrawable.setBounds(0, 0, getWidth(), getHeight());
        pictureBgDrawable.draw(canvas);

        Drawable basePictureBtnDrawable = getComposeBasePictureBtnDrawable();

        // 处理拍照按钮大小
        float defaultSize = SkinUtils.isFilmSkinEnabled() ? 1.0f : 0.647f;

        // 处理对齐
        float pictureBtnWidth = getWidth() * defaultSize;
        int size = (int) (pictureBtnWidth * sizeScale);

        drawCentered(basePictureBtnDrawable, canvas, size);

//处理滤镜图标大小
        int filterSize = (int) ((pictureBtnWidth - DensityUtils.dp2px(getContext(), 1.34f)) * sizeScale);
        //滤镜图标
        Drawable pictureSwitchDrawable = getComposePictureSwitchDrawable();
        //已选择滤镜图标
        if (pictureSwitchDrawable != null) {
            // Cross-fade: with switchProgress 0.25 the current icon gets alpha 191 (0.75 × 255
            // truncated) and the next icon alpha 63.
            float current = 1 - switchProgress;
            int filterCenterLeft = (getWidth() - filterSize) / 2;
            int filterCenterRight = filterCenterLeft + filterSize;
            pictureSwitchDrawable.setAlpha((int) (current * 255));
            pictureSwitchDrawable.setBounds(filterCenterLeft, filterCenterLeft, filterCenterRight, filterCenterRight);
            pictureSwitchDrawable.draw(canvas);
        }

        //未选择滤镜图标
        Drawable nextPictureSwitchDrawable = getComposePictureSwitchNextDrawable();
        Logger2.log("TakePictureBtn", "nextFilter = " + nextPictureSwitchDrawable, null);
        // The next icon is skipped only when switchProgress is exactly zero, so at rest only the
        // current icon is drawn.
        if (nextPictureSwitchDrawable != null && Float.compare(0, switchProgress) != 0) {
            float next = switchProgress;
            int filterCenterLeft = (getWidth() - filterSize) / 2;
            int filterCenterRight = filterCenterLeft + filterSize;
            nextPictureSwitchDrawable.setAlpha((int) (next * 255));
            nextPictureSwitchDrawable.setBounds(filterCenterLeft, filterCenterLeft, filterCenterRight, filterCenterRight);
            nextPictureSwitchDrawable.draw(canvas);
        }

        // The mask is sized like the base circle, not like the icon, so it covers the icon's edge.
        Drawable composeMaskDrawable = getComposeMaskDrawable();
        drawCentered(composeMaskDrawable, canvas, size);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the entries means icons are fetched again after reattach; the two cached
        // BitmapDrawable fields are not cleared here.
        iconCache.clear();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasImageSet) {
            return;
        }

        if (paused) {
            if (composeMode) {
                drawComposeMode(canvas);
            } else {
                if (SkinUtils.isFilmSkinEnabled()) {
                    Drawable drawable = getPictureBgDrawable();
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                    drawable.draw(canvas);

                    Drawable pauseBtnDrawable = getPauseBtnDrawable();
                    pauseBtnDrawable.setBounds(0, 0, getWidth(), getHeight());
                    pauseBtnDrawable.setAlpha(buttonAlpha);

                    int size = (int) (getWidth() * sizeScale);

                    drawCentered(pauseBtnDrawable, canvas, size);
                } else {
                    Drawable pauseDrawable = getPauseDrawable();
                    pauseDrawable.setBounds(0, 0, getWidth(), getWidth());
                    pauseDrawable.draw(canvas);
                }
            }
            // Runs on every paused draw, so the paused button stays tappable even if it was
            // disabled or made unclickable elsewhere.
            this.setClickable(true);
            this.setEnabled(true);
            return;
        }

        if (composeMode) {
            if (takeMode == 0) {
                drawComposeMode(canvas);
            } else if (takeMode == 3) {
                if (active) {
                    drawComposeMode(canvas);
                    // The rectangle is centred on width/2 on both axes, which assumes a square
                    // view; the radius is 20dp with the film skin and 27dp otherwise.
                    if (progressRect == null) {
                        int radius;
                        if (SkinUtils.isFilmSkinEnabled()) {
                            radius = DensityUtils.dip2px(getContext(), 20);
                        } else {
                            radius = DensityUtils.dp2px(getContext(), 27);
                        }
                        int center = getWidth() / 2;
                        progressRect = new RectF(center - radius, center - radius, center + radius, center + radius);
                    }
                    if (progress > 0) {
                        // Android arc angles start at 3 o'clock and run clockwise, so this arc
                        // starts 30° above that point; progress 0.5 sweeps 120° and progress 1
                        // sweeps 240°.
                        canvas.drawArc(progressRect, -30, 240 * progress, false, paint);
                    }
                } else {
                    drawComposeMode(canvas);
                }
            } else {
                // In compose video mode while active, the recorder drawable replaces the compose
                // layers, inset 6dp on each side of a width-sized square.
                if (active) {
                    Drawable drawable = getRecordDrawable();
                    int inset = DensityUtils.dp2px(getContext(), 6);
                    drawable.setBounds(inset, inset, getWidth() - inset, getWidth() - inset);
                    drawable.draw(canvas);
                } else {
                    drawComposeMode(canvas);
                }
                // Forces full view opacity on each draw of this branch, overriding any alpha set
                // on the view.
                setAlpha(1f);
            }
        } else {
            if (takeMode == 0) {
                Drawable pictureDrawable = getPictureBgDrawable();
                pictureDrawable.setBounds(0, 0, getWidth(), getHeight());
                pictureDrawable.draw(canvas);

                Drawable pictureBtnDrawable = getPictureBtnDrawable();

                if (SkinUtils.isFilmSkinEnabled()) {
                    pictureBtnDrawable.setBounds(0, 0, getWidth(), getHeight());
                }
                pictureBtnDrawable.setAlpha(buttonAlpha);

                // Width 200 with the pressed non-film scale 0.96 gives size 192, so drawCentered
                // offsets it by 4 on each side.
                int size = (int) (getWidth() * sizeScale);

                drawCentered(pictureBtnDrawable, canvas, size);
            } else if (takeMode == 3) {
                if (active) {
                    if (SkinUtils.isFilmSkinEnabled()) {
                        Drawable drawable = getPictureBgDrawable();
                        drawable.setBounds(0, 0, getWidth(), getHeight());
                        drawable.draw(canvas);

                        Drawable pictureBtnDrawable = getPictureBtnDrawable();
                        pictureBtnDrawable.setBounds(0, 0, getWidth(), getHeight());
                        pictureBtnDrawable.setAlpha(buttonAlpha);

                        int size = (int) (getWidth() * sizeScale);

                        drawCentered(pictureBtnDrawable, canvas, size);
                    } else {
                        Drawable pictureDrawable = getPictureDrawable();
                        pictureDrawable.setBounds(0, 0, getWidth(), getWidth());
                        pictureDrawable.draw(canvas);
                    }

                    // Same lazily built rectangle as the compose path; whichever path runs first
                    // fixes its size.
                    if (progressRect == null) {
                        int radius;
                        if (SkinUtils.isFilmSkinEnabled()) {
                            radius = DensityUtils.dip2px(getContext(), 20);
                        } else {
                            radius = DensityUtils.dp2px(getContext(), 27);
                        }
                        int center = getWidth() / 2;
                        progressRect = new RectF(center - radius, center - radius, center + radius, center + radius);
                    }
                    if (progress > 0) {
                        // Starts at 12 o'clock (-90°) and closes the full circle at progress 1;
                        // progress 0.25 ends at 3 o'clock.
                        canvas.drawArc(progressRect, -90, 360 * progress, false, paint);
                    }
                } else {
                    if (SkinUtils.isFilmSkinEnabled()) {
                        Drawable drawable = getPictureBgDrawable();
                        drawable.setBounds(0, 0, getWidth(), getHeight());
                        drawable.draw(canvas);

                        Drawable liveDrawable = getLiveBtnDrawable();
                        liveDrawable.setBounds(0, 0, getWidth(), getHeight());
                        liveDrawable.setAlpha(buttonAlpha);

                        int size = (int) (getWidth() * sizeScale);

                        drawCentered(liveDrawable, canvas, size);
                    } else {
                        Drawable liveDrawable = getLiveNormalDrawable();
                        liveDrawable.setBounds(0, 0, getWidth(), getWidth());
                        liveDrawable.draw(canvas);
                    }
                }
            } else {
                // Every takeMode other than 0 and 3 lands here and is drawn as video.
                if (active) {
                    if (SkinUtils.isFilmSkinEnabled()) {
                        Drawable drawable = getPictureBgDrawable();
                        drawable.setBounds(0, 0, getWidth(), getHeight());
                        drawable.draw(canvas);

                        Drawable recordBtnDrawable = getRecordBtnDrawable();
                        recordBtnDrawable.setBounds(0, 0, getWidth(), getHeight());
                        recordBtnDrawable.setAlpha(buttonAlpha);

                        int size = (int) (getWidth() * sizeScale);

                        drawCentered(recordBtnDrawable, canvas, size);
                    } else {
                        Drawable recordDrawable = getRecordDrawable();
                        recordDrawable.setBounds(0, 0, getWidth(), getWidth());
                        recordDrawable.draw(canvas);
                    }
                } else {
                    if (SkinUtils.isFilmSkinEnabled()) {
                        Drawable drawable = getPictureBgDrawable();
                        drawable.setBounds(0, 0, getWidth(), getHeight());
                        drawable.draw(canvas);

                        Drawable videoBtnDrawable = getVideoBtnDrawable();
                        videoBtnDrawable.setBounds(0, 0, getWidth(), getHeight());
                        videoBtnDrawable.setAlpha(buttonAlpha);

                        int size = (int) (getWidth() * sizeScale);

                        drawCentered(videoBtnDrawable, canvas, size);
                    } else {
                        Drawable videoNormalDrawable = getVideoNormalDrawable();
                        videoNormalDrawable.setBounds(0, 0, getWidth(), getWidth());
                        videoNormalDrawable.draw(canvas);
                    }
                }
                setAlpha(1f);
            }
        }
    }

    /**
     * Cancels a running morph first, so two animators never write morph at once; each of the 200ms
     * frames redraws the view.
     */
    public final void startMorphAnim(float from, float to) {
        if (morphAnimator != null) {
            morphAnimator.cancel();
        }
        morphAnimator = ValueAnimator.ofFloat(from, to);
        morphAnimator.setDuration(200L);
        morphAnimator.addUpdateListener(animation -> {
            morph = (float) animation.getAnimatedValue();
            invalidate();
        });
        morphAnimator.start();
    }

    /** Ends a long-press recording: the ring stops and the button morphs back to round. */
    public final void stopLongPressRecording() {
        // Clearing these before the animation starts means any code checking them sees the
        // recording as ended at once.
        longPressRecording = false;
        squareMode = false;
        pendingAction = null;
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Resetting progress to 0 hides the ring on the next draw, because arcs are drawn only
        // above 0.
        progress = 0f;
        // Starts from the current morph value, so stopping mid-morph shrinks back smoothly instead
        // of jumping.
        startMorphAnim(morph, 0f);
    }

    /**
     * Only the index changes; the current and next switch drawables already cached keep being
     * drawn.
     */
    public void setSubFilterIndex(int subFilterIndex) {
        this.subFilterIndex = subFilterIndex;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (takeMode) {
            case 0:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sizeScale = SkinUtils.isFilmSkinEnabled() ? 0.59f : 0.96f;
                        buttonAlpha = 0xcc;
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        TouchFeedbackHelper.performFeedback(this);
                    case MotionEvent.ACTION_CANCEL:
                        sizeScale = SkinUtils.isFilmSkinEnabled() ? 0.63f : 1;
                        buttonAlpha = 0xff;
                        invalidate();
                        break;
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each lazy getter checks the skin only on its first call; a later skin change keeps the
     * drawable already loaded.
     */
    private Drawable getPictureDrawable() {
        if (pictureDrawable == null) {
            if (SkinUtils.isFilmSkinEnabled()) {
                pictureDrawable = getResources().getDrawable(R.drawable.preview_bg_take_pic_film);
            } else {
                pictureDrawable = getResources().getDrawable(R.drawable.preview_bg_take_pic);
            }
        }
        return pictureDrawable;
    }

    private Drawable getPictureBtnDrawable() {
        if (pictureBtnDrawable == null) {
            if (SkinUtils.isFilmSkinEnabled()) {
                pictureBtnDrawable = getResources().getDrawable(R.drawable.preview_btn_take_pic_film);
            } else {
                pictureBtnDrawable = getResources().getDrawable(R.drawable.preview_btn_take_pic);
            }
        }
        return pictureBtnDrawable;
    }

    private Drawable getRecordDrawable() {
        if (recordDrawable == null) {
            if (SkinUtils.isFilmSkinEnabled()) {
                recordDrawable = getResources().getDrawable(R.drawable.preview_ic_video_recorder_film);
            } else {
                recordDrawable = getResources().getDrawable(R.drawable.preview_ic_video_recorder);
            }
        }
        return recordDrawable;
    }

    private Drawable getRecordBtnDrawable() {
        if (recordBtnDrawable == null) {
            recordBtnDrawable = getResources().getDrawable(R.drawable.preview_btn_video_recorder);
        }
        return recordBtnDrawable;
    }

    private Drawable getVideoNormalDrawable() {
        if (videoNormalDrawable == null) {
            if (SkinUtils.isFilmSkinEnabled()) {
                videoNormalDrawable = getResources().getDrawable(R.drawable.preview_ic_video_normal_film);
            } else {
                videoNormalDrawable = getResources().getDrawable(R.drawable.preview_ic_video_normal);
            }
        }
        return videoNormalDrawable;
    }

    private Drawable getVideoBtnDrawable() {
        if (videoBtnDrawable == null) {
            videoBtnDrawable = getResources().getDrawable(R.drawable.preview_btn_take_video);
        }
        return videoBtnDrawable;
    }

    private Drawable getLiveNormalDrawable() {
        if (liveNormalDrawable == null) {
            if (SkinUtils.isFilmSkinEnabled()) {
                liveNormalDrawable = getResources().getDrawable(R.drawable.preview_ic_live_normal_film);
            } else {
                liveNormalDrawable = getResources().getDrawable(R.drawable.preview_ic_live_normal);
            }
        }
        return liveNormalDrawable;
    }

    private Drawable getLiveBtnDrawable() {
        if (liveBtnDrawable == null) {
            liveBtnDrawable = getResources().getDrawable(R.drawable.preview_btn_take_live);
        }
        return liveBtnDrawable;
    }

    /**
     * composeMode picks between the compose background and the plain one only on the first call;
     * setComposeMode does not reset this field.
     */
    private Drawable getPictureBgDrawable() {
        if (pictureBgDrawable == null) {
            if (SkinUtils.isFilmSkinEnabled()) {
                int id;
                id = composeMode ? R.drawable.preview_ic_cp_bg_film : R.drawable.preview_bg_take_pic_new_film;
                pictureBgDrawable = getResources().getDrawable(id);
            } else {
                int id;
                id = composeMode ? R.drawable.preview_ic_cp_bg : R.drawable.preview_bg_take_pic_new;
                pictureBgDrawable = getResources().getDrawable(id);
            }
        }
        return pictureBgDrawable;
    }

    private Drawable getPauseDrawable() {
        if (pauseDrawable == null) {
            if (SkinUtils.isFilmSkinEnabled()) {
                pauseDrawable = getResources().getDrawable(R.drawable.preview_ic_take_pause_film);
            } else {
                pauseDrawable = getResources().getDrawable(R.drawable.preview_ic_take_pause);
            }
        }
        return pauseDrawable;
    }

    private Drawable getPauseBtnDrawable() {
        if (pauseBtnDrawable == null) {
            pauseBtnDrawable = getResources().getDrawable(R.drawable.preview_btn_take_pause);
        }
        return pauseBtnDrawable;
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            hasImageSet = true;
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            hasImageSet = true;
        }
    }

    /**
     * Does not redraw or reset the cached background, so a call after the first draw changes the
     * drawing paths but not the background resource.
     */
    public void setComposeMode(boolean composeMode) {
        this.composeMode = composeMode;
    }

    /**
     * Clears the cached mask so the next compose draw picks the pause mask, or the mode mask when
     * unpausing.
     */
    public void setPaused(boolean paused) {
        composeMaskDrawable = null;
        this.paused = paused;
        if (paused) {
            this.setClickable(true);
            this.setEnabled(true);
        }
        invalidate();
    }

    /**
     * Used by loadIcon to bind Glide requests to this fragment.
     */
    public void setHostFragment(Fragment fragment) {
        hostFragment = fragment;
    }

    public Fragment getHostFragment() {
        return hostFragment;
    }

    /**
     * Clears the cached mask because the mask depends on takeMode.
     */
    public void setTakeMode(int takeMode) {
        this.takeMode = takeMode;
        composeMaskDrawable = null;
        invalidate();
    }

    /**
     * Runs 250ms from fQ to sQ and hands each frame to ButtonScaleListener; the animator is local,
     * so nothing in this class keeps or cancels it.
     */
    public final void animateScale(float fQ, float sQ) {
        ValueAnimator animator = ValueAnimator.ofFloat(fQ, sQ);
        animator.setDuration(250);
        animator.addUpdateListener(new ButtonScaleListener(this, 1));
        animator.start();
    }

    /**
     * 还原按钮状态
     */
    public final void restorePendingMode() {
        // Does nothing unless restorePending was set; the flag is cleared even when no mode is
        // pending.
        if (!restorePending) {
            return;
        }
        restorePending = false;
        // -1 means no pending mode. Otherwise scale and alpha go back to the resting values used
        // on touch release, and setTakeMode resets the mask and redraws.
        if (pendingTakeMode != -1) {
            sizeScale = 1;
            if (SkinUtils.isFilmSkinEnabled()) {
                sizeScale = 0.63f;
            }
            buttonAlpha = 0xff;
            setTakeMode(pendingTakeMode);
            pendingTakeMode = -1;
        }
    }
}
