/*
 * Runs when subscribed and blocks the subscribing thread until the work is done. The download
 * callbacks fill one-element arrays, which are read after task.await() returns; then the camera
 * config is loaded and the theme emitted. Download progress reaches the caller's callback as
 * 0..100 with the theme key, and completion sends 100 and onFinish before onNext. An interrupt
 * during the wait cancels the task and ends without emitting. Other failures go to both the
 * callback and tryOnError, and the finally block removes the key from downloadingMap on every
 * path.
 */
package com.renvizo.preview.viewmodel;

import android.text.TextUtils;

import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.io.File;
import java.io.IOException;

import download.DownloadCallback;
import download.DownloadManager;
import download.DownloadTaskBuilder;
import download.FittingTask;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import logging.AppLogger;
import resourcedao.EffectDao;

/**
 * Makes a theme ready to use and emits it: when it is not installed, or the server has a newer
 * package (md5), its zip is downloaded and unpacked into the theme's folder, and the theme is
 * recorded as downloaded (install path, local md5, status 2). The theme then gets its camera
 * configuration, the stored one or a new default bound to its key. While the download runs the
 * task is held in the view model's downloadingMap under the theme key.
 */
public final class ThemeFetchSource implements ObservableOnSubscribe<ThemeEntity> {

    private static final String TAG = "ThemeFetchSource";

    private final ThemesViewModel viewModel;
    private final ThemeEntity themeEntity;
    private final ThemeDownloadBean downloadBean;
    private final DownloadCallback callback;

    public ThemeFetchSource(ThemesViewModel viewModel, ThemeEntity themeEntity, ThemeDownloadBean downloadBean,
            DownloadCallback callback) {
        this.viewModel = viewModel;
        this.themeEntity = themeEntity;
        this.downloadBean = downloadBean;
        this.callback = callback;
    }

    @Override
    public void subscribe(ObservableEmitter<ThemeEntity> emitter) {
        // The key is read before the try so the catch and finally blocks can use it.
        String key = themeEntity.getKey();
        try {
            if (needsDownload()) {
                download(key);
            }
            // If the subscriber went away during a long download, nothing is emitted, but the
            // finally block still clears the map entry.
            if (emitter.isDisposed()) {
                return;
            }
            themeEntity.setCameraConfigEntity(loadCameraConfig(key));
            // Progress 100 is also sent when no download was needed, so the caller always reaches
            // 100 before onFinish.
            callback.onProgress(100, key);
            callback.onFinish(key);
            emitter.onNext(themeEntity);
            emitter.onComplete();
        } catch (InterruptedException e) {
            // The load was disposed while the package downloaded; nobody waits for the result.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            AppLogger.error(TAG, "fetch theme failed key = " + key, e);
            callback.onError(e.getMessage(), e);
            // tryOnError does not deliver to a disposed emitter; the callback has already been
            // told in either case.
            emitter.tryOnError(e);
        } finally {
            // Runs on success, error and interrupt alike, so no finished or failed load stays in
            // the map.
            viewModel.downloadingMap.remove(key);
        }
    }

    /**
     * Example: a downloaded theme whose install folder exists and needUpdate false gives false;
     * the same theme with needUpdate true and a remote URL gives true; a downloaded flag whose
     * folder was deleted gives true.
     */
    private boolean needsDownload() {
        String installPath = themeEntity.getInstallPath();
        boolean installed = themeEntity.isDownloaded() && !TextUtils.isEmpty(installPath)
                && new File(installPath).exists();
        // An update is tried only when a URL exists; an installed theme that needs an update but
        // has no URL is used as it is.
        return !installed || (themeEntity.needUpdate() && !TextUtils.isEmpty(themeEntity.getRemoteUrl()));
    }

    private void download(String key) throws Exception {
        // A theme that must be downloaded but has no URL fails here, and the general catch reports
        // it.
        if (TextUtils.isEmpty(themeEntity.getRemoteUrl())) {
            throw new IOException("theme " + key + " has no package to download");
        }
        // Status 1 marks the shared bean as downloading.
        downloadBean.mDownloadStatus = 1;
        // One-element arrays let the anonymous callback pass its results back to this method after
        // await returns.
        final String[] installed = new String[1];
        final Exception[] failure = new Exception[1];
        DownloadTaskBuilder builder = DownloadManager.INSTANCE.createFileDownloader();
        builder.url = themeEntity.getRemoteUrl();
        builder.type = "theme";
        builder.key = key;
        builder.callback = new DownloadCallback() {
            @Override
            public void onProgress(float progress) {
                callback.onProgress((int) (progress * 100), key);
            }

            @Override
            public void onCompleted3(String extractedPath) {
                installed[0] = extractedPath;
            }

            @Override
            public void onError(Exception e) {
                failure[0] = e;
            }
        };
        FittingTask task = builder.build();
        // The task goes into the map before the wait, so it can be found while the download runs.
        viewModel.downloadingMap.put(key, task);
        try {
            task.await();
        } catch (InterruptedException e) {
            // On interrupt the task is cancelled so the download stops, and the exception is
            // rethrown to the quiet catch in subscribe.
            task.cancel();
            throw e;
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        // Neither an error nor a path means the task ended without extracting anything, which is
        // treated as a cancel.
        if (installed[0] == null) {
            throw new IOException("theme download cancelled: " + key);
        }
        themeEntity.setInstallPath(installed[0]);
        themeEntity.updateLocalMd5();
        themeEntity.setDownloadStatus(2);
        // The entity is saved only after path, md5 and status are all set, so the stored row never
        // shows a half-installed theme.
        ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().save(themeEntity);
        AppLogger.info(TAG, "theme installed key = " + key + " path = " + installed[0]);
    }

    private static CameraConfigEntity loadCameraConfig(String key) {
        EffectDao dao = ResourceDataBase.DatabaseHolder.instance.getEffectDao();
        // A stored config bound to this key is reused; otherwise a new default is saved and given
        // the id the save returns, so the next load finds it.
        CameraConfigEntity config = dao.getByThemeKey(key);
        if (config == null) {
            config = new CameraConfigEntity();
            config.setBindThemeKey(key);
            config.setId(dao.save(config));
        }
        return config;
    }
}
