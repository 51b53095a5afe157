package com.google.android.material.datepicker;

import android.view.View;

/**
 * The app's click listeners merged into one class, picked by index (5: back on the edit-name
 * page; 9: the album's auto-save dialog was cancelled, it only closes; 14, 15: a filter row and the sort button of the film filter list).
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final Object target;
    public final int index;

    public IndexedClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    private void dispatchFilmFilter(int kind) {
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = (androidx.recyclerview.widget.RecyclerView.ViewHolder) target;
        Object adapter = holder.getBindingAdapter();
        if (adapter instanceof com.renvizo.preview.adapter.FilmFilterAdapter) {
            ((com.renvizo.preview.adapter.FilmFilterAdapter) adapter).dispatchClick(holder, kind);
        }
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 5:
                ((android.app.Activity) target).finish();
                break;
            case 9:
                // The album's auto-save dialog was cancelled: TipDialog has closed it, nothing else changes.
                break;
            case 14:
                // A filter row of the film filter list.
                dispatchFilmFilter(0);
                break;
            case 15: {
                // The sort button row of the film filter list.
                com.renvizo.preview.adapter.FilmFilterAdapter adapter = (com.renvizo.preview.adapter.FilmFilterAdapter)
                        ((androidx.recyclerview.widget.RecyclerView.ViewHolder) target).getBindingAdapter();
                if (adapter != null && adapter.onItemClickListener != null) {
                    adapter.onItemClickListener.onSortClick();
                }
                break;
            }
            default:
                throw new IllegalStateException("no click listener " + index);
        }
    }
}
