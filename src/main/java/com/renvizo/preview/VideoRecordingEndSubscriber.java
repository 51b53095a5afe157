/*
 * Finishes a video recording off the main thread. It reads the file's real duration, frame rate
 * and bitrate, writes the duration to the matching in-memory media entry and to every database row
 * with that path, and copies the file to the album. PreviewCaptureCallback.onVideoRecordingEnd
 * runs it on Schedulers.single() and handles its success on the main thread with
 * LastTimeUpdateConsumer. The autoSave flag is the live-recording flag captured at recording
 * start: when it is set, the copy goes through the view model and a preference, otherwise through
 * PreviewActivity.saveToAlbum.
 */
package com.renvizo.preview;

import com.renvizo.common.tools.KExecutors;
import com.renvizo.common.utils.CommonUtils;
import com.renvizo.common.utils.RxUtils;
import com.renvizo.core.reader.FFmpegVideoReader;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.utils.DelaySource;
import com.renvizo.preview.utils.RunnableConsumer;
import com.renvizo.preview.viewmodel.AudioCheckTask;
import com.renvizo.preview.viewmodel.PreviewViewModel;
import com.renvizo.preview.viewmodel.SaveToAlbumErrorConsumer;
import com.renvizo.preview.viewmodel.SaveToAlbumSource;
import com.renvizo.preview.viewmodel.SaveToAlbumSuccessConsumer;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import capture.RecordingInfo;
import resourcedao.FitDao;

public final class VideoRecordingEndSubscriber implements SingleOnSubscribe<Object> {
    public final boolean autoSave;
    public final PreviewCaptureCallback captureCallback;
    public final RecordingInfo recording;
    public final String path;

    public VideoRecordingEndSubscriber(PreviewCaptureCallback captureCallback, RecordingInfo recording, String path, boolean autoSave) {
        this.captureCallback = captureCallback;
        this.recording = recording;
        this.path = path;
        this.autoSave = autoSave;
    }

    @Override
    public final void subscribe(SingleEmitter<Object> singleEmitter) throws Exception {
        MediaEntity mediaEntity;
        // Clears the auto-restart flag that FileSizeAlmostMaxRunnable sets just before it stops a
        // recording.
        this.captureCallback.previewActivity.mAutoRestartRecording = false;
        RecordingInfo recordingInfo = this.recording;
        PreviewActivity previewActivity = this.captureCallback.previewActivity;
        long duration = 0;
        // Only recorder type 0 has its metadata read back from the file; for any other type
        // duration stays 0, so the entry's stored duration is left as it is.
        if (recordingInfo.recorderType == 0) {
            FFmpegVideoReader videoReader = new FFmpegVideoReader();
            videoReader.initReader(this.path);
            duration = videoReader.getDuration();
            recordingInfo.fps = videoReader.getFps();
            recordingInfo.duration = videoReader.getDuration();
            recordingInfo.bitrate = videoReader.getBitrate();
            videoReader.release();
            PreviewViewModel previewViewModel = previewActivity.previewViewModel;
            cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("hasAudioPermission "), previewViewModel.hasAudioPermission, "PreviewViewModel");
            // hasAudioPermission is refreshed in onVideoRecordingStart; when it was granted,
            // AudioCheckTask runs on the IO scheduler after an 800 ms delay.
            if (previewViewModel.hasAudioPermission) {
                Single.create(new DelaySource()).delay(800L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).subscribe(new RunnableConsumer(new AudioCheckTask(this.path, recordingInfo)));
            }
        }
        // With an empty media list neither the duration update nor any album copy happens. The
        // search runs from the newest entry backwards, so if the path appears twice the latest
        // entry wins; with no match mediaEntity ends as null.
        if (previewActivity.mMediaList.size() > 0) {
            int size = previewActivity.mMediaList.size() - 1;
            while (true) {
                if (size < 0) {
                    mediaEntity = null;
                    break;
                }
                mediaEntity = previewActivity.mMediaList.get(size);
                if (!mediaEntity.getPath().equals(this.path)) {
                    size--;
                    continue;
                }
                if (duration > 0) {
                    mediaEntity.setDuration(duration);
                }
                previewActivity.getClass();
                com.renvizo.preview.db.Migration1To2 companion = ResourceDataBase.migration1To2;
                FitDao mediaDao = ResourceDataBase.DatabaseHolder.instance.getFitDao();
                // Every stored row with this path receives the entry's duration, which is the
                // entry's earlier value when the file reported 0.
                List<MediaEntity> mediaList = mediaDao.queryAll();
                if (!CommonUtils.isEmpty(mediaList)) {
                    for (int index = 0; index < mediaList.size(); index++) {
                        MediaEntity mediaEntity2 = mediaList.get(index);
                        if (mediaEntity2 != null && mediaEntity2.getPath().equals(mediaEntity.getPath())) {
                            mediaEntity2.setDuration(mediaEntity.getDuration());
                            ResourceDataBase.DatabaseHolder.instance.getMediaDao().update(mediaEntity2);
                        }
                    }
                }
                break;
            }
            if (this.autoSave) {
                PreviewViewModel previewViewModel = previewActivity.previewViewModel;
                BaseResEntity baseResEntity = previewActivity.mThemeEntity;
                // A missing theme gives an empty name for the album copy.
                String themeName = baseResEntity == null ? "" : baseResEntity.name;
                if (mediaEntity == null) {
                    previewViewModel.getClass();
                } else {
                    // The "key_auto_save_media" preference defaults to true, so the copy is made
                    // unless false has been stored under that key.
                    boolean autoSaveToAlbum = previewViewModel.spUtils.preferences.getBoolean("key_auto_save_media", true);
                    androidx.paging.AppHelpers.logDebug("copyLive autoSaveToAlbum :", autoSaveToAlbum, "PreviewViewModel");
                    if (autoSaveToAlbum) {
                        Single.create(new SaveToAlbumSource(mediaEntity, themeName)).compose(RxUtils.ioToMain).subscribe(new SaveToAlbumSuccessConsumer(), new SaveToAlbumErrorConsumer());
                    }
                }
            } else {
                // durationUs is in microseconds while saveToAlbum takes milliseconds: 5,000,000 µs
                // becomes 5000.
                this.captureCallback.previewActivity.saveToAlbum(this.path, true, previewActivity.mAlbumDir + new File(this.path).getName(), this.recording.durationUs / 1000);
            }
        }
        // Success is emitted before the stats task is queued, so LastTimeUpdateConsumer does not
        // wait for it; the "live" or "video" label comes from isLiveMode() at this moment, not
        // from the captured autoSave flag.
        singleEmitter.onSuccess("");
        KExecutors.getIO().execute(new VideoStatsTask(previewActivity, previewActivity.isLiveMode() ? "live" : "video", this.recording));
    }
}
