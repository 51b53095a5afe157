/*
 * Receives raw frame bytes with their size, image format, timestamp and a fast-buffer flag;
 * clearFirstFrame does nothing unless overridden.
 */
package com.renvizo.core.player.video.internal.callback;

public interface BufferCallback {
    void onBuffer(byte[] data, int width, int height, int imageFormat, long timeStamp, boolean
            isFastBuffer);

    default void clearFirstFrame() {

    }
}
