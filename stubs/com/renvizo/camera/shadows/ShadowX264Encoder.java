/*
 * Robolectric shadow standing in for the native x264 encoder behind
 * com.renvizo.lib_x264.X264Encoder (libx264_codec, not rebuilt): no library is loaded, and each
 * frame is "encoded" by passing its bytes through unchanged.
 */
package com.renvizo.camera.shadows;

import com.renvizo.lib_x264.X264Encoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(X264Encoder.class)
public class ShadowX264Encoder {
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1f};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long create(int width, int height) {
        return 1L;
    }

    @Implementation
    protected int init(long handle) {
        return 0;
    }

    @Implementation
    protected int encode(long handle, byte[] input, ByteBuffer output, int[] outSize) {
        int length = Math.min(input.length, output.remaining());
        output.put(input, 0, length);
        outSize[0] = length;
        return 0;
    }

    @Implementation
    protected int flush(long handle, ByteBuffer output, int[] outSize) {
        outSize[0] = 0;
        return 0;
    }

    @Implementation
    protected void release(long handle) {
    }

    @Implementation
    protected byte[] getSPS(long handle) {
        return SPS.clone();
    }

    @Implementation
    protected byte[] getPPS(long handle) {
        return PPS.clone();
    }
}
