package catalog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges a server resource list into the stored rows: every server bean is converted into the row
 * of the same identity (or a new one), and stored rows whose identity the server no longer lists
 * are deleted.
 */
public final class ResourceCatalog {

    private ResourceCatalog() {
    }

    /** What beans and rows are matched by. */
    public interface Identifiable<T> {
        T getIdentity();
    }

    /** Turns beans into rows and writes the result. */
    public interface ConvertCallback<B, E> {

        /**
         * The row for {@code bean}; {@code oldEntity} is the stored row of the same identity, or
         * null. A null result leaves the bean out.
         */
        E convertBean2Entity(B bean, E oldEntity);

        /** Rows whose identity the server list no longer has; called only when there are some. */
        void deleteAll(List<E> deleteList);

        /** The converted rows, to insert or replace; called only when there are some. */
        void insertAll(List<E> insertList);
    }

    public static <B extends Identifiable<?>, E extends Identifiable<?>> void merge(List<B> beans, List<E> entities,
            ConvertCallback<B, E> callback) {
        Map<Object, E> stored = new LinkedHashMap<>();
        if (entities != null) {
            for (E entity : entities) {
                if (entity != null) {
                    stored.put(entity.getIdentity(), entity);
                }
            }
        }
        List<E> insertList = new ArrayList<>();
        if (beans != null) {
            for (B bean : beans) {
                if (bean == null) {
                    continue;
                }
                E entity = callback.convertBean2Entity(bean, stored.remove(bean.getIdentity()));
                if (entity != null) {
                    insertList.add(entity);
                }
            }
        }
        List<E> deleteList = new ArrayList<>(stored.values());
        if (!deleteList.isEmpty()) {
            callback.deleteAll(deleteList);
        }
        if (!insertList.isEmpty()) {
            callback.insertAll(insertList);
        }
    }
}
