package j6;

import android.text.TextUtils;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.CommonUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Imports the items of a task: each item's file (its edit when there is one) is copied into the
 * app's save folder, and the listener hears each import and the progress. Of the media to combine
 * into one video, the first stands for the group.
 */
public final class ImportRunnable implements Runnable {

    private final ImportExecutor executor;
    private final List<Photo> combinePhotos;
    private final Map<String, MediaEffectInfo> effectMap;
    private final ImportTask task;
    private final ImportProgressTracker tracker;
    private final List<Photo> copiedPhotos;

    public ImportRunnable(ImportExecutor executor, List<Photo> combinePhotos, Map<String, MediaEffectInfo> effectMap,
            ImportTask task, ImportProgressTracker tracker, List<Photo> copiedPhotos) {
        this.executor = executor;
        this.combinePhotos = combinePhotos;
        this.effectMap = effectMap;
        this.task = task;
        this.tracker = tracker;
        this.copiedPhotos = copiedPhotos;
    }

    @Override
    public void run() {
        executor.reset();
        File saveDir = StorageUtils.getPermanentDir();
        saveDir.mkdirs();
        if (!combinePhotos.isEmpty()) {
            importOne(combinePhotos.get(0), saveDir, true);
        }
        for (Photo photo : copiedPhotos) {
            if (executor.isCancelled()) {
                return;
            }
            importOne(photo, saveDir, false);
        }
    }

    private void importOne(Photo photo, File saveDir, boolean combine) {
        MediaEffectInfo info = effectMap == null ? null : effectMap.get(photo.path);
        String source = ImportExecutor.getImportPath(photo, info);
        File target = new File(saveDir, new File(source).getName());
        try {
            boolean copied = (task.skipExisting && target.exists()) || FileUtils.copyFile(new File(source), target, true);
            if (!copied) {
                throw new IllegalStateException("copy failed: " + source);
            }
            // A live photo's cover goes beside the camera's, in the app's "thumbnail" folder, named after the imported file.
            if (photo.isLiveType() && !TextUtils.isEmpty(photo.mFirstFramePath)) {
                File cover = new File(new File(CommonUtils.getAppContext().getFilesDir(), "thumbnail"), FileUtils.toThumbnailPath(target.getName()));
                if (FileUtils.copyFile(new File(photo.mFirstFramePath), cover, true)) {
                    photo.mFirstFramePath = cover.getPath();
                }
            }
            ThemeEntity theme = info == null ? null : info.mThemeEntity;
            if (task.listener != null) {
                task.listener.onPhotoImported(source, target.getPath(), photo.mThumbPath, photo.isLiveType(), theme);
            }
            tracker.onImported(combine ? photo.path : source, target.getPath());
        } catch (Exception e) {
            if (task.listener != null) {
                task.listener.onError(1, e.getMessage(), e);
            }
        }
    }
}
