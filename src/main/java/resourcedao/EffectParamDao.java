package resourcedao;

import com.renvizo.preview.db.entity.StartUpEntity;

import io.reactivex.Single;

/**
 * App start-up counts per day ({@link StartUpEntity}, keyed by the day's midnight in millis).
 * Handed out by ResourceDataBase.getEffectParamDao().
 */
public interface EffectParamDao {

    /** The record of the day starting at {@code startDayMills}; fails with EmptyResultSetException when there is none. */
    Single<StartUpEntity> queryByStartTime(long startDayMills);

    /** Inserts or replaces the record of its day. */
    void save(StartUpEntity entity);
}
