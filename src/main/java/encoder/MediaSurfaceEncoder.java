package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.renvizo.lib_x264.X264Encoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Software encoder of a recording (the "soft encoder" setting): frames read back from the GL
 * surface are turned into I420 and encoded with x264 on the encoder thread.
 */
public final class MediaSurfaceEncoder extends MediaEncoder {
    public static final String MIME_TYPE = "video/avc";

    public final int width;
    public final int height;
    public final int rotation;
    public X264Encoder x264;
    public ByteBuffer outputBuffer;
    public final int[] outSize = new int[1];
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>(3);
    private final LinkedBlockingQueue<Long> timestamps = new LinkedBlockingQueue<>(3);

    public MediaSurfaceEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height,
                               int rotation) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public void prepare() throws IOException {
        trackIndex = -1;
        muxerStarted = isEOS = false;
        x264 = new X264Encoder(width, height);
        x264.initialize();
        outputBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2 + 1024);
        if (rotation % 360 != 0) {
            muxer.muxer.setOrientationHint((rotation % 360 + 360) % 360);
        }
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    /** Queues one RGBA frame (as glReadPixels leaves it); a frame is dropped while three wait. */
    public void encodeFrame(ByteBuffer rgba) {
        if (!isCapturing || requestStop) {
            return;
        }
        byte[] i420 = YuvConverter.rgbaToI420(rgba, width, height);
        synchronized (frames) {
            if (frames.offer(i420)) {
                timestamps.offer(getPTSUs());
            }
        }
        frameAvailableSoon();
    }

    @Override
    protected void signalEndOfInputStream() {
        isEOS = true;
    }

    @Override
    protected void drain() {
        if (x264 == null) {
            return;
        }
        while (true) {
            byte[] frame;
            long pts;
            synchronized (frames) {
                frame = frames.poll();
                Long time = timestamps.poll();
                pts = time == null ? getPTSUs() : time;
            }
            if (frame == null) {
                break;
            }
            outputBuffer.clear();
            int result = x264.encodeFrame(frame, outputBuffer, outSize);
            if (result >= 0 && outSize[0] > 0) {
                writeEncoded(outSize[0], pts, 0);
            }
        }
        if (isEOS) {
            outputBuffer.clear();
            while (x264.flushFrames(outSize, outputBuffer) > 0 && outSize[0] > 0) {
                writeEncoded(outSize[0], getPTSUs(), 0);
                outputBuffer.clear();
            }
        }
    }

    private void writeEncoded(int size, long ptsUs, int flags) {
        if (!muxerStarted) {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            byte[] sps = x264.getSps();
            byte[] pps = x264.getPps();
            if (sps != null) {
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            }
            if (pps != null) {
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            }
            addTrackAndStart(format);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, size, ptsUs, flags | (isKeyFrame(size) ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0));
        outputBuffer.position(0);
        outputBuffer.limit(size);
        muxer.writeSampleData(trackIndex, outputBuffer, info);
        lastPtsUs = ptsUs;
        prevOutputPtsUs = ptsUs;
    }

    private boolean isKeyFrame(int size) {
        for (int i = 0; i + 3 < size; i++) {
            if (outputBuffer.get(i) == 0 && outputBuffer.get(i + 1) == 0 && outputBuffer.get(i + 2) == 1
                    && (outputBuffer.get(i + 3) & 0x1f) == 5) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void release() {
        super.release();
        if (x264 != null) {
            x264.close();
            x264 = null;
        }
    }
}
