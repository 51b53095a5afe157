/*
 * The bytes an Olive decoder reads: a file path, a byte array or a content Uri. Each call to
 * getInputStream opens a new stream from the start, so a source can be read more than once.
 */
package com.oplus.gallery.olive_decoder.source;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface DecodeSource {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    long getSourceSize();
}
