/*
 * Draggable scroll thumb for a RecyclerView. bindRecyclerView stores the list and hooks a posted
 * task, a scroll listener and an adapter observer to it; updateCanShow hides the thumb when the
 * content is too short. While dragging, the thumb's translationY is clamped to a track of length
 * getTotalOffset and each step of movement becomes a proportional scrollBy on the list. The thumb
 * swaps to a larger icon and scales up on drag, scales back on release, and a hide task is posted
 * 3 s after each release.
 */
package com.renvizo.preview.widget;

import util.Logger2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.preview.R;

/**
 * 滚动指示器，支持拖动
 */
public class ScrollIndicatorView extends FrameLayout {

    public static final int NO_OFFSET;
    private static final int HIDE_DELAY = 3_000; // 3s
    /**
     * Holds the pending hide task; cleared on each touch down, before each new post and on detach,
     * so at most one is pending.
     */
    public final Handler hideHandler = new Handler();
    public final Handler delayHandler = new Handler();
    public ValueAnimator scaleAnimator;

    public RecyclerView recyclerView;
    /**
     * Top offset from bindRecyclerView; it shortens the track in getTotalOffset and is added in
     * getBottomOffset.
     */
    public int indicatorOffset;

    public int defaultOffset;

    public int screenHeight;

    public float touchStartY;

    public float startTranslationY;

    public float lastTranslationY;

    public boolean dragging;

    public boolean enlarged;
    public boolean autoHideEnabled = true;
    public boolean canShow;
    public ImageView normalIcon;
    public ImageView biggerIcon;

    static {
        NO_OFFSET = 0;
    }

    public ScrollIndicatorView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ScrollIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public static float totalOffsetOf(ScrollIndicatorView view) {
        return view.getTotalOffset();
    }

