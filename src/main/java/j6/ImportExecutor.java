package j6;

import android.text.TextUtils;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.bean.MediaEffectInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs imports: the import jobs on taskPool, ordered follow-up work on the one-thread serialPool.
 * Cancelling stops the jobs that have not started and makes running ones stop at the next item.
 */
public final class ImportExecutor {

    public final List<Object> pendingTasks = new CopyOnWriteArrayList<>();

    public ThreadPoolExecutor taskPool;

    public ThreadPoolExecutor serialPool;

    private volatile boolean cancelled;

    /**
     * The file an item is imported from: its edited result when there is one, else a still picture's origin (an album
     * entry's path is its rendered picture, which a re-edit renders anew from the origin), else the item itself.
     */
    public static String getImportPath(Photo photo, MediaEffectInfo info) {
        if (info != null) {
            String edited = info.getEditSourcePath();
            if (!TextUtils.isEmpty(edited) && new File(edited).exists()) {
                return edited;
            }
        }
        if (!photo.isVideoType() && !photo.isLiveType() && !TextUtils.isEmpty(photo.mOriginPath) && new File(photo.mOriginPath).exists()) {
            return photo.mOriginPath;
        }
        return photo.path;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void reset() {
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
        pendingTasks.clear();
        if (taskPool != null) {
            taskPool.getQueue().clear();
        }
        if (serialPool != null) {
            serialPool.getQueue().clear();
        }
    }
}
