package recorder;

import java.io.File;

import encoder.MediaMuxerWrapper;

/**
 * Watches a recording as the muxer reports its file size: warns once when the file nears the
 * muxer's 2 GB limit, and when the storage it is written to runs short.
 */
public final class RecordMonitor implements MediaMuxerWrapper.FileSizeChangeListener {
    /** How close to the limit the file may grow before the warning. */
    public static final long ALMOST_MAX_MARGIN = 50L * 1024L * 1024L;
    /** Free space under which the device counts as short of storage. */
    public static final long MIN_FREE_SPACE = 100L * 1024L * 1024L;

    public interface Listener {
        void onDeviceMemInsufficient(long deviceMem);

        void onFileSizeAlmostMax(long fileSize);
    }

    private final Listener listener;
    private final File dir;
    private boolean sizeWarned;
    private boolean memWarned;
    private long lastSize;

    public RecordMonitor(Listener listener, File dir) {
        this.listener = listener;
        this.dir = dir;
    }

    /** A new recording starts: the warnings may come again. */
    public void reset() {
        sizeWarned = false;
        memWarned = false;
    }

    @Override
    public void onFileSizeChanged(long size) {
        if (size < ALMOST_MAX_MARGIN) {
            sizeWarned = false;
        }
        // A new recording's muxer counts from zero again: the storage warning may come again.
        if (size < lastSize) {
            memWarned = false;
        }
        lastSize = size;
        if (!sizeWarned && size >= MediaMuxerWrapper.LIMIT_2G - ALMOST_MAX_MARGIN) {
            sizeWarned = true;
            listener.onFileSizeAlmostMax(size);
        }
        long free = dir.getUsableSpace();
        if (!memWarned && free < MIN_FREE_SPACE) {
            memWarned = true;
            listener.onDeviceMemInsufficient(free);
        }
    }
}
