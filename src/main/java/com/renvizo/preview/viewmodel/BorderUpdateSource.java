/*
 * Turns the callback-style download into an RxJava source. The subscribing thread builds the task
 * and registers it in the view model's downloadingMap under the key while it runs. It then blocks
 * in await until the download ends and reads the results the callback stored. The emitter is
 * called only after that wait, from the subscribing thread.
 */
package com.renvizo.preview.viewmodel;

import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BorderEntity;

import java.io.IOException;
import java.util.Collections;

import download.DownloadCallback;
import download.DownloadManager;
import download.DownloadTaskBuilder;
import download.FittingTask;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Downloads a border whose package changed on the server, unpacks it into the border's folder,
 * records it as installed in the border table and emits it. Progress goes to the given callback.
 */
public final class BorderUpdateSource implements ObservableOnSubscribe<BorderEntity> {

    private final ThemesViewModel viewModel;
    private final BorderEntity border;
    private final String key;
    private final DownloadCallback progressCallback;

    public BorderUpdateSource(ThemesViewModel viewModel, BorderEntity border, String key, DownloadCallback progressCallback) {
        this.viewModel = viewModel;
        this.border = border;
        this.key = key;
        this.progressCallback = progressCallback;
    }

    @Override
    public void subscribe(ObservableEmitter<BorderEntity> emitter) {
        // One-element arrays let the anonymous callback store a result that this method reads
        // after await returns.
        final String[] installed = new String[1];
        final Exception[] failure = new Exception[1];
        DownloadTaskBuilder builder = DownloadManager.INSTANCE.createFileDownloader();
        builder.url = border.getRemoteUrl();
        builder.type = "fit";
        builder.key = key;
        builder.callback = new DownloadCallback() {
            @Override
            public void onProgress(float progress) {
                progressCallback.onProgress(progress);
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
        viewModel.downloadingMap.put(key, task);
        try {
            task.await();
        } catch (InterruptedException e) {
            // The load was disposed: the download stops and nobody waits for its result.
            task.cancel();
            // Restores the interrupt flag that catching the exception cleared; nothing is emitted
            // on this path.
            Thread.currentThread().interrupt();
            return;
        } finally {
            // The key leaves downloadingMap whether the wait ends normally or is interrupted.
            viewModel.downloadingMap.remove(key);
        }
        // A reported error takes precedence over any extracted path.
        if (failure[0] != null) {
            // tryOnError drops the error when the subscriber has already disposed, instead of
            // passing it to RxJava's global error handler.
            emitter.tryOnError(failure[0]);
            return;
        }
        // Neither a path nor an error arrived, so the download ended without completing, and this
        // is reported as an IOException.
        if (installed[0] == null) {
            emitter.tryOnError(new IOException("border download cancelled: " + key));
            return;
        }
        // The entity gets its path, local MD5 and status 2 before it is saved, so the stored row
        // and the emitted object match.
        border.setInstallPath(installed[0]);
        border.updateLocalMd5();
        border.setDownloadStatus(2);
        ResourceDataBase.DatabaseHolder.instance.getStartUpDao().saveAll(Collections.singletonList(border));
        emitter.onNext(border);
        emitter.onComplete();
    }
}
