package com.renvizo.preview.dialog;

import android.view.View;

import com.renvizo.preview.db.entity.BorderEntity;

/**
 * A tap on an item of the photo edit sheet: on the selected item whose edit (or replace) icon
 * shows it opens the item's editor, on any other item it selects it.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final PhotoEditDialogFragment.EditOptionAdapter.OptionViewHolder holder;
    public final BorderEntity item;

    public OptionClickListener(PhotoEditDialogFragment.EditOptionAdapter.OptionViewHolder holder, BorderEntity item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getBindingAdapterPosition();
        PhotoEditDialogFragment.EditOptionAdapter adapter =
                (PhotoEditDialogFragment.EditOptionAdapter) holder.getBindingAdapter();
        if (position < 0 || adapter == null || adapter.listener == null) {
            return;
        }
        boolean editShown = holder.editIcon.getVisibility() == View.VISIBLE
                || holder.replaceIcon.getVisibility() == View.VISIBLE;
        if (position == adapter.selectedPosition && editShown) {
            adapter.listener.onItemEdit(item, position);
        } else {
            adapter.listener.onItemSelected(item, position);
        }
    }
}
