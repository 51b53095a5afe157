/*
 * Runs a media import on background thread pools, then measures each imported item's displayed
 * size, posts the list to observers and saves recorded results to the album. startImport builds an
 * ImportTask and gives it an ImportTaskListener that holds only a weak reference back to this view
 * model. It creates the executor's two pools on first use, splits the photos into regular ones and
 * video-combine ones, and hands both groups to an ImportRunnable. While the import runs,
 * onPhotoImported appends ImportItems to liveItems, and onAllImportFinish fills in sizes, posts
 * the list, and passes a snapshot of liveItems to SaveMediaRunnable. onCleared cancels the
 * executor, drops delayed callbacks and deletes this instance's edit directory off the main
 * thread.
 */
package com.renvizo.preview.viewmodel;

import android.content.SharedPreferences;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import a4.LogUtils;
import a4.Logger2;

import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.AsyncExecutor;

import j6.IImportTaskListener;
import j6.ImportExecutor;
import j6.ImportProgressTracker;
import j6.ImportRejectHandler;
import j6.ImportRunnable;
import j6.ImportTask;
import j6.ImportThreadFactory;
import j6.SerialThreadFactory;

import t3.IntLogHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImportEditViewModel extends ViewModel {
    private static final String TAG = "ImportEditViewModel";
    public final MutableLiveData<Object> resultLiveData = new MutableLiveData<>();

    /**
     * Deletes depth-first: files are removed inside each subdirectory before the directory itself.
     * If listFiles returns null (the path is not a directory or cannot be listed), it returns
     * without deleting or logging. Failed deletes are ignored, and a directory that still holds a
     * file is left in place because File.delete only removes empty directories.
     */
    public static void deleteDir(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            if (child.isDirectory()) {
                deleteDir(child);
            } else {
                child.delete();
            }
        }
        file.delete();
        Logger2.info(TAG, "deleteFileInDir finish");
    }

    /**
     * Null until getEditDir first runs; after that it keeps the same directory for the life of the
     * instance.
     */
    public File editDir;

    /**
     * Builds filesDir/edit_dir/<random UUID> once, so every view model gets its own directory. The
     * mkdirs result is not checked.
     */
    public final File getEditDir() {
        if (editDir == null) {
            File rootDir = StorageUtils.rootDir;
            editDir = new File(new File(AppUtils.getApp().getFilesDir(), "edit_dir"), UUID.randomUUID().toString());
            editDir.mkdirs();
        }
        return editDir;
    }

    /** 待转存相册的媒体项：mediaPath 为要保存的文件路径，thumb 为 Live 封面路径（可空） */
    public static final class ImportItem {
        /**
         * Path of the produced file to save (the "create" argument of onPhotoImported), not the
         * source path.
         */
        public String mediaPath;
        /**
         * Empty string when the import had no ThemeEntity.
         */
        public String themeName;
        /**
         * True when the matched source photo was a Live item, or was originally one, even though
         * onPhotoImported itself reported isLive false.
         */
        public boolean isLive;
        public String thumb;
    }

    /**
     * Filled by onAllImportFinish through postValue, so it may be set from a worker thread.
     */
    public final MutableLiveData<List<Photo>> photosLiveData = new MutableLiveData<>();
    public final MutableLiveData<Float> progressLiveData = new MutableLiveData<>();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view model.
     * startImport schedules its 400 ms delayed runnable here, and both startImport and onCleared
     * empty it.
     */
    public final android.os.Handler delayHandler = new android.os.Handler();

    /**
     * Bound to the main looper so that error callbacks arriving on import threads reach observers
     * on the UI thread.
     */
    public final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Shared across imports by this instance; its pools are created lazily in startImport and shut
     * down through cancel in onCleared.
     */
    public final ImportExecutor importExecutor = new ImportExecutor();

    /**
     * Copy-on-write, so onAllImportFinish can copy a stable snapshot while onPhotoImported may
     * still be adding. It is cleared at the start of each startImport.
     */
    public final CopyOnWriteArrayList<ImportItem> liveItems = new CopyOnWriteArrayList<>();

    /**
     * Holds the view model weakly so a running import does not keep it alive. Callbacks that use
     * it return early once it has been collected.
     */
    public static final class ImportTaskListener implements IImportTaskListener {
        /**
         * The same list object as task.photos, which is the caller's originals and not the copies.
         * It is searched by path in onPhotoImported.
         */
        public ArrayList<Photo> photos;
        public WeakReference<ImportEditViewModel> viewModelRef;

        @Override
        public final void onError(int code, String msg, Throwable throwable) {
            ImportEditViewModel viewModel = viewModelRef.get();
            if (viewModel == null) {
                return;
            }
            // Re-posts the failure to the main thread through the view model's mainHandler.
            viewModel.mainHandler.post(new ImportErrorRunnable(msg, code, throwable));
        }

        @Override
        public final void onProgress(int progress, int total) {
            // Only logs the index; no progress value is published from here.
            IntLogHelper.log("onProgress index = ", progress, TAG);
            ImportEditViewModel viewModel = viewModelRef.get();
        }

        /**
         * Also called synchronously from startImport, with an empty list, when none of the files
         * exist.
         */
        public final void onAllImportFinish(List<Photo> photoList) {
            ImportEditViewModel viewModel = viewModelRef.get();
            if (viewModel == null) {
                return;
            }
            for (int i = 0; i < photoList.size(); i++) {
                Photo photo = photoList.get(i);
                // -1 marks "not measured"; in that case the photo keeps the width and height it
                // already has.
                int width = -1;
                int height = width;
                if (photo.isVideoType() || photo.isLiveType()) {
                    MediaFormat format = null;
                    // Videos and Live items take their size from the first track whose MIME type
                    // starts with "video/".
                    MediaExtractor extractor = new MediaExtractor();
                    try {
                        extractor.setDataSource(photo.path);
                        // Non-video tracks reset format to null, so a file with no video track
                        // ends the loop with format null.
                        for (int j = 0; j < extractor.getTrackCount(); j++) {
                            format = extractor.getTrackFormat(j);
                            String mime = format.getString(MediaFormat.KEY_MIME);
                            if (mime != null && mime.startsWith("video/")) {
                                extractor.selectTrack(j);
                                break;
                            } else {
                                format = null;
                            }
                        }
                    } catch (IOException e) {
                        // If setDataSource fails, format was never assigned and stays null.
                        e.printStackTrace();
                    } finally {
                        // Released in finally so the extractor is freed on both success and
                        // failure.
                        extractor.release();
                    }
                    if (format != null) {
                        // A rotation of 90 or 270 swaps the axes. For example, a 1920x1080 track
                        // with rotation 90 gives width 1080 and height 1920; rotations of 0 and
                        // 180 keep 1920x1080.
                        int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                        if ((rotation % 180) == 0) {
                            // The extractor has already been released here; only the copied
                            // format is read.
                            width = format.getInteger(MediaFormat.KEY_WIDTH);
                            height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        } else {
                            width = format.getInteger(MediaFormat.KEY_HEIGHT);
                            height = format.getInteger(MediaFormat.KEY_WIDTH);
                        }
                    } else {
                        Logger2.error(TAG, "format == null", null);
                    }
                } else {
                    // Still images use EXIF. Orientation ROTATE_90 or ROTATE_270 swaps the stored
                    // width and length; for example, 4000x3000 becomes 3000x4000. A missing tag
                    // yields 0, and that 0 is stored.
                    try {
                        ExifInterface exif = new ExifInterface(photo.path);
                        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90
                                || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                            height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                        } else {
                            width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                            height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                        }
                    } catch (IOException e) {
                        // If EXIF cannot be read, width stays -1 and the photo is left unchanged.
                        e.printStackTrace();
                    }
                }
                if (width != -1) {
                    photo.width = width;
                    photo.height = height;
                }
            }
            // postValue works from any thread; the update is delivered on the main thread.
            viewModel.photosLiveData.postValue(photoList);
            // 在后台将需要转存的项目保存到相册
            ArrayList<ImportItem> items = new ArrayList<>(viewModel.liveItems);
            // Items are copied before handing off, so later changes to liveItems do not affect a
            // save already in progress. The save is skipped when nothing was recorded.
            if (!items.isEmpty()) {
                AsyncExecutor.execute(new SaveMediaRunnable(items));
            }
        }

        /**
         * src is the source path and create is the produced file. Only results reported with
         * isLive false are recorded.
         */
        public final void onPhotoImported(String src, String create, String thumb, boolean isLive, ThemeEntity themeEntity) {
            ImportEditViewModel viewModel = viewModelRef.get();
            if (viewModel == null) {
                return;
            }
            if (!isLive) {
                ConcurrentHashMap spCache = SpUtils.spCache;
                // The key_auto_save_media preference defaults to true, so items are recorded
                // unless the user turned it off.
                SharedPreferences preferences = SPGlobal.getNameSPUtils().preferences;
                // 开启自动保存时记录需要转存相册的项目
                if (preferences.getBoolean("key_auto_save_media", true)) {
                    try {
                        boolean restoreLive = false;
                        // The first photo whose path or mOriginPath equals src wins. With no
                        // match, the item is still recorded, with isLive false and the thumb as
                        // passed in.
                        for (int i = 0; i < photos.size(); i++) {
                            Photo photo = photos.get(i);
                            boolean hasPhoto = photo.path != null && photo.path.equals(src);
                            boolean hasOriginPhoto = photo.mOriginPath != null && photo.mOriginPath.equals(src);
                            if (hasPhoto || hasOriginPhoto) {
                                restoreLive = photo.isLiveType() || photo.isOriginLive();
                                // An empty thumb is replaced by the matched photo's mThumbPath.
                                if (TextUtils.isEmpty(thumb)) {
                                    thumb = photo.mThumbPath;
                                }
                                break;
                            }
                        }
                        ImportItem item = new ImportItem();
                        item.mediaPath = create;
                        item.themeName = themeEntity == null ? "" : themeEntity.name;
                        item.isLive = restoreLive;
                        item.thumb = thumb;
                        viewModel.liveItems.add(item);

                    } catch (Exception e) {
                        // Any exception is swallowed; if it occurs before the add, that item is
                        // simply not saved.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * previewMap must be non-null, because it is read for every photo. The deleteSrc argument is
     * stored as task.skipExisting.
     */
    public final void startImport(ArrayList<Photo> photos, HashMap<String, MediaEffectInfo> previewMap, BaseFullActivity activity, boolean deleteSrc, Map extras) {
        // Clears both the previous run's recorded items and its pending delayed runnable before
        // starting again.
        liveItems.clear();
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new DelayedProgressRunnable(this), 400L);
        ImportTask task = new ImportTask();
        new HashMap<>();
        task.photos = photos;
        task.activity = activity;
        task.previewMap = previewMap;
        task.skipExisting = deleteSrc;
        task.extras = extras;
        Logger2.debug(TAG, "previewMap = " + previewMap, null);
        ImportTaskListener listener = new ImportTaskListener();
        listener.viewModelRef = new WeakReference<>(this);
        listener.photos = task.photos;
        task.listener = listener;
        ImportExecutor executor = importExecutor;
        // pendingTasks is cleared before the null check. If photos is null, the method returns
        // with the delayed runnable already scheduled and no listener call.
        executor.pendingTasks.clear();
        if (task.photos == null) {
            return;
        }
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor only adds threads beyond the
        // core size when the queue refuses a task. The queue here always accepts, so work runs on
        // the 3 core threads.
        if (executor.taskPool == null) {
            ImportThreadFactory threadFactory = new ImportThreadFactory();
            threadFactory.threadIndex = 0;
            executor.taskPool = new ThreadPoolExecutor(3, 8, 6L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), threadFactory, new ImportRejectHandler());
        }
        // A single thread with an unbounded queue runs its tasks one at a time, in submission
        // order.
        if (executor.serialPool == null) {
            executor.serialPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(), new SerialThreadFactory());
        }
        HashMap<String, Photo> importMap = new HashMap<>();
        List<Photo> photoList = task.photos;
        List<Photo> copiedPhotos = Collections.synchronizedList(new ArrayList<>());
        List<Photo> combinePhotos = Collections.synchronizedList(new ArrayList<>());
        List<Photo> resultPhotos = Collections.synchronizedList(new ArrayList<>());
        HashMap<String, Photo> pathMap = new HashMap<>();
        Map<String, MediaEffectInfo> effectMap = task.previewMap;
        // 需要合成的视频只把第一个加入导入列表
        boolean isFirstCombine = true;
        // Photos whose import path does not exist are skipped entirely. Each remaining photo is
        // copied, and only the copies are collected.
        for (int i = 0; i < photoList.size(); i++) {
            Photo photo = photoList.get(i);
            MediaEffectInfo info = effectMap.get(photo.path);
            String importPath = ImportExecutor.getImportPath(photo, info);
            if (!LogUtils.exists(importPath)) {
                continue;
            }
            Photo copy = photo.copy();
            copiedPhotos.add(copy);
            ThemeEntity themeEntity;
            CameraConfigEntity cameraConfigEntity;
            boolean isCombine;
            if (info != null && (themeEntity = info.mThemeEntity) != null
                    && (cameraConfigEntity = themeEntity.getCameraConfigEntity()) != null
                    && cameraConfigEntity.isCombineVideo()) {
                // Only the first combine photo enters importMap and resultPhotos, keyed by its
                // original path; every combine photo goes to combinePhotos. For example, with A
                // regular and B and C combine, importMap holds {A's import path → A', B.path →
                // B'}, resultPhotos is [A', B'], combinePhotos is [B', C'] and size is 2.
                if (isFirstCombine) {
                    importMap.put(photo.path, copy);
                    resultPhotos.add(copy);
                    isFirstCombine = false;
                }
                combinePhotos.add(copy);
                isCombine = true;
            } else {
                isCombine = false;
            }
            // Regular photos are keyed by import path in both maps; combine photos go into pathMap
            // under their original path.
            if (!isCombine) {
                importMap.put(importPath, copy);
                resultPhotos.add(copy);
                pathMap.put(importPath, copy);
            } else {
                pathMap.put(photo.path, copy);
            }
        }
        // Counts distinct keys, so two photos with the same import path count once, although both
        // stay in resultPhotos.
        int size = importMap.size();
        // With nothing to import, the listener completes immediately on the caller's thread.
        if (size == 0) {
            Logger2.error("FileImportHelper",
                    "exeTask: all files skipped (not exist), calling onAllImportFinish with empty list", null);
            ImportTaskListener taskListener = task.listener;
            if (taskListener != null) {
                taskListener.onAllImportFinish(resultPhotos);
            }
        } else {
            HashMap resultMap = new HashMap<>();
            // Builds a new list without the combine photos, so ImportRunnable gets the regular
            // copies and the combine copies separately. The synchronized copiedPhotos list is
            // replaced by a plain one.
            if (!combinePhotos.isEmpty()) {
                ArrayList<Photo> remaining = new ArrayList<>(copiedPhotos);
                copiedPhotos = remaining;
                remaining.removeAll(combinePhotos);
            }
            // The tracker receives size, the number of importMap entries, along with the maps and
            // the result list built above.
            ImportProgressTracker tracker = new ImportProgressTracker(executor, importMap, effectMap, task, size,
                    resultPhotos, resultMap, pathMap);
            // The whole import starts on a taskPool thread; this method returns without waiting
            // for it.
            executor.taskPool.execute(new ImportRunnable(executor, combinePhotos, effectMap, task, tracker, copiedPhotos));
        }
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        // Cancels before deleting, so the edit directory is removed after no further import work
        // is started.
        importExecutor.cancel();
        delayHandler.removeCallbacksAndMessages(null);
        // getEditDir creates the directory if it was never used, so one is always created and then
        // deleted here.
        AsyncExecutor.execute(() -> {
            deleteDir(getEditDir());
        });
    }
}
