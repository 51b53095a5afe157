package com.sensetime.renderlib;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL checks of the render library.
 */
public final class GLUtil {
    private GLUtil() {
    }

    /** Logs every pending GL error with the step it follows; returns the last one, or GL_NO_ERROR. */
    public static int checkGLError(String op) {
        int last = GLES20.GL_NO_ERROR;
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("GLUtil", op + ": glError 0x" + Integer.toHexString(error));
            last = error;
        }
        return last;
    }
}
