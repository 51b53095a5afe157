package capture;

/**
 * Figures of a recording, passed on when it ends. Recorder type 0 is the app's own encoder, whose
 * file is read back afterwards for its real fps, duration and bitrate.
 */
public final class RecordingInfo {
    public int recorderType;
    public long durationUs;
    public long duration;
    public float fps;
    public long bitrate;
    public int width;
    public int height;
}
