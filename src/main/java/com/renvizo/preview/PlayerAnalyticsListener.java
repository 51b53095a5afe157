/*
 * Extends ExoPlayer's EventLogger, so the usual event logging still runs, and adds handling only
 * for the video input format. Either import editor can build it. Each constructor copies that
 * screen's loading view and GL preview view into the same fields, so the callback treats both
 * screens alike.
 */
package com.renvizo.preview;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.util.EventLogger;

import android.app.Activity;

import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;

import applogger.Logger2;

/**
 * The import editor's player learned the video's input format: the loading view stops and the
 * renderer takes the frame rate (as the video player of the same screen does).
 */
public final class PlayerAnalyticsListener extends EventLogger {
    public final Activity activity;
    public final CommonLoadingView loadingView;
    public final PreviewFilterGLSurfaceView glView;

    public PlayerAnalyticsListener(ImportEditActivityV2 activity) {
        this.activity = activity;
        // The views are read once, here, so they must already exist when the listener is created.
        this.loadingView = activity.loadingView;
        this.glView = activity.glView;
    }

    public PlayerAnalyticsListener(ImportEditActivity activity) {
        this.activity = activity;
        this.loadingView = activity.loadingView;
        this.glView = activity.previewView;
    }

    @Override
    public final void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format,
                                                @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
        super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
        Logger2.d("ImportEditActivityV2", "onVideoInputFormatChanged frameRate = " + format.frameRate);
        // Stopping the loading view goes through runOnUiThread, while the frame rate below is
        // written on the thread that delivers the callback.
        activity.runOnUiThread(loadingView::stopLoading);
        // The cast truncates the rate: 29.97 fps becomes 29, and an unset rate (Format.NO_VALUE,
        // -1f) becomes -1.
        glView.getPreviewRender().frameRate = (int) format.frameRate;
    }
}
