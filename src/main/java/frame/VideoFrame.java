package frame;

import android.util.Size;

import com.renvizo.core.reader.FrameDataPool;

import java.nio.ByteBuffer;

/**
 * A decoded video frame (YUV 4:2:0): size, colour space, rotation and the pooled buffer holding
 * its data, to be handed back with {@link #release()}.
 */
public class VideoFrame extends BaseFrame {
    public final ByteBuffer buffer;
    public Size size;
    public int colorSpace;
    public int rotate;
    public FrameDataPool.FrameBuffer frameBuffer;

    public VideoFrame(long index, int format, ByteBuffer buffer) {
        super(index, format);
        this.buffer = buffer;
    }

    /** Gives the pooled buffer back. */
    public void release() {
        if (frameBuffer != null) {
            synchronized (FrameDataPool.class) {
                frameBuffer.inUse = false;
            }
            frameBuffer = null;
        }
    }
}
