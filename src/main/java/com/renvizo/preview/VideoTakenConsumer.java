/*
 * Turns a finished recording into a MediaEntity on the main thread once its thumbnail file has
 * been written, then adds it to the activity's media list and thumbnail strip and persists the
 * take mode. It also keeps a snapshot of the effects that were active, stored in EffectListCache
 * under the video's path. PreviewCaptureCallback.onVideoTaken builds it with the same thumbnail
 * path that ThumbnailSaveSubscriber has just written. It ends by restoring the take mode through
 * RestoreTakeModeRunnable.
 */
package com.renvizo.preview;

import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SPUtils;
import com.renvizo.core.Effect;
import com.renvizo.core.EffectGroup;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.MediaEntity;

import io.reactivex.functions.Consumer;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import cache.EffectListCache;
import capture.VideoResult;
import support.LogUtils;

public final class VideoTakenConsumer implements Consumer<Object> {
    public final PreviewCaptureCallback captureCallback;
    public final VideoResult videoInfo;
    public final String thumbnailPath;

    public VideoTakenConsumer(PreviewCaptureCallback captureCallback, VideoResult videoInfo, String thumbnailPath) {
        this.captureCallback = captureCallback;
        this.videoInfo = videoInfo;
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        // The media type is 3 when the current take mode is 3 and 1 for every other mode; the
        // thumbnail path is stored exactly as it was passed in.
        com.renvizo.camera.size.Size videoSize = new com.renvizo.camera.size.Size(this.videoInfo.width, this.videoInfo.height);
        MediaEntity mediaEntity = new MediaEntity(this.videoInfo.file.getPath(), this.captureCallback.previewActivity.mTakeMode == 3 ? 3 : 1, videoSize, videoSize, this.videoInfo.rotation, this.thumbnailPath);
        PreviewActivity previewActivity = this.captureCallback.previewActivity;
        // The duration is measured from mVideoStartTime, set in onVideoRecordingStart, so it has
        // to be logged before the field is reset to 0 below.
        LogUtils.info("PreviewActivity", " take video duration = " + (System.currentTimeMillis() - previewActivity.mVideoStartTime) + ",mCurrentTakeMode = " + previewActivity.mTakeMode);
        // One timestamp is shared by capture, original capture and edit time, so a new video
        // starts with all three equal.
        long currentTimeMillis = System.currentTimeMillis();
        mediaEntity.setCaptureTime(currentTimeMillis);
        mediaEntity.setOriginalCaptureTime(currentTimeMillis);
        mediaEntity.setEditTime(currentTimeMillis);
        mediaEntity.setFilterSource(previewActivity.mEffectController.getFilterSource());
        if (previewActivity.isLiveMode()) {
            previewActivity.mSkinFragment.onLiveCaptureEnd();
        }
        CameraConfigEntity cameraConfigEntity = previewActivity.mThemeEntity.getCameraConfigEntity();
        mediaEntity.setThumbnailScaleType(cameraConfigEntity.getThumbnailScaleTypeInt(previewActivity.mTakeMode, PreviewActivity.sCurrVideoRatio));
        mediaEntity.setCombineStatus(cameraConfigEntity.getCombineVideo());
        previewActivity.mMediaList.add(mediaEntity);
        previewActivity.onMediaAdded(mediaEntity);
        previewActivity.mVideoStartTime = 0L;
        previewActivity.thumbnailFragment.setMediaList(previewActivity.mMediaList, true);
        ConcurrentHashMap instances = SPUtils.INSTANCES;
        SPGlobal.getNameSPUtils().putInt("takeMode", previewActivity.mTakeMode);
        ArrayList arrayList = new ArrayList();
        AbstractList effects = arrayList;
        BaseCameraDisplay cameraDisplay = previewActivity.mCameraView.getCameraDisplay();
        // In snapshot mode the stored list holds only mSnapshotEffect; otherwise every effect is
        // copied, so later edits to the live preview group do not change what is recorded for this
        // file.
        if (cameraDisplay != null && cameraDisplay.settings.captureMode == shared.CameraSettings.CAPTURE_MODE_SNAPSHOT) {
            arrayList.add(previewActivity.mSnapshotEffect);
        } else {
            EffectGroup effectGroup = previewActivity.mEffectGroup;
            LinkedList linkedList = new LinkedList();
            for (Effect effect : effectGroup.effects) {
                linkedList.add(effect.copy());
            }
            effects = linkedList;
        }
        List<MediaEntity> list = previewActivity.mMediaList;
        if (list != null) {
            list.size();
        }
        EffectListCache effectListCache = EffectListCache.INSTANCE;
        // Keyed by file path, so a later video saved at the same path replaces this entry.
        effectListCache.effectsByPath.put(mediaEntity.getPath(), effects);
        // accept already runs on the main thread because onVideoTaken observes on
        // AndroidSchedulers.mainThread(), so runOnUiThread runs the restore at once instead of
        // queuing it.
        previewActivity.runOnUiThread(new RestoreTakeModeRunnable(this));
    }
}
