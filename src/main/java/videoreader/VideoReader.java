package videoreader;

import frame.BaseFrame;

/**
 * Reads the frames of a video file one by one.
 */
public interface VideoReader {
    int initReader(String path);

    BaseFrame decoderFrame(long sampleTime);

    BaseFrame seekFrame(long sampleTime, int seekMode);

    int setTrim(long trimIn, long trimOut);

    float getFps();

    boolean hasError();

    void release();
}
