/*
 * Shares state with the display: its recording flag, muxer, frame count, thumbnail and encode
 * callback. Only the two known encoder kinds are served; any other kind skips the frame. The pixel
 * buffer is kept between frames and reused while the encoder's size stays the same.
 */
package com.renvizo.camera.display;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import encoder.MediaEncoder;
import encoder.MediaMuxerWrapper;
import encoder.MediaSurfaceEncoder;
import encoder.MediaVideoEncoder;
import render.EncodeVideoCallback;

/**
 * Called on the GL thread after each frame is drawn while a recording runs: reads the frame back
 * at the encoder's size and hands it to the video encoder.
 */
public final class EncodeFrameListener {
    public final BaseCameraDisplay display;
    public ByteBuffer pixels;

    public EncodeFrameListener(BaseCameraDisplay display) {
        this.display = display;
    }

    public void onFrame(int textureId, long timestampNs) {
        MediaMuxerWrapper muxer = display.muxerWrapper;
        if (!display.recording || muxer == null) {
            return;
        }
        MediaEncoder encoder = muxer.videoEncoder;
        int width;
        int height;
        if (encoder instanceof MediaVideoEncoder) {
            width = ((MediaVideoEncoder) encoder).width;
            height = ((MediaVideoEncoder) encoder).height;
        } else if (encoder instanceof MediaSurfaceEncoder) {
            width = ((MediaSurfaceEncoder) encoder).width;
            height = ((MediaSurfaceEncoder) encoder).height;
        } else {
            return;
        }
        // Four bytes per pixel: a 720x1280 encoder needs 3,686,400 bytes.
        int size = width * height * 4;
        if (pixels == null || pixels.capacity() != size) {
            pixels = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
        pixels.clear();
        display.readFrame(textureId, width, height, pixels);
        pixels.rewind();
        // A count of zero marks the first frame of this recording.
        if (display.recordedFrames == 0) {
            display.recordThumbnail = thumbnail(pixels, width, height);
            // Copying into the bitmap moves the buffer's position, so it is rewound again before
            // encoding.
            pixels.rewind();
        }
        if (encoder instanceof MediaVideoEncoder) {
            ((MediaVideoEncoder) encoder).encodeFrame(pixels);
        } else {
            ((MediaSurfaceEncoder) encoder).encodeFrame(pixels);
        }
        display.recordedFrames++;
        EncodeVideoCallback callback = display.encodeVideoCallback;
        if (callback != null) {
            // Nanoseconds become microseconds here: 33,000,000 ns is passed as 33,000.
            callback.onFrameEncoded(timestampNs / 1000L);
        }
        // Leaves the default framebuffer bound for drawing that follows.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** The first frame turned upright at a quarter of its size. */
    private static Bitmap thumbnail(ByteBuffer rgba, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(rgba);
        Matrix matrix = new Matrix();
        // The negative y scale flips the rows upright, since GL rows start at the bottom; 720x1280
        // becomes 180x320.
        matrix.preScale(0.25f, -0.25f);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
