package capture;

import android.graphics.Bitmap;

import java.io.File;

/**
 * A finished recording: its file, size, rotation and a thumbnail of its last frame.
 */
public final class VideoResult {
    public File file;
    public int width;
    public int height;
    public int rotation;
    public long durationUs;
    public Bitmap thumbnail;
}
