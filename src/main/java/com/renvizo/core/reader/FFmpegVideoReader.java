/*
 * Reads video frames through native FFmpeg code and hands them out as YUV 4:2:0 byte frames.
 * initReader must succeed first: it opens the file natively, copies the stream info into fields
 * and allocates one direct buffer sized for a full frame. decoderFrame and seekFrame then have the
 * native side write a frame into that buffer and return its index, and constructFrame copies the
 * bytes into an array from the static FrameDataPool, shared by all readers under a class lock,
 * before wrapping it in a VideoFrame. release frees the native reader.
 */
package com.renvizo.core.reader;

import AppLogger.Logger2;

import android.graphics.ImageFormat;
import android.util.Size;

import androidx.paging.AppHelpers;

import videoreader.VideoReader;

import frame.BaseFrame;
import frame.VideoFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class FFmpegVideoReader implements VideoReader {
    static {
        // Runs once at class initialization, before any native method here can be called; a
        // missing library makes class loading fail with UnsatisfiedLinkError.
        System.loadLibrary("st_multi_media");
        System.loadLibrary("st_ffmpeg");
    }


    private   String  TAG = FFmpegVideoReader.class.getSimpleName();
    private long nativeHandle = 0L;
    private int  mColorSpace;
    private      int          mFrameFormat;
    private      int          mLastFrameDataIndex  = 0;
    private      long         mTrimIn              = -1;
    private      long         mTrimOut             = -1;
    private      Size         mFrameSize;
    /**
     * Direct, native-order buffer that native decode and seek write into; created by initReader
     * and reused for every frame, so its contents change on each call.
     */
    private      ByteBuffer   mFrameBuffer;
    private int mRotate = 0;
    private int mWidth, mHeight;
    private long mDuration;
    private float mFps;
    private long mBitrate = 0;


    /**
     * Returns null when the native call reported a negative index; otherwise the frame's data is a
     * heap copy that survives the next native write into mFrameBuffer.
     */
    private VideoFrame constructFrame(long frameIndex) {
        if (frameIndex < 0) {
            return null;
        }
        VideoFrame frame = new VideoFrame(frameIndex, mFrameFormat, mFrameBuffer);
        frame.size = mFrameSize;
        frame.width = frame.size.getWidth();
        if (mLastFrameDataIndex < 1) {
            mLastFrameDataIndex++;
        } else {
            mLastFrameDataIndex = 0;
        }
        // Rewinds so the copy below reads from the first byte the native side wrote.
        mFrameBuffer.position(0);
        int frameDataSize = getFrameCapacity();
        FrameDataPool.FrameBuffer frameBuffer = null;
        // The pool is static, so locking on the class keeps readers on different threads from
        // picking or evicting the same entry.
        synchronized (FrameDataPool.class) {
            for (FrameDataPool.FrameBuffer pooled : FrameDataPool.buffers) {
                if (frameDataSize == 0 && !pooled.inUse) {
                    frameBuffer = pooled;
                    break;
                }
            }
            if (frameBuffer == null) {
                ArrayList<FrameDataPool.FrameBuffer> buffers = FrameDataPool.buffers;
                // Pool is full: drop the first buffer that is not in use
                if (buffers.size() >= 3) {
                    FrameDataPool.FrameBuffer unused = null;
                    for (FrameDataPool.FrameBuffer pooled : buffers) {
                        if (!pooled.inUse) {
                            unused = pooled;
                            break;
                        }
                    }
                    // If every pooled buffer is in use, nothing is removed and the new buffer is
                    // still added, so the pool can grow past three entries.
                    if (unused != null) {
                        buffers.remove(unused);
                    } else {
                        Logger2.error("FrameDataPool", "all Frame res are used, need debug!!!", null);
                    }
                }
                frameBuffer = new FrameDataPool.FrameBuffer();
                frameBuffer.inUse = false;
                frameBuffer.data = null;
                frameBuffer.data = new byte[frameDataSize];
                FrameDataPool.buffers.add(frameBuffer);
            }
        }
        // Copies data.length bytes from the start of the direct buffer; NIO throws
        // BufferUnderflowException if fewer bytes remain.
        mFrameBuffer.get(frameBuffer.data);
        frame.data = frameBuffer.data;
        frame.colorSpace = mColorSpace;
        frame.rotate = mRotate;
        frame.frameBuffer = frameBuffer;
        return frame;
    }

    /**
     * Maps color primaries and transfer values to a color space code: transfer 1 gives 2 with
     * primaries 1, else 3; transfer 5 or 6 gives 1 with primaries 1, else 0; any other transfer
     * gives -1, so primaries 1 with transfer 6 give 1.
     */
    private int getColorSpace(long colorPrimaries, long colorTrc) {

        int colorspace = -1;
        if (colorTrc == 1) {
            if (colorPrimaries == 1) {
                colorspace = 2;
            } else {
                colorspace = 3;
            }
        } else if (colorTrc == 6 || colorTrc == 5) {
            if (colorPrimaries == 1) {
                colorspace = 1;
            } else {
                colorspace = 0;
            }
        }
        AppHelpers.logInfo("getColorSpace colorspace=", colorspace, TAG, null);
        return colorspace;
    }

    private int getFrameCapacity() {
        // Full-size luma plane plus two quarter-size chroma planes, matching the YUV_420_888
        // format set in initReader; 1920x1080 gives 2,073,600 x 1.5 = 3,110,400 bytes, with the
        // product formed in int before scaling.
        return (int) (mFrameSize.getHeight() * mFrameSize.getWidth() * 1.5);
    }

    /**
     * Depends on mFrameSize, so it can only run after initReader has read the video size.
     */
    private ByteBuffer initByteBuffer() {
        ByteBuffer byteBuffer =
                ByteBuffer.allocateDirect(getFrameCapacity()).order(ByteOrder.nativeOrder());
        byteBuffer.position(0);
        return byteBuffer;
    }

    /**
     * Returns false whatever happens; failures show up instead as a negative initReader result or
     * a null frame.
     */
    @Override
    public boolean hasError() {
        return false;
    }

    public void releaseFrameRes() {
    }

    public void cancelSeek() {
        nativeSeekCancel();
    }

    @Override
    public BaseFrame decoderFrame(long sampleTime) {
        // Needs a prior initReader that returned a non-negative value, otherwise mFrameBuffer is
        // still null; the rewind lets the native write start at byte 0.
        mFrameBuffer.position(0);
        long frameIndex = nativeDecodeFrame(sampleTime, mFrameBuffer);
        return constructFrame(frameIndex);
    }

    @Override
    public int initReader(String path) {
        // Passes -1 for both trim bounds, the values mTrimIn and mTrimOut start with.
        return initReader(path, -1, -1);
    }

    public int initReader(String path, long trimIn, long trimOut) {
        int ret = nativeInitReader(path, trimIn, trimOut);
        if (ret >= 0) {
            // Info array as read here: 0 width, 1 height, 3 duration, 4 and 5 frame rate numerator
            // and denominator, 6 frame capacity (logged only), 7 color primaries, 8 transfer, 9
            // rotation, 10 bitrate.
            long[] result = nativeGetVideoInfo();
            mFrameSize = new Size((int) result[0], (int) result[1]);
            mDuration = result[3];
            mWidth = (int) result[0];
            mHeight = (int) result[1];
            // Float division, so 30000 / 1001 gives about 29.97; a zero denominator yields
            // Infinity or NaN rather than an exception.
            mFps = result[4] * 1.0F / result[5];
            long frameCapacity = result[6];
            // Must follow the mFrameSize assignment, since the buffer size is computed from it.
            mFrameBuffer = initByteBuffer();
            mFrameFormat = ImageFormat.YUV_420_888;
            mColorSpace = getColorSpace(result[7], result[8]);;
            mRotate = (int) result[9];
            mBitrate = result[10];
            Logger2.info(TAG, "frameCapacity " + frameCapacity + " mFps= " + mFps  + " mRotate=" + mRotate + " mFrameSize=" + mFrameSize, null);
        }
        return ret;
    }

    @Override
    public BaseFrame seekFrame(long sampleTime, int seekmode) {
        // seekmode is not passed on; the native seek takes only the time and the shared buffer.
        mFrameBuffer.position(0);
        long frameIndex = nativeSeekFrame(sampleTime, mFrameBuffer);
        return constructFrame(frameIndex);
    }

    @Override
    public void release() {
        nativeRelease();
    }

    public long getDuration() {
        return mDuration;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public float getFps() {
        return mFps;
    }

    /**
     * Returns 0 without changing the reader; trim bounds reach native code only through
     * initReader(path, trimIn, trimOut).
     */
    @Override
    public int setTrim(long trimIn, long trimOut) {
        return 0;
    }

    public int flush() {
        return 0;
    }

    public void setTrimRange(long start, long duration) {

    }

    public int getRotate() {
        return mRotate;
    }

    public long getBitrate() {
        return mBitrate;
    }

    private native long nativeDecodeFrame(long sampleTime, ByteBuffer frameBuffer);

    private native int nativeInitReader(String path, long trimIn, long trimOut);

    private native void nativeSetTrimRange(long start, long duration);

    private native long nativeSeekFrame(long sampleTime, ByteBuffer buffer);

    private native void nativeRelease();

    private native long[] nativeGetVideoInfo();

    private native void nativeSeekCancel();
}
