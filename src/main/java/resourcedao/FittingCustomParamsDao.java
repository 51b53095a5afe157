package resourcedao;

import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Filters and themes ({@link ThemeEntity}, table EffectEntity), read and written synchronously
 * off the main thread. Handed out by ResourceDataBase.getFittingCustomParamsDao().
 * <p>
 * The theme list holds the top-level rows (no parentKey); the rows of a compose theme's sub
 * filters carry their parent's key. frequentUse 0 marks a favourite.
 */
public interface FittingCustomParamsDao {

    /** Inserts or replaces the row of the theme's key. */
    void save(ThemeEntity theme);

    void update(ThemeEntity theme);

    void insert(List<ThemeEntity> themes);

    void delete(List<ThemeEntity> themes);

    void insertThemes(List<ThemeEntity> themes);

    void deleteThemes(List<ThemeEntity> themes);

    /** The theme whose server id is {@code id}, or null. */
    ThemeEntity getById(String id);

    /** The theme of {@code key}, or null. */
    ThemeEntity getThemeByKey(String key);

    /** The theme of {@code key}; fails with EmptyResultSetException when there is none. */
    Single<ThemeEntity> queryByKey(String key);

    /** Every row, sub filters included, in list order (position). */
    List<ThemeEntity> getAll();

    /** Every row, sub filters included, in list order (position). */
    List<ThemeEntity> queryAll();

    /** Every row, sub filters included, in list order (position). */
    List<ThemeEntity> queryAllThemes();

    /** Top-level themes in server order (position). */
    List<ThemeEntity> queryThemeList();

    /** Top-level themes in the user's order (clientPos, then position). */
    List<ThemeEntity> queryDeviceList();

    /** queryThemeList, emitted again whenever the table changes. */
    Flowable<List<ThemeEntity>> observeThemeList();

    /** queryDeviceList, emitted again whenever the table changes. */
    Flowable<List<ThemeEntity>> observeDeviceList();

    /** The favourites, in their order (position). */
    List<ThemeEntity> getFrequentUseThemes();

    /** How many favourites there are. */
    Integer getFrequentUseCount();
}
