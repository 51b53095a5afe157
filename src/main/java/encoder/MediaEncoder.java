package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Base of the recording encoders: one thread per encoder drains its output into the muxer. The
 * input side (frames or audio) is fed by the subclasses through {@link #encode}.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "MediaEncoder";
    protected static final int TIMEOUT_USEC = 10000;

    /** Told when an encoder is ready and when it has stopped. */
    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final Object sync = new Object();
    protected final MediaMuxerWrapper muxer;
    protected final MediaEncoderListener listener;
    protected volatile boolean isCapturing;
    protected volatile boolean requestStop;
    protected boolean isEOS;
    protected boolean muxerStarted;
    protected int trackIndex = -1;
    protected int requestDrain;
    protected MediaCodec mediaCodec;
    protected MediaCodec.BufferInfo bufferInfo;
    protected long prevOutputPtsUs;
    protected long firstPtsUs = -1;
    public long lastPtsUs;
    public Thread thread;

    protected MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        if (muxer == null) {
            throw new NullPointerException("MediaMuxerWrapper is null");
        }
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
        synchronized (sync) {
            bufferInfo = new MediaCodec.BufferInfo();
            thread = new Thread(this, getClass().getSimpleName());
            thread.start();
            try {
                sync.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public abstract void prepare() throws IOException;

    public void startRecording() {
        synchronized (sync) {
            isCapturing = true;
            requestStop = false;
            sync.notifyAll();
        }
    }

    public void stopRecording() {
        synchronized (sync) {
            if (!isCapturing || requestStop) {
                return;
            }
            requestStop = true;
            sync.notifyAll();
        }
    }

    /** Waits up to the given time for the encoder thread to finish its last output. */
    public void awaitStop(long timeoutMs) {
        Thread t = thread;
        if (t == null || t == Thread.currentThread()) {
            return;
        }
        try {
            t.join(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Asks the drain thread to look for output; returns false when not recording. */
    public boolean frameAvailableSoon() {
        synchronized (sync) {
            if (!isCapturing || requestStop) {
                return false;
            }
            requestDrain++;
            sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (sync) {
            requestStop = false;
            requestDrain = 0;
            sync.notifyAll();
        }
        boolean localRequestStop;
        boolean localRequestDrain;
        while (true) {
            synchronized (sync) {
                localRequestStop = requestStop;
                localRequestDrain = requestDrain > 0;
                if (localRequestDrain) {
                    requestDrain--;
                }
            }
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (sync) {
                    try {
                        sync.wait(50);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        synchronized (sync) {
            requestStop = true;
            isCapturing = false;
        }
    }

    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    /** Queues one input buffer; a null buffer marks the end of the stream. */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        if (!isCapturing || mediaCodec == null) {
            return;
        }
        while (isCapturing) {
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                inputBuffer.clear();
                if (buffer != null) {
                    inputBuffer.put(buffer);
                }
                if (length <= 0) {
                    isEOS = true;
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
                }
                break;
            }
        }
    }

    /** Moves every finished output buffer into the muxer. */
    protected void drain() {
        if (mediaCodec == null) {
            return;
        }
        int count = 0;
        while (isCapturing) {
            int encoderStatus = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!isEOS && ++count > 5) {
                    break;
                }
                if (isEOS && ++count > 50) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                addTrackAndStart(mediaCodec.getOutputFormat());
            } else if (encoderStatus >= 0) {
                ByteBuffer encodedData = mediaCodec.getOutputBuffer(encoderStatus);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    count = 0;
                    if (!muxerStarted) {
                        // A codec that sends no format change first gets its input format as
                        // the track format.
                        addTrackAndStart(mediaCodec.getInputFormat());
                    }
                    writeSample(encodedData, bufferInfo);
                }
                mediaCodec.releaseOutputBuffer(encoderStatus, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    isCapturing = false;
                    break;
                }
            }
        }
    }

    protected void addTrackAndStart(MediaFormat format) {
        trackIndex = muxer.addTrack(format);
        muxerStarted = true;
        if (!muxer.start()) {
            synchronized (muxer) {
                long until = System.currentTimeMillis() + 3000L;
                while (!muxer.isStarted() && System.currentTimeMillis() < until) {
                    try {
                        muxer.wait(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
    }

    protected void writeSample(ByteBuffer data, MediaCodec.BufferInfo info) {
        info.presentationTimeUs = getPTSUs();
        muxer.writeSampleData(trackIndex, data, info);
        prevOutputPtsUs = info.presentationTimeUs;
        lastPtsUs = info.presentationTimeUs;
    }

    protected void release() {
        try {
            if (listener != null) {
                listener.onStopped(this);
            }
        } catch (Exception e) {
            Log.e(TAG, "failed onStopped", e);
        }
        isCapturing = false;
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
            mediaCodec = null;
        }
        muxerStarted = false;
        muxer.stop();
        bufferInfo = null;
    }

    /** Presentation time in microseconds, never going back. */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        if (firstPtsUs < 0) {
            firstPtsUs = result;
        }
        if (result < prevOutputPtsUs) {
            result = prevOutputPtsUs + 1;
        }
        return result;
    }
}
