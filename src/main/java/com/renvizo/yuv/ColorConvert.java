/*
 * Java wrapper around a native YUV-to-RGBA converter. The constructor obtains a native handle, and
 * each method forwards that handle to a static native function. init and release are separate
 * native calls from creation and destruction; the handle is destroyed only when the object is
 * finalized.
 */
package com.renvizo.yuv;

public class ColorConvert {
    static {
        // Loads the native library once, when the class is initialised. If the library is missing,
        // class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("jni_yuv_convert_api");
    }

    /**
     * Holds whatever nativeCreate returned until finalize resets it to 0. It is public and
     * mutable, so outside code can change which native object the methods use.
     */
    public long nativeHandle = 0;

    public ColorConvert() {
        nativeHandle = nativeCreate();
    }

    private static native long nativeCreate();

    private static native void nativeDestroy(long nativeHandle);

    private static native void nativeInit(long nativeHandle);

    private static native void nativeRelease(long nativeHandle);

    private static native int nativeRenderYuvToRgbaTexture(long nativeHandle, byte[] yuvData,
                                                          int yuvWidth, int yuvHeight, int yStride,
                                                          int uStride, int vStride,
                                                          boolean rgbToBgr,
                                                          int renderWidth, int renderHeight, int frameRotation);

    private static native void nativeSetTextureRotation(long nativeHandle, int angle,
                                                        boolean flipX,
                                                        boolean flipY);

    public final void init() {
        nativeInit(nativeHandle);
    }

    public final void release() {
        nativeRelease(nativeHandle);
    }

    public final int renderYuvToRgbaTexture(int yuvWidth, int yuvHeight, int yStride, int uStride,
                                            int vStride, int renderWidth, int renderHeight,
                                            int frameRotation, byte[] yuvData) {
        // Always passes false for rgbToBgr, so no channel swap is requested. The native int result
        // is returned unchanged.
        return nativeRenderYuvToRgbaTexture(nativeHandle, yuvData, yuvWidth, yuvHeight, yStride,
                uStride, vStride, false,
                renderWidth, renderHeight, frameRotation);
    }

    public final void setTextureRotation(int angle, boolean flipX, boolean flipY) {
        nativeSetTextureRotation(nativeHandle, angle, flipX, flipY);
    }

    /**
     * Destruction is tied to garbage collection, so when the native object is freed is not
     * predictable. The handle is zeroed after nativeDestroy so it is not used again.
     */
    @Override
    public final void finalize() throws Throwable {
        nativeDestroy(nativeHandle);
        nativeHandle = 0;
        super.finalize();
    }
}
