/*
 * Creates and destroys the EGL window surfaces for a GLSurfaceView, passing the given config and
 * window straight through.
 */
package com.renvizo.preview.preview;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * 重写生产方法
 */
public final class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
    @Override
    public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, Object window) {
        // The list holds only its EGL_NONE terminator, so every surface attribute keeps its
        // default.
        int[] attributeList = {
                EGL10.EGL_NONE
        };
        return egl.eglCreateWindowSurface(display, eglConfig, window, attributeList);
    }

    @Override
    public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
