package resourcedao;

import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.List;

import io.reactivex.Single;

/**
 * Filters and themes ({@link ThemeEntity}, table EffectEntity) for screens that read them through
 * RxJava. Handed out by ResourceDataBase.getThemeDao(). A Single of one theme fails with Room's
 * EmptyResultSetException when no row has the key.
 */
public interface ThemeDao {

    Single<ThemeEntity> getThemeByKey(String key);

    Single<ThemeEntity> queryByKey(String key);

    Single<ThemeEntity> queryTheme(String key);

    /** Every theme, in list order (position). */
    Single<List<ThemeEntity>> getAllThemes();

    /** Every theme, in list order (position). */
    Single<List<ThemeEntity>> getAll();

    /** Every theme, in list order (position). */
    List<ThemeEntity> queryAll();

    /** Inserts or replaces the row of the theme's key. */
    void saveTheme(ThemeEntity theme);

    void updateTheme(ThemeEntity theme);

    void updateLastClickTime(long lastClickTime, String key);
}
