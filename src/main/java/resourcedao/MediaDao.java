package resourcedao;

import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.MediaEntity;

import java.util.List;

import io.reactivex.Single;

/**
 * The app album ({@link MediaEntity}) for screens that read it through RxJava, newest capture
 * first; rows in the recently-deleted bin (deleteStatus 1) are left out. Handed out by
 * ResourceDataBase.getMediaDao().
 */
public interface MediaDao {

    /** Stores a new item and returns its row id. */
    long insert(MediaEntity entity);

    void update(MediaEntity entity);

    Single<List<MediaEntity>> getAll();

    Single<List<MediaEntity>> getAllItems();

    /** The album items shot with the theme of key {@code themeKey}. */
    Single<List<MediaEntity>> getByThemeId(String themeKey);

    /** The camera configuration bound to the theme of {@code themeKey}, or null. */
    CameraConfigEntity queryCameraConfig(String themeKey);
}
