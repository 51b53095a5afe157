package callback;

/** A tap on a list item, by position. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
