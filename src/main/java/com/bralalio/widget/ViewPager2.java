/*
 * The app's ViewPager2 fork: a horizontal pager over a RecyclerView whose pages fill the pager.
 * Unlike androidx's it hands out its RecyclerView, and swiping can be turned off so that pages
 * change only through setCurrentItem.
 */
package com.bralalio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pages are laid out by a horizontal LinearLayoutManager and settled on one page by the
 * PagerSnapHelper. The currentItem field follows the page in two ways: setCurrentItem sets it at
 * once, and the scroll listener sets it again from the snapped page when scrolling stops.
 */
public final class ViewPager2 extends FrameLayout {
    private final PagerRecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Set before a programmatic scroll finishes, overwritten from the snap view once the list goes
     * idle, and reset to 0 by setAdapter.
     */
    private int currentItem;
    /**
     * Read by PagerRecyclerView on every touch event, so a change takes effect from the next event
     * on; it starts enabled.
     */
    private boolean userInputEnabled = true;

    public ViewPager2(@NonNull Context context) {
        this(context, null);
    }

    public ViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPager2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new PagerRecyclerView(context);
        recyclerView.setId(View.generateViewId());
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Turns off the edge glow when the first or last page is dragged past.
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Checked as each page is attached: a page whose width or height is anything but
                // match_parent (for example wrap_content) throws, so the adapter's item layouts
                // must fill both dimensions.
                if (params.width != ViewGroup.LayoutParams.MATCH_PARENT
                        || params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    throw new IllegalStateException("Pages must fill the whole ViewPager2 (use match_parent)");
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Only the idle state is handled, so positions passed during a drag or fling never
                // reach currentItem. When findSnapView finds no view, for example with an empty
                // list, the previous value is kept.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    if (snapView != null) {
                        currentItem = layoutManager.getPosition(snapView);
                    }
                }
            }
        });
        snapHelper.attachToRecyclerView(recyclerView);
        // The RecyclerView fills the whole FrameLayout, which is what lets match_parent pages fill
        // the pager.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // Resets the recorded page without issuing any scroll.
        currentItem = 0;
    }

    @Nullable
    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    @NonNull
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // Defaults to a smooth scroll.
        setCurrentItem(item, true);
    }

    /**
     * Moves to item, clamped to the adapter's range; nothing happens without an adapter or items.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        // Clamps the item to the range 0 to count-1. With 5 items, 9 becomes min(4, 9) = 4, and -3
        // becomes max(0, -3) = 0.
        item = Math.max(0, Math.min(adapter.getItemCount() - 1, item));
        // Recorded before the scroll runs, so getCurrentItem returns the target at once, even
        // while a smooth scroll is still moving.
        currentItem = item;
        if (smoothScroll) {
            recyclerView.smoothScrollToPosition(item);
        } else {
            recyclerView.scrollToPosition(item);
        }
    }

    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
    }

    public boolean isUserInputEnabled() {
        return userInputEnabled;
    }

    /**
     * An inner class rather than a static one, so its touch handling can read the pager's
     * userInputEnabled flag.
     */
    private final class PagerRecyclerView extends RecyclerView {
        PagerRecyclerView(@NonNull Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            // When input is off, the && short-circuits and super is never called, so the list
            // never intercepts touches meant for its children.
            return userInputEnabled && super.onInterceptTouchEvent(e);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Returning false without calling super leaves the gesture unconsumed and stops any
            // drag scrolling. Pages then change only through setCurrentItem.
            return userInputEnabled && super.onTouchEvent(e);
        }
    }
}
