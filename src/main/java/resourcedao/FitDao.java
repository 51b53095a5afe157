package resourcedao;

import com.renvizo.preview.db.entity.MediaEntity;

import java.util.List;

import io.reactivex.Single;

/**
 * The app album ({@link MediaEntity}) and its recently-deleted bin. An item moved to the bin keeps
 * its row with deleteStatus 1 and the time of the move in deleteTime; restoring sets deleteStatus
 * back to 0; deleting for good removes the row. Album lists are newest capture first, the bin is
 * most recently deleted first. Handed out by ResourceDataBase.getFitDao().
 */
public interface FitDao {

    /** Stores a new item and returns its row id. */
    long insert(MediaEntity entity);

    void delete(MediaEntity entity);

    /** The album, bin left out. */
    List<MediaEntity> queryAll();

    /** The album items of one take mode (0 photo, 1 video, 3 live photo), bin left out. */
    List<MediaEntity> queryByTakeMode(int takeMode);

    /** The album, bin left out. */
    Single<List<MediaEntity>> getAllMedia();

    /** The recently-deleted bin. */
    List<MediaEntity> loadAllList();

    /** The recently-deleted bin. */
    Single<List<MediaEntity>> queryAllList();

    /** Moves the item of {@code id} to the bin, stamped with {@code deleteTime}. */
    void moveToRecycle(long id, long deleteTime);

    /** Takes the item of {@code id} out of the bin. */
    void restore(long id);

    /** The bin items deleted before {@code deleteTime}. */
    List<MediaEntity> queryDeletedBefore(long deleteTime);
}
