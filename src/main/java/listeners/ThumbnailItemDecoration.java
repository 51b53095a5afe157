package listeners;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The gap between the thumbnails of the subscribe-import dialog's strip, half on each side. */
public final class ThumbnailItemDecoration extends RecyclerView.ItemDecoration {
    private final int gap;

    public ThumbnailItemDecoration(int gap) {
        this.gap = gap;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        outRect.set(gap / 2, 0, gap / 2, 0);
    }
}
