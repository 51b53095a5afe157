/*
 * Drives drag-to-reorder for SortDeviceFragment's theme grid, working directly on the fragment's
 * items list and sortAdapter. Dragging is allowed only while the fragment is in edit mode. When a
 * drag starts, the selected theme's key is stored in selectedKey. Each onMove then shifts items in
 * place, sets sortChanged and re-locates sortAdapter.selectedIndex by that key. When the drag
 * ends, clearView posts a NotifyAdapterRunnable on the fragment's handler to rebind the whole
 * grid.
 */
package com.renvizo.preview.fragment;

import android.content.Context;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import applogger.LogUtils;
import applogger.Logger2;
import com.renvizo.preview.adapter.SortAdapter;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.Collections;

public final class ItemTouchCallback extends ItemTouchHelper.Callback {
    public final SortDeviceFragment fragment;

    public ItemTouchCallback(SortDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press drag follows the fragment's editMode flag, so items cannot be picked up
        // outside edit mode.
        return fragment.editMode;
    }
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed in all four directions because the list is a grid. The swipe flags are
        // 0, so ItemTouchHelper never swipes items and onSwiped is never reached.
        return makeMovementFlags(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state vibrates for 70 ms, which gives haptic feedback when an item is
        // picked up; returning to idle does not vibrate.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            Vibrator vibrator = (Vibrator) fragment.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(70);
        }
        if (viewHolder == null) {
            return;
        }
        if (viewHolder instanceof SortAdapter.ThemeViewHolder) {
            SortAdapter.ThemeViewHolder itemViewHolder = (SortAdapter.ThemeViewHolder) viewHolder;
            // Takes the held item out of the adapter's wobble set and zeroes its icon rotation, so
            // it stays upright while dragged.
            fragment.sortAdapter.rotatingViews.remove(itemViewHolder);
            itemViewHolder.iconView.setRotation(0f);
        }
        int adapterPosition = viewHolder.getBindingAdapterPosition();
        // A negative position (NO_POSITION) means the holder is not bound, so the key is kept as
        // it was. Otherwise the key of the adapter's current selection is remembered, not the key
        // of the dragged item.
        if (adapterPosition >= 0) {
            int selectedIndex = fragment.sortAdapter.selectedIndex;
            ThemeEntity theme = fragment.items.get(selectedIndex);
            selectedKey = theme.getKey();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The rebind runs later on the fragment's handler rather than inside clearView; the
        // runnable checks the fragment is still attached first.
        fragment.handler.post(new NotifyAdapterRunnable(this));
    }

    /**
     * Key of the selected theme, captured at drag start so the selection can follow that theme as
     * positions shift.
     */
    public String selectedKey;

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getBindingAdapterPosition();
        int toPosition = target.getBindingAdapterPosition();
        // Adjacent swaps move one item and shift the ones in between by one. For example, moving
        // from 1 to 4 swaps (1,2), (2,3), (3,4): the item lands at 4 and the old items 2 to 4 end
        // up at 1 to 3.
        if (fromPosition < toPosition) {
            for (int index = fromPosition; index < toPosition; index++) {
                Collections.swap(fragment.items, index, index + 1);
            }
        } else {
            ArrayList<Integer> toMovePositions = new ArrayList<>();
            for (int index = fromPosition; index > toPosition; index--) {
                Collections.swap(fragment.items, index, index - 1);
            }
        }
        fragment.sortChanged = true;
        // Finds the stored key's new index, so the selection highlight stays on the same theme. If
        // no item has that key, selectedIndex is left unchanged.
        if (selectedKey != null) {
            for (int i = 0; i < fragment.items.size(); i++) {
                ThemeEntity theme = fragment.items.get(i);
                String key = theme.getKey();
                if (selectedKey.equals(key)) {
                    fragment.sortAdapter.selectedIndex = i;
                    break;
                }
            }
        }
        fragment.sortAdapter.notifyItemMoved(fromPosition, toPosition);
        if (viewHolder instanceof SortAdapter.ThemeViewHolder) {
            SortAdapter.ThemeViewHolder itemViewHolder = (SortAdapter.ThemeViewHolder) viewHolder;
            fragment.sortAdapter.rotatingViews.remove(itemViewHolder);
        }
        Logger2.logDebug("SortDeviceFragment", LogUtils.format("fromPosition:", fromPosition, ",toPosition: ", toPosition), null);
        // Every move is accepted, and canDropOver below also allows any target.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        return true;
    }
}
