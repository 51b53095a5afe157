/*
 * Stand-in for the Honor media data center SDK's LivePhotoUtils (not served). It answers from the
 * file's own bytes: the motion-photo XMP read by the in-tree XmpParser says whether the file is a
 * live photo and how long the video at its end is; the image is everything before that video.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LivePhotoUtils {
    private LivePhotoUtils() {
    }

    public static boolean isLivePhoto(String path) throws IOException {
        return videoLength(path) > 0;
    }

    public static boolean extractImage(String path, File imageFile) throws IOException {
        long videoLength = videoLength(path);
        if (videoLength <= 0 || imageFile == null || !Utils.validateFile(imageFile)) {
            return false;
        }
        long imageLength = new File(path).length() - videoLength;
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(imageFile)) {
            byte[] buffer = new byte[32 * 1024];
            long remaining = imageLength;
            while (remaining > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read < 0) {
                    return false;
                }
                out.write(buffer, 0, read);
                remaining -= read;
            }
        }
        return true;
    }

    public static boolean extractVideo(String path, File videoFile) throws IOException {
        long videoLength = videoLength(path);
        if (videoLength <= 0 || videoFile == null || !Utils.validateFile(videoFile)) {
            return false;
        }
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(videoFile)) {
            return Utils.saveTailInputStreamToFile(in, out, (int) videoLength) == videoLength;
        }
    }

    /**
     * The video length the XMP gives for a motion photo, or 0 when the file is not one.
     */
    private static long videoLength(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        XmpInfo info;
        try (InputStream in = new FileInputStream(file)) {
            info = XmpParser.getXmpInfo(in);
        }
        if (info == null || info.getMotionPhoto() != 1) {
            return 0;
        }
        long videoLength = info.getMotionPhotoVideoLength();
        return videoLength > 0 && videoLength < file.length() ? videoLength : 0;
    }
}
