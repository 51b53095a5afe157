/*
 * Keeps a ViewPagerLayoutManager's nearest item centred: a fling moves one item on in the fling's
 * direction, and when scrolling stops the list settles on the item closest to the centre.
 */
package com.taltetia;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CenterSnapHelper extends RecyclerView.OnFlingListener {
    private RecyclerView recyclerView;
    /**
     * Set by any movement and cleared on the next idle, so a list that goes idle without moving is
     * not snapped.
     */
    private boolean scrolled;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                // Cleared first, so the snap's own scroll sets it again; at that scroll's idle the
                // offset to centre is 0 and no further scroll starts.
                scrolled = false;
                snapToCenter();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                scrolled = true;
            }
        }
    };

    /**
     * Re-attaching the same list does nothing; a new list or null first takes the listeners off
     * the old one.
     */
    public void attachToRecyclerView(RecyclerView view) {
        if (recyclerView == view) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.setOnFlingListener(null);
        }
        recyclerView = view;
        if (view != null) {
            view.setOnFlingListener(this);
            view.addOnScrollListener(scrollListener);
            // Centres the list at once, so it does not wait for the first scroll to settle.
            snapToCenter();
        }
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof ViewPagerLayoutManager)) {
            return false;
        }
        // Only horizontal speed counts; a slower fling returns false and the usual scrolling goes
        // on until the idle snap.
        if (Math.abs(velocityX) < recyclerView.getMinFlingVelocity()) {
            return false;
        }
        ViewPagerLayoutManager layoutManager = (ViewPagerLayoutManager) recyclerView.getLayoutManager();
        // Example: the centre item is 3, and a fling with positive velocity targets 4.
        int target = layoutManager.d() + (velocityX > 0 ? 1 : -1);
        if (!layoutManager.q) {
            // Without looping the target stays in range: at item 9 of 10, target 10 becomes 9 and
            // the scroll is 0.
            target = Math.max(0, Math.min(layoutManager.getItemCount() - 1, target));
        }
        recyclerView.smoothScrollBy(layoutManager.getOffsetToPosition(target), 0);
        return true;
    }

    private void snapToCenter() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof ViewPagerLayoutManager)) {
            return;
        }
        int delta = ((ViewPagerLayoutManager) recyclerView.getLayoutManager()).getOffsetToCenter();
        // Skipping a zero delta avoids starting a scroll that would do nothing.
        if (delta != 0) {
            recyclerView.smoothScrollBy(delta, 0);
        }
    }
}
