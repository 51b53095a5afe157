package androidx.core.view;

import android.view.View;

/**
 * The app's own long-click listeners that R8 merged into one class, picked by index (a minified
 * name of the app, not of the core library). 2: a long press on a row of the film filter list.
 * Other parts add their cases to the switch.
 */
public final class f_2 implements View.OnLongClickListener {
    public final Object target;
    public final int index;

    public f_2(Object target, int index) {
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
