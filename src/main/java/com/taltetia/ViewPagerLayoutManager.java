/*
 * Base of the carousel layout managers: items sit one interval apart on a scroll offset that the
 * subclass measures in its own units (degrees for the circle layout). Horizontal scrolling moves
 * the offset by the scrolled pixels divided by f(); each laid-out item is placed at
 * (a(diff), b(diff)) from the centre slot and styled by p(view, diff), where diff is its distance
 * from the centre in offset units. Items whose diff falls outside m()..l() are not laid out.
 */
package com.taltetia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ViewPagerLayoutManager extends RecyclerView.LayoutManager {
    /** Decorated width of an item, measured from the first child at layout. */
    public int d;
    /** Loops the items endlessly when true. */
    public boolean q;
    /** Draws the centre item above its neighbours (by r(view, diff)) when true. */
    public boolean r = false;
    /** Most items laid out at once, -1 for as many as fit between m() and l(). */
    public int u = -1;
    /** Distance kept below the items, Integer.MAX_VALUE when unset. */
    public int v = Integer.MAX_VALUE;

    private int itemHeight;
    private float offset;
    private float interval;
    private int pendingPosition = RecyclerView.NO_POSITION;

    public ViewPagerLayoutManager(Context context) {
        setItemPrefetchEnabled(false);
    }

    /** x offset of an item from the centre slot. */
    protected abstract int a(float itemPosition);

    /** y offset of an item from the centre slot. */
    protected abstract int b(float itemPosition);

    /** Scrolled pixels per unit of offset. */
    protected abstract float f();

    /** Largest diff still laid out. */
    protected abstract float l();

    /** Smallest diff still laid out. */
    protected abstract float m();

    /** Offset units between two neighbouring items. */
    protected abstract float o();

    /** Styles an item (scale, rotation, alpha) for its diff. */
    protected abstract void p(View child, float itemPositionToCenterDiff);

    /** Runs before each layout, after the item size is known. */
    protected abstract void q();

    /** Drawing order weight of an item; larger is drawn on top. */
    protected abstract float r(View child, float itemPositionToCenterDiff);

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        measureChildWithMargins(first, 0, 0);
        d = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        recycler.recycleView(first);
        interval = o();
        q();
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * interval;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        offset = clampOffset(offset);
        layoutItems(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0 || interval == 0) {
            return 0;
        }
        float ratio = f();
        float realDx = dx / ratio;
        float target = clampOffset(offset + realDx);
        boolean clamped = target != offset + realDx;
        realDx = target - offset;
        offset = target;
        layoutItems(recycler);
        return clamped ? Math.round(realDx * ratio) : dx;
    }

    @Override
    public void scrollToPosition(int position) {
        if (q || (position >= 0 && position < getItemCount())) {
            pendingPosition = position;
            if (interval != 0) {
                offset = position * interval;
            }
            requestLayout();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.smoothScrollBy(getOffsetToPosition(position), 0);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        offset = 0;
    }

    /** Adapter position of the item nearest the centre. */
    public int d() {
        int count = getItemCount();
        if (count == 0 || interval == 0) {
            return 0;
        }
        int position = Math.round(offset / interval);
        if (q) {
            return ((position % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, position));
    }

    /** Pixels to scroll so that position sits in the centre. */
    public int getOffsetToPosition(int position) {
        if (interval == 0) {
            return 0;
        }
        float target = position * interval;
        if (q && getItemCount() > 0) {
            // Go the short way round to the nearest copy of the position.
            float span = getItemCount() * interval;
            float diff = (target - offset) % span;
            if (diff > span / 2) {
                diff -= span;
            } else if (diff < -span / 2) {
                diff += span;
            }
            return Math.round(diff * f());
        }
        return Math.round((target - offset) * f());
    }

    /** Pixels to scroll so that the nearest item sits exactly in the centre. */
    public int getOffsetToCenter() {
        if (interval == 0) {
            return 0;
        }
        return Math.round((Math.round(offset / interval) * interval - offset) * f());
    }

    private float clampOffset(float value) {
        if (q) {
            return value;
        }
        float max = Math.max(0, (getItemCount() - 1) * interval);
        return Math.max(0, Math.min(max, value));
    }

    private void layoutItems(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        if (count == 0 || interval == 0) {
            return;
        }
        int center = Math.round(offset / interval);
        int reach = (int) Math.ceil(Math.max(Math.abs(l()), Math.abs(m())) / Math.abs(interval)) + 1;
        List<float[]> slots = new ArrayList<>();
        for (int i = center - reach; i <= center + reach; i++) {
            if (!q && (i < 0 || i >= count)) {
                continue;
            }
            float diff = i * interval - offset;
            if (diff < m() || diff > l()) {
                continue;
            }
            slots.add(new float[]{i, diff});
        }
        if (u > 0 && slots.size() > u) {
            Collections.sort(slots, (x, y) -> Float.compare(Math.abs(x[1]), Math.abs(y[1])));
            slots = new ArrayList<>(slots.subList(0, u));
        }
        int spaceMain = (getWidth() - getPaddingLeft() - getPaddingRight() - d) / 2 + getPaddingLeft();
        int spaceOther = (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2 + getPaddingTop();
        List<Object[]> items = new ArrayList<>();
        for (float[] slot : slots) {
            int position = (((int) slot[0] % count) + count) % count;
            View child = recycler.getViewForPosition(position);
            float weight = r ? r(child, slot[1]) : 0f;
            items.add(new Object[]{child, slot[1], weight});
        }
        // Lighter items first, so the heaviest (the centre when r is set) is drawn last.
        Collections.sort(items, (x, y) -> Float.compare((Float) x[2], (Float) y[2]));
        for (Object[] item : items) {
            View child = (View) item[0];
            float diff = (Float) item[1];
            addView(child);
            measureChildWithMargins(child, 0, 0);
            child.setRotation(0);
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setAlpha(1f);
            int left = spaceMain + a(diff);
            int top = spaceOther + b(diff);
            layoutDecorated(child, left, top, left + d, top + itemHeight);
            p(child, diff);
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }
}
