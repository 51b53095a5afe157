/*
 * Stream helpers of the live photo code.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import java.io.IOException;
import java.io.InputStream;

class MediaUtils {
    private MediaUtils() {
    }

    /**
     * Skips up to count bytes, reading where skip makes no progress, and returns how many were
     * skipped; fewer than count only at the end of the stream.
     */
    static long skipStream(InputStream in, long count) throws IOException {
        long skipped = 0;
        while (skipped < count) {
            long step = in.skip(count - skipped);
            if (step <= 0) {
                if (in.read() < 0) {
                    break;
                }
                step = 1;
            }
            skipped += step;
        }
        return skipped;
    }
}
