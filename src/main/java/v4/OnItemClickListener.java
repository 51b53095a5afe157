package v4;

import android.view.View;

/** A click on the item at POSITION of a list. */
public interface OnItemClickListener {
    void onItemClick(int position, View view);
}
