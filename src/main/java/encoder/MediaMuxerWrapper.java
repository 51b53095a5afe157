package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wraps one MediaMuxer for a recording. The video and audio encoders register themselves when
 * they are built; the muxer starts once every registered encoder has added its track and stops
 * once every started encoder has stopped.
 */
public final class MediaMuxerWrapper {
    /** Told how many bytes the recording file holds so far. */
    public interface FileSizeChangeListener {
        void onFileSizeChanged(long size);
    }

    /** Size a recording may not pass unless more2G is set (the limit of a FAT32 card). */
    public static final long LIMIT_2G = 2000L * 1024L * 1024L;

    public final String outputPath;
    public final MediaMuxer muxer;
    public MediaEncoder videoEncoder;
    public MediaEncoder audioEncoder;
    public boolean more2G;
    public FileSizeChangeListener fileSizeChangeListener;
    public int encoderCount;
    public int startedCount;
    public int stoppedCount;
    public boolean started;
    public long writtenBytes;

    public MediaMuxerWrapper(File output) throws IOException {
        outputPath = output.getAbsolutePath();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** Called by an encoder's constructor. */
    synchronized void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaAudioEncoder) {
            if (audioEncoder != null) {
                throw new IllegalArgumentException("Audio encoder already added.");
            }
            audioEncoder = encoder;
        } else {
            if (videoEncoder != null) {
                throw new IllegalArgumentException("Video encoder already added.");
            }
            videoEncoder = encoder;
        }
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** Longest wait for the encoders to write their last output when a recording stops. */
    public static final long STOP_TIMEOUT_MS = 3000L;

    /**
     * Tells every encoder to finish and waits until they have drained, so the file is complete
     * when this returns; the muxer stops when the last one has drained.
     */
    public void stopRecording() {
        if (videoEncoder != null) {
            videoEncoder.stopRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.stopRecording();
        }
        if (videoEncoder != null) {
            videoEncoder.awaitStop(STOP_TIMEOUT_MS);
        }
        if (audioEncoder != null) {
            audioEncoder.awaitStop(STOP_TIMEOUT_MS);
        }
    }

    synchronized int addTrack(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        return muxer.addTrack(format);
    }

    /** Called by an encoder once its track is added; true when the muxer is (now) started. */
    synchronized boolean start() {
        startedCount++;
        if (encoderCount > 0 && startedCount == encoderCount) {
            muxer.start();
            started = true;
            notifyAll();
        }
        return started;
    }

    /** Called by each encoder once it has drained; the last one stops and releases the muxer. */
    synchronized void stop() {
        stoppedCount++;
        if (stoppedCount >= encoderCount) {
            if (started) {
                muxer.stop();
            }
            muxer.release();
            started = false;
        }
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (!started) {
            return;
        }
        if (!more2G && writtenBytes + bufferInfo.size >= LIMIT_2G) {
            return;
        }
        muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        writtenBytes += bufferInfo.size;
        if (fileSizeChangeListener != null) {
            fileSizeChangeListener.onFileSizeChanged(writtenBytes);
        }
    }
}
