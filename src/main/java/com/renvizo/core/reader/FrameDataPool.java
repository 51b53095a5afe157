package com.renvizo.core.reader;

import java.util.ArrayList;

/**
 * Buffers for decoded frame data, shared by the readers; guarded by this class's lock.
 */
public final class FrameDataPool {
    public static final ArrayList<FrameBuffer> buffers = new ArrayList<>();

    private FrameDataPool() {
    }

    /** One frame's data and whether a frame still holds it. */
    public static final class FrameBuffer {
        public boolean inUse;
        public byte[] data;
    }
}
