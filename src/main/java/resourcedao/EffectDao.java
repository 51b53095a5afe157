package resourcedao;

import com.renvizo.preview.db.entity.CameraConfigEntity;

/**
 * The camera configuration a theme brings in its package ({@link CameraConfigEntity}, one row per
 * theme key). Handed out by ResourceDataBase.getEffectDao().
 */
public interface EffectDao {

    /** Inserts or replaces the configuration bound to its theme key, and returns its row id. */
    long save(CameraConfigEntity entity);

    /** The configuration bound to {@code themeKey}, or null. */
    CameraConfigEntity getByThemeKey(String themeKey);
}
