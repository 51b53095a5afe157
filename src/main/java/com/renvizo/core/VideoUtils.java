/*
 * Reads a video's duration through Android's MediaMetadataRetriever and turns each read or parse
 * failure into 0, so callers always get a number instead of an exception.
 */
package com.renvizo.core;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.IOException;

/** Facts read from a video file. */
public final class VideoUtils {

    private VideoUtils() {
    }

    /** The video's duration in milliseconds; 0 when the file can't be read. */
    public static long getDuration(String path) {
        // Null or empty paths return 0 before any retriever is created.
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key gives 0. A non-numeric value throws NumberFormatException, a
            // RuntimeException, and also ends as 0.
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                // Failures on release are swallowed so they cannot replace the value already
                // returned.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
