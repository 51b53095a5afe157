package v4;

/** A tap on a list item, with its position and data. */
public interface ItemClickCallback<T> {
    void onItemClick(int position, T item);

    /** A tap on the item's parameter button; lists without one never call it. */
    default void onItemParamClick(T item) {
    }
}
