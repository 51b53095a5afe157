/*
 * Streams a task's result image over a shared OkHttp client into a private temporary file, caps
 * its size, forces it to disk, and only then renames it onto the final file. A 404 or 410 becomes
 * InvalidResultException only when the caller passed a compensation reason; otherwise any
 * non-success status is a plain IOException.
 */
package com.renvizo.preview.collage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads a task image into a temporary file and renames it to its final place. */
public final class CollageTaskMaterializer {
    private static final int CALL_TIMEOUT_SECONDS = 60;
    private static final long MAX_RESULT_BYTES = 32L * 1024 * 1024;

    /**
     * Connection-failure retries are off, and callTimeout bounds the whole call, including reading
     * the body.
     */
    public static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .callTimeout(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build();

    /** Thrown when the result image is gone (HTTP 404/410); carries the compensation reason. */
    public static final class InvalidResultException extends IOException {
        final String compensationReason;

        public InvalidResultException() {
            this(null);
        }

        public InvalidResultException(String compensationReason) {
            super("Invalid collage result");
            this.compensationReason = compensationReason;
        }
    }

    public static void downloadAndPublish(File privateTemp, File privateFinal,
                                          String imageUrl, String compensationReason) throws IOException {
        Request request = new Request.Builder().url(imageUrl).build();
        try (Response response = HTTP_CLIENT.newCall(request).execute()) {
            if (compensationReason != null
                    && (response.code() == 404 || response.code() == 410)) {
                throw new InvalidResultException(compensationReason);
            }
            // A declared length over 32 MiB is refused before reading; an unknown length, reported
            // as -1, passes here and is limited by the copy loop.
            if (!response.isSuccessful() || response.body() == null
                    || response.body().contentLength() > MAX_RESULT_BYTES) {
                throw new IOException("Unable to download task image");
            }
            try (InputStream bytes = response.body().byteStream();
                 FileOutputStream output = new FileOutputStream(privateTemp)) {
                byte[] buffer = new byte[32 * 1024];
                long copied = 0L;
                int read;
                while ((read = bytes.read(buffer)) != -1) {
                    copied += read;
                    // The running total is checked before each write, so the temporary file never
                    // grows past 32 MiB.
                    if (copied > MAX_RESULT_BYTES) {
                        throw new IOException("Task image exceeds size limit");
                    }
                    output.write(buffer, 0, read);
                }
                // The bytes are synced to disk before the rename, so they are durable before the
                // file appears under its final name.
                output.getFD().sync();
            }
        }
        if (!privateTemp.renameTo(privateFinal)) {
            throw new IOException("Cannot publish generated layer");
        }
    }
}
