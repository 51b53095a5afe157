/*
 * Static file and stream helpers for the live-photo code: creating and deleting temporary files,
 * copying an InputStream into a file or OutputStream (whole or only its tail), and checking a
 * target file and a LivePhoto before use. All copy variants end in
 * saveInputStreamToFile(InputStream, OutputStream), which reads in 32 KB chunks and always closes
 * the input but leaves the output open. The File variants open and close their own
 * FileOutputStream. Missing inputs are signalled with -1 rather than exceptions, while
 * validateFile and validateParameters throw NullPointerException for null arguments.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;


import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;

class Utils {
    private static final String TAG = "MDC_Utils";

    public Utils() {
    }

    /**
     * close fc
     *
     * @param fc fc
     */
    public static void closeSilently(Closeable fc) {
        // Any Throwable from close is logged and swallowed, so this can run in finally blocks
        // without replacing an earlier exception.
        if (fc != null) {
            try {
                fc.close();
            } catch (Throwable e) {
                Log.w(TAG, "close fail.");
            }
        }
    }

    /**
     * createTmpFile
     *
     * @return tmp file
     */
    public static File createTmpFile() {
        try {
            // Below API 26 no file is created and null is returned, as it is when creation throws
            // IOException; callers must handle null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path tmpFilePath = Files.createTempFile(null, null, new FileAttribute[0]);
                return new File(tmpFilePath.toString());
            }
        } catch (IOException e) {
            Log.w(TAG, "createTmpFile fail:" + e.getMessage());
        }
        return null;
    }

    /**
     * deleteFile
     *
     * @param tmpFile tmp file
     */
    public static void deleteFile(File tmpFile) {
        // Does nothing for null, missing files, or below API 26; an IOException from the delete is
        // only logged.
        if (tmpFile != null && tmpFile.exists()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.delete(tmpFile.toPath());
                }
            } catch (IOException e) {
                Log.w(TAG, "delete fail:" + e.getMessage());
            }
        }
    }

    /**
     * save inputStream to file
     *
     * @param in       inputStream
     * @param destFile target file
     * @return size
     * @throws IOException
     */
    public static long saveInputStreamToFile(InputStream in, File destFile) throws IOException {
        // -1 means nothing was attempted because an argument was null; otherwise the result is the
        // byte count copied. Opening destFile this way truncates it.
        long writeSize = -1;
        if (in == null || destFile == null) {
            return writeSize;
        }
        try (FileOutputStream fos = new FileOutputStream(destFile)) {
            writeSize = saveInputStreamToFile(in, fos);
        }
        return writeSize;
    }

    /**
     * save tail inputStream to file
     *
     * @param in       inputStream
     * @param out      target file
     * @param writeLen write len
     * @return size
     * @throws IOException
     */
    public static long saveTailInputStreamToFile(InputStream in, OutputStream out,
                                                 int writeLen) throws IOException {
        long writeSize = -1;
        // Returns -1 when writeLen exceeds the bytes available() reports, so the tail length must
        // fit the stream.
        if (in == null || out == null || writeLen > in.available()) {
            return writeSize;
        }
        // Skips everything except the last writeLen bytes as measured by available(): with 1000
        // available and writeLen 200, 800 bytes are skipped and the remaining 200 copied.
        int skipLen = in.available() - writeLen;
        long skipSize = MediaUtils.skipStream(in, skipLen);
        // A short skip returns 0, distinct from the -1 argument failure, and nothing is written.
        if (skipSize != skipLen) {
            Log.e(TAG, "saveTailInputStreamToFile skip error,skip: " + skipSize + ", should: " + skipLen);
            return 0;
        }
        writeSize = saveInputStreamToFile(in, out);
        return writeSize;
    }

    public static long saveInputStreamToFile(InputStream in, OutputStream out) throws IOException {
        long size = 0;
        byte[] buffer = new byte[1024 * 32];
        if (in == null || out == null) {
            // Even on the null-argument path a non-null input is closed, so callers give up
            // ownership of in on every call.
            if (in != null) {
                in.close();
            }
            return -1;
        }
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                size += count;
            }
        } finally {
            // The input is closed even when read or write throws; out is never closed here.
            in.close();
        }
        return size;
    }

    /**
     * Validate a file.
     *
     * @param file File.
     *
     * @return Return {@code false} if the file does not exist or cannot be created.
     *
     * @throws IOException Throw if an I/O error occurs while creating the file.
     */
    public static boolean validateFile(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("input param is invalid");
        }
        // An existing file passes untouched. A missing one is created empty, and false is returned
        // only if createNewFile reports it could not be created.
        if (!file.exists() && !file.createNewFile()) {
            Log.w(TAG, "file not exits, createNewFile fail");
            return false;
        }
        return true;
    }

    /**
     * Validate input LivePhoto parameters.
     *
     * @param livePhoto LivePhoto.
     *
     * @return Returns false if the parameter is invalid,such as zero duration.
     *
     * @throws NullPointerException Throw if any parameter is empty.
     */
    public static boolean validateParameters(LivePhoto livePhoto) {
        if (livePhoto == null) {
            throw new NullPointerException("input param is invalid");
        }
        // A null photo or video throws rather than returning false, so only a non-positive
        // duration yields false.
        if (livePhoto.getPhoto() == null || livePhoto.getVideo() == null) {
            throw new NullPointerException("LivePhoto param is invalid");
        }
        if (livePhoto.getDuration() <= 0) {
            Log.w(TAG, "LivePhoto duration is invalid");
            return false;
        }
        // A negative frame index and start are clamped to 0 on the passed object itself, so the
        // caller sees the corrected values after a true result.
        if (livePhoto.getFrameIndex() < 0) {
            livePhoto.setFrameIndex(0);
        }
        if (livePhoto.getStart() < 0) {
            livePhoto.setStart(0);
        }
        return true;
    }

    /**
     * delete file
     *
     * @param path path file
     */
    public static void deleteFile(String path) {
        // A null or empty path is ignored; like the File overload, nothing happens below API 26.
        if (!TextUtils.isEmpty(path)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.delete(Paths.get(path));
                }
            } catch (IOException e) {
                Log.w(TAG, "delete fail:" + e.getMessage());
            }
        }
    }

    /**
     * 把整个图片流在2中读取出来，写到firstPath 中
     * @param inputStream 输入流
     * @param firstPath 文件存储path
     * @param isAppend 是否追加
     * @return 文件大小
     * @throws IOException io异常
     */
    public static long saveInputStreamToFile(InputStream inputStream,
                                             File firstPath, boolean isAppend) throws IOException {
        long writeSize = -1;
        if (inputStream == null || firstPath == null) {
            return writeSize;
        }
        // With isAppend true the copy adds to the end of firstPath; with false it overwrites it.
        // In both cases try-with-resources closes the file stream and the shared copy helper
        // closes the input.
        try (FileOutputStream fos = new FileOutputStream(firstPath, isAppend)) {
            writeSize = saveInputStreamToFile(inputStream, fos);
        }
        return writeSize;
    }
}
