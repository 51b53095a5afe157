/*
 * RxJava error consumer that logs a failed takePictureSnapshot, with its throwable, under the
 * BaseCameraDisplay tag.
 */
package com.renvizo.camera.display;

import com.renvizo.common.utils.LogUtils;

import io.reactivex.functions.Consumer;

/**
 * takePictureSnapshot 出错时记录日志的 Consumer。
 */
public final class SnapshotErrorConsumer implements Consumer {

    @Override
    public final void accept(Object o) throws Exception {
        // The value is cast to Throwable, so any other type throws ClassCastException.
        LogUtils.e("BaseCameraDisplay", "takePictureSnapshot error", (Throwable) o);
    }
}