    /**
     * The adapter observer is registered only if the RecyclerView already has an adapter when this
     * runs, so set the adapter first.
     */
    public final void bindRecyclerView(int topOffset, RecyclerView recyclerView) {
        this.indicatorOffset = topOffset;
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setUsingSpansToEstimateScrollbarDimensions(true);
        }
        // post queues the task on the UI thread instead of running it inside this call.
        this.recyclerView.post(new ActivityClickListener(this));
        recyclerView.addOnScrollListener(new OnLoadSuccessConsumer(this));
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new OnLoadErrorConsumer(this));
        }
    }

    public final void updateCanShow() {
        if (recyclerView != null) {
            int range = this.recyclerView.computeVerticalScrollRange();
            int extent = this.recyclerView.computeVerticalScrollExtent();
            // Shown only when the content is at least twice the visible height: with an extent of
            // 1000, a range of 1800 hides the thumb and 2000 allows it. This method only hides; it
            // never makes the view visible.
            canShow = range >= extent * 2;
            Logger2.debug("ScrollIndicatorView", "range = " + range + ", extent= " + extent + ", mCanShow = " + canShow + ",getItemCount =" + recyclerView.getAdapter().getItemCount(), null);
            if (!canShow) {
                setVisibility(GONE);
            }
        }
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preview_layout_scroll_indicator, this, true);
        normalIcon = findViewById(R.id.ivNormal);
        biggerIcon = findViewById(R.id.ivBigger);
        // Read once at inflation; later screen size changes are not picked up.
        screenHeight = ScreenUtils2.getScreenHeight();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Stops ancestors such as the RecyclerView from taking over the gesture once the
            // finger lands on the thumb.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        super.dispatchTouchEvent(ev);
        // Returning true for every event keeps the rest of the gesture coming to this view
        // whatever the children report.
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;

                if (enlarged) {
                    enlarged = false;
                    // Ending a running grow first snaps the scale to 1.5 so the shrink starts from
                    // its expected value.
                    if (scaleAnimator != null && scaleAnimator.isRunning()) {
                        scaleAnimator.end();
                    }

                    scaleAnimator = ValueAnimator.ofFloat(1.5f, 1.0f);
                    scaleAnimator.addUpdateListener(animation -> {
                        float scaleFactor = (float) animation.getAnimatedValue();
                        setScaleX(scaleFactor);
                        setScaleY(scaleFactor);
                    });
                    scaleAnimator.addListener(new ShrinkAnimatorListener(this));
                    scaleAnimator.setDuration(220);
                    scaleAnimator.start();
                }
                hideHandler.removeCallbacksAndMessages(null);
                // Hides after 3 s without a new touch; a fresh down removes this before it runs.
                hideHandler.postDelayed(new AutoDismissTask(this), HIDE_DELAY);
                break;
            case MotionEvent.ACTION_DOWN:
                hideHandler.removeCallbacksAndMessages(null);
                dragging = true;
                // Screen coordinates are used because the view moves with the finger, so
                // coordinates relative to it would shift during the drag.
                touchStartY = event.getRawY();
                // lastTranslationY starts equal to the start position so the first move scrolls
                // only by its own change.
                startTranslationY = lastTranslationY = getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                float offsetY = event.getRawY() - touchStartY;
                // The thumb grows once per gesture after the finger has moved 4 dp; enlarged stays
                // true until up or cancel.
                if (!enlarged && Math.abs(offsetY) >= DensityUtils.dp2px(getContext(), 4f)) {
                    if (scaleAnimator != null && scaleAnimator.isRunning()) {
                        scaleAnimator.end();
                    }
                    biggerIcon.setVisibility(VISIBLE);
                    setPivotX(DensityUtils.dp2px(getContext(), 29f));
                    normalIcon.setVisibility(INVISIBLE);
                    scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.5f);
                    scaleAnimator.addUpdateListener(animation -> {
                        float scaleFactor = (float) animation.getAnimatedValue();
                        setScaleX(scaleFactor);
                        setScaleY(scaleFactor);
                    });
                    scaleAnimator.setDuration(360);
                    scaleAnimator.start();
                    enlarged = true;
                }

                int verticalExtent = 0;
                int paddingBottom = 0;
                if (recyclerView != null) {
                    verticalExtent = recyclerView.computeVerticalScrollOffset();
                    paddingBottom = recyclerView.getPaddingBottom();
                }
                float totalOffset = getTotalOffset();
                // Clamped to the track: with totalOffset 1500 and a start of 1400, a finger move
                // of +300 gives 1700, which is cut to 1500.
                float newTranslationY = startTranslationY + offsetY;
                // 限制拖动范围在 0 到 totalOffset 之间
                if (newTranslationY < 0) {
                    newTranslationY = 0;
                } else if (newTranslationY > totalOffset) {
                    newTranslationY = totalOffset;
                }
                setTranslationY(newTranslationY);
                // A positive track length is needed because it is the divisor below.
                if (recyclerView != null && getTotalOffset() > 0) {
                    int maxHeight = recyclerView.computeVerticalScrollExtent();
                    int recyclerHeight = recyclerView.computeVerticalScrollRange();
                    int scrollHeight = recyclerHeight - maxHeight;
                    if (scrollHeight > 0) {
                        float delta = newTranslationY - lastTranslationY;
                        // The thumb's step as a share of the track, times the scrollable height: a
                        // track of 1500, scrollable height 6000 and a 30 px step give 0.02 × 6000
                        // = 120 px. The int cast drops fractions, so a 0.2 px step scrolls
                        // nothing.
                        float scrollRatio = delta / totalOffset;
                        recyclerView.scrollBy(0, (int) (scrollRatio * scrollHeight));
                        // Each move that leaves the thumb at an end of the track adds a further
                        // fixed scroll toward that end.
                        if (Float.compare(newTranslationY, totalOffset) == 0) {
                            recyclerView.scrollBy(0, 90);
                        } else if (Float.compare(newTranslationY, 0) == 0) {
                            recyclerView.scrollBy(0, -80);
                        }
                    }
                }
                // Remembered so the next move scrolls only by the difference from this position.
                lastTranslationY = newTranslationY;
                break;
        }
        return super.onTouchEvent(event);
    }

    public int getBottomOffset() {
        Resources resources = getResources();
        float heightMore = resources.getDimension(R.dimen.preview_indicator_height_more) - resources.getDimension(R.dimen.preview_scroll_indicator_height);
        // Difference of two dimension resources minus 8 dp, truncated to int, plus the bound top
        // offset.
        return (int) (heightMore - DensityUtils.dp2px(getContext(), 8f)) + indicatorOffset;
    }


    /**
     * Track length: the larger of the screen height less both offsets and the visible list height,
     * minus this view's height, plus 10 dp. With screen 2400, offsets 0 and 200, extent 2000 and
     * height 100, that is 2200 − 100 = 2100 plus 10 dp. Before a list is bound it is the screen
     * height minus this view's height.
     */
    private float getTotalOffset() {
        if (recyclerView != null) {
            int recyclerHeight = recyclerView.computeVerticalScrollExtent();
            int maxHeight = Math.max(screenHeight - defaultOffset - indicatorOffset, recyclerHeight);
            float realHeight = maxHeight - getHeight();
            return realHeight + DensityUtils.dp2px(getContext(), 10f);
        }
        return screenHeight - getHeight();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.debug("ScrollIndicatorView", "onDetachedFromWindow", null);
        // Drops any queued tasks so they do not run after the view leaves the window.
        hideHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
