/*
 * Builds a single property map from the recording and the current video ratio, lets the activity
 * add its theme properties, and sends the result as the shoot_video_stats event.
 */
package com.renvizo.preview;

import java.util.HashMap;

import capture.RecordingInfo;
import support.LogUtils;

/** Reports a finished recording: its kind (video or live), length, size, frame rate and bitrate. */
public final class VideoStatsTask implements Runnable {
    public final PreviewActivity previewActivity;
    public final String type;
    public final RecordingInfo recording;

    public VideoStatsTask(PreviewActivity previewActivity, String type, RecordingInfo recording) {
        this.previewActivity = previewActivity;
        this.type = type;
        this.recording = recording;
    }

    @Override
    public void run() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("type", type);
        // durationUs is in microseconds, and integer division by 1000 gives milliseconds, so
        // 2500700 becomes 2500.
        props.put("durationMs", recording.durationUs / 1000);
        // Sent as text, for example 1920x1080.
        props.put("size", recording.width + "x" + recording.height);
        props.put("fps", recording.fps);
        props.put("bitrate", recording.bitrate);
        props.put("ratio", PreviewActivity.sCurrVideoRatio);
        // Runs after the recording's own keys are set, so any key it writes again replaces the
        // earlier value.
        previewActivity.putThemeProps(props);
        LogUtils.trackEventWithProps("shoot_video_stats", props);
    }
}
