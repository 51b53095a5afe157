/*
 * Checked IOException that carries the numeric rejection code from an upload preflight check, and
 * also embeds it in its message.
 */
package com.renvizo.preview.collage;

import java.io.IOException;

/** Thrown when the collage upload preflight is rejected with the given code. */
final class CollageUploadPreflight$Rejected extends IOException {
    final int code;

    public CollageUploadPreflight$Rejected(int code) {
        super("Collage upload preflight rejected, code=" + code);
        this.code = code;
    }
}
