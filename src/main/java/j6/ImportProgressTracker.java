package j6;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.bean.MediaEffectInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts an import's finished items: each finished source path gets its imported file; after the
 * expected number the listener hears that all are done, with the result list.
 */
public final class ImportProgressTracker {

    private final ImportExecutor executor;
    private final HashMap<String, Photo> importMap;
    private final Map<String, MediaEffectInfo> effectMap;
    private final ImportTask task;
    private final int total;
    private final List<Photo> resultPhotos;
    private final Map<String, String> resultMap;
    private final HashMap<String, Photo> pathMap;
    private int finished;

    public ImportProgressTracker(ImportExecutor executor, HashMap<String, Photo> importMap, Map<String, MediaEffectInfo> effectMap,
            ImportTask task, int total, List<Photo> resultPhotos, Map<String, String> resultMap, HashMap<String, Photo> pathMap) {
        this.executor = executor;
        this.importMap = importMap;
        this.effectMap = effectMap;
        this.task = task;
        this.total = total;
        this.resultPhotos = resultPhotos;
        this.resultMap = resultMap;
        this.pathMap = pathMap;
    }

    /**
     * The item imported from {@code sourcePath} now lives at {@code importedPath} (its picked path stays its origin);
     * a null {@code importedPath} means its import failed, and it is left out of the result list.
     */
    public void onImported(String sourcePath, String importedPath) {
        boolean done;
        int count;
        synchronized (this) {
            resultMap.put(sourcePath, importedPath);
            Photo photo = pathMap.get(sourcePath);
            if (photo != null && importedPath == null) {
                resultPhotos.remove(photo);
            } else if (photo != null) {
                if (photo.mOriginPath == null) photo.mOriginPath = photo.path;
                photo.path = importedPath;
            }
            finished++;
            count = finished;
            done = count == total;
        }
        if (task.listener != null) {
            task.listener.onProgress(count, total);
            if (done && !executor.isCancelled()) {
                task.listener.onAllImportFinish(resultPhotos);
            }
        }
    }

    public Photo photoOf(String sourcePath) {
        Photo photo = importMap.get(sourcePath);
        return photo != null ? photo : pathMap.get(sourcePath);
    }

    public MediaEffectInfo effectOf(Photo original) {
        return effectMap == null ? null : effectMap.get(original.path);
    }
}
