package callback;

/** A ratio picked on the ratio sheet: its position in the sheet's list and the ratio item. */
public interface OnRatioItemClickListener<T> {
    void onItemClick(int position, T item);
}
