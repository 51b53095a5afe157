package resourcedao;

import com.renvizo.preview.db.entity.BorderEntity;

import java.util.List;

/**
 * Borders and fittings ({@link BorderEntity}, table FitEntity), kept so a theme's border list can
 * be shown offline. Handed out by ResourceDataBase.getStartUpDao().
 */
public interface StartUpDao {

    /** Inserts or replaces each border by key. */
    void saveAll(List<BorderEntity> borders);

    /** The borders of the given keys that are stored. */
    List<BorderEntity> queryByKeys(List<String> keys);

    /** The border of {@code key}, or null. */
    BorderEntity getByKey(String key);
}
