/*
 * Robolectric shadow standing in for the device's EGL driver as GLSurfaceView reaches it (its
 * EglHelper; the EGL10 implementation is native and not loadable here): the display, context and
 * window surface are taken as made, so GLSurfaceView's GL thread runs its renderer. GLES calls do
 * nothing under Robolectric.
 */
package com.renvizo.camera.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.microedition.khronos.opengles.GL;

@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper {
    /** EGL10.EGL_SUCCESS. */
    private static final int EGL_SUCCESS = 0x3000;

    @Implementation
    protected void start() {
    }

    @Implementation
    protected boolean createSurface() {
        return true;
    }

    @Implementation
    protected GL createGL() {
        return null;
    }

    @Implementation
    protected int swap() {
        return EGL_SUCCESS;
    }

    @Implementation
    protected void destroySurface() {
    }

    @Implementation
    protected void finish() {
    }
}
