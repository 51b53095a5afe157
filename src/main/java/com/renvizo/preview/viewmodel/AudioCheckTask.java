/*
 * Opens the recording at the stored path with MediaExtractor and scans each track's MIME type,
 * returning at the first audio track. Only when no track is audio does it log a warning and send
 * the event, with fields taken from the RecordingInfo.
 */
package com.renvizo.preview.viewmodel;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.util.HashMap;

import capture.RecordingInfo;
import logging.AppLogger;

/**
 * Checks that a finished recording holds an audio track although the microphone was granted, and
 * reports a recording without one ("video_no_audio", with the recorder type and length).
 */
public final class AudioCheckTask implements Runnable {

    private final String path;
    private final RecordingInfo recordingInfo;

    public AudioCheckTask(String path, RecordingInfo recordingInfo) {
        this.path = path;
        this.recordingInfo = recordingInfo;
    }

    @Override
    public void run() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // A track whose format gives no MIME string is skipped rather than counted as
                // audio.
                if (mime != null && mime.startsWith("audio/")) {
                    return;
                }
            }
            HashMap<String, Object> props = new HashMap<>();
            props.put("recorder_type", recordingInfo.recorderType);
            props.put("duration", recordingInfo.duration);
            AppLogger.warn("PreviewViewModel", "recording without audio: " + path, null);
            AppLogger.onEvent("video_no_audio", props);
        } catch (Exception e) {
            AppLogger.error("PreviewViewModel", "audio check failed: " + path, e);
        } finally {
            // The extractor is released on every path, including the early return once audio is
            // found.
            extractor.release();
        }
    }
}
