/*
 * Wraps a native encoder from the "x264_codec" library. The constructor creates a native instance
 * and keeps its handle, and each public method passes that handle to a native call. close releases
 * the instance and sets the handle to 0, so any later call passes 0.
 */
package com.renvizo.lib_x264;

import java.nio.ByteBuffer;

public class X264Encoder {
    public long nativeHandle = 0;

    public X264Encoder (int width, int height) {
        nativeHandle = create(width, height);
    }

    public final int encodeFrame(byte[] input, ByteBuffer output, int[] outSize) {
        return encode(nativeHandle, input, output, outSize);
    }

    public final byte[] getSps() {
        return getSPS(nativeHandle);
    }
    public final byte[] getPps() {
        return getPPS(nativeHandle);
    }

    public final void initialize() {
        init(nativeHandle);
    }

    /**
     * The arguments reach the native flush in the order output, then outSize, which is the reverse
     * of this method's parameter order.
     */
    public final int flushFrames(int[] outSize, ByteBuffer output) {
        return flush(nativeHandle, output, outSize);
    }

    public final void close() {
        release(nativeHandle);
        nativeHandle = 0;
    }

    private native long create(int width, int height);
    private native int init(long handle);
    private native int encode(long handle, byte[] input, ByteBuffer output, int[] outSize);
    private native int flush(long hanle, ByteBuffer output, int[] outSize);
    private native void release(long handle);
    private native byte[] getSPS(long handle);
    private native byte[] getPPS(long handle);

    static {
        // Runs when the class is initialised, so the library is loaded before any native method
        // can be called.
        System.loadLibrary("x264_codec");
    }
}
