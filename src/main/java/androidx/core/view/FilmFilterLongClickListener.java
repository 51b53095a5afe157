package androidx.core.view;

import android.view.View;

/**
 * The app's own long-click listeners that R8 merged into one class, picked by index (the app's,
 * not the core library's). 2: a long press on a row of the film filter list.
 */
public final class FilmFilterLongClickListener implements View.OnLongClickListener {
    public final Object target;
    public final int index;

    public FilmFilterLongClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (index) {
            case 2: {
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                        (androidx.recyclerview.widget.RecyclerView.ViewHolder) target;
                Object adapter = holder.getBindingAdapter();
                return adapter instanceof com.renvizo.preview.adapter.FilmFilterAdapter
                        && ((com.renvizo.preview.adapter.FilmFilterAdapter) adapter).dispatchClick(holder, 1);
            }
            default:
                throw new IllegalStateException("no long-click listener " + index);
        }
    }
}
