package callbacks;

import com.renvizo.camera.size.Size;

import java.io.File;

/**
 * What a finished recording produced: the file, the encoded size and the part of it that holds
 * picture.
 */
public final class VideoCaptureStub {
    public final boolean valid;
    public final File file;
    public final Size size;
    public final Size validSize;
    public final int rotation;
    public final long durationUs;

    public VideoCaptureStub(Builder builder) {
        this.valid = builder.valid;
        this.file = builder.file;
        this.size = builder.size;
        this.validSize = builder.validSize;
        this.rotation = builder.rotation;
        this.durationUs = builder.durationUs;
    }

    public static final class Builder {
        public boolean valid;
        public File file;
        public Size size;
        public Size validSize;
        public int rotation;
        public long durationUs;
    }
}
