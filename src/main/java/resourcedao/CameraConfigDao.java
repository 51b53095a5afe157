package resourcedao;

import com.renvizo.preview.db.entity.DarkRoomEntity;

/**
 * The downloaded dark-room looks ({@link DarkRoomEntity}). Handed out by
 * ResourceDataBase.getCameraConfigDao().
 */
public interface CameraConfigDao {

    /** The look of {@code key}, or null. */
    DarkRoomEntity findByKey(String key);

    /** Inserts or replaces the row of the look's key. */
    void save(DarkRoomEntity entity);
}
