package resourcedao;

import com.renvizo.preview.db.entity.FittingCustomParamsEntity;

/**
 * The user's custom parameters of a fitting resource ({@link FittingCustomParamsEntity}, keyed by
 * resource key). Handed out by ResourceDataBase.getDarkRoomDao().
 */
public interface DarkRoomDao {

    /** Inserts or replaces the parameters of the resource key. */
    void save(FittingCustomParamsEntity entity);

    /** The parameters of {@code resKey}, or null. */
    FittingCustomParamsEntity getByResKey(String resKey);
}
