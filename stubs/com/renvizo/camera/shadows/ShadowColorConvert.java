/*
 * Robolectric shadow standing in for the native YUV converter behind com.renvizo.yuv.ColorConvert
 * (libjni_yuv_convert_api, not rebuilt): no library is loaded, and a YUV frame is "rendered" by
 * passing it through unchanged; the last frame is kept.
 */
package com.renvizo.camera.shadows;

import com.renvizo.yuv.ColorConvert;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ColorConvert.class)
public class ShadowColorConvert {
    public static volatile byte[] lastFrame;
    public static volatile int frameCount;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long nativeCreate() {
        return 1L;
    }

    @Implementation
    protected static void nativeDestroy(long nativeHandle) {
    }

    @Implementation
    protected static void nativeInit(long nativeHandle) {
    }

    @Implementation
    protected static void nativeRelease(long nativeHandle) {
    }

    @Implementation
    protected static int nativeRenderYuvToRgbaTexture(long nativeHandle, byte[] yuvData, int yuvWidth, int yuvHeight,
                                                      int yStride, int uStride, int vStride, boolean rgbToBgr,
                                                      int renderWidth, int renderHeight, int frameRotation) {
        lastFrame = yuvData;
        frameCount++;
        return 0;
    }

    @Implementation
    protected static void nativeSetTextureRotation(long nativeHandle, int angle, boolean flipX, boolean flipY) {
    }
}
