/*
 * Robolectric shadow standing in for the ffmpeg-based video reader behind
 * com.renvizo.core.reader.FFmpegVideoReader (libst_ffmpeg and libst_multi_media, not rebuilt): no
 * library is loaded; a file opens when it exists, reports no stream figures and decodes no frames.
 */
package com.renvizo.camera.shadows;

import com.renvizo.core.reader.FFmpegVideoReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.ByteBuffer;

@Implements(FFmpegVideoReader.class)
public class ShadowFFmpegVideoReader {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int nativeInitReader(String path, long trimIn, long trimOut) {
        return path != null && new File(path).isFile() ? 0 : -1;
    }

    /** width, height, -, duration, fps numerator, fps denominator, capacity, primaries, trc, rotation, bitrate. */
    @Implementation
    protected long[] nativeGetVideoInfo() {
        return new long[]{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0};
    }

    @Implementation
    protected long nativeDecodeFrame(long sampleTime, ByteBuffer frameBuffer) {
        return -1;
    }

    @Implementation
    protected long nativeSeekFrame(long sampleTime, ByteBuffer buffer) {
        return -1;
    }

    @Implementation
    protected void nativeSetTrimRange(long start, long duration) {
    }

    @Implementation
    protected void nativeRelease() {
    }

    @Implementation
    protected void nativeSeekCancel() {
    }
}
