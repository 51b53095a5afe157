/*
 * Stand-in for Xiaomi's live photo SDK, com.xiaomi.livephoto.MiLivePhotoTools (not served).
 * Xiaomi live photos are Google-style motion photos, so it answers from the file's own bytes with
 * the app's StandardLivePhotoUtils: a file whose XMP marks it as a motion photo is live, and
 * decoding splits it into the image and video paths given. Anything else is not live.
 */
package com.xiaomi.livephoto;

import android.content.Context;

import com.renvizo.common.live.parse.StandardLivePhotoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class MiLivePhotoTools {
    private MiLivePhotoTools() {
    }

    public static boolean isDeviceSupportLivePhoto() {
        return true;
    }

    public static boolean isLivePhoto(Context context, String path) {
        return isLivePhotoFile(path);
    }

    public static boolean isLivePhotoFile(String path) {
        return path != null && StandardLivePhotoUtils.INSTANCE.probeFile(new File(path));
    }

    /**
     * Writes the cover to imagePath and the video to videoPath; null when the file is not a motion
     * photo or can't be split.
     */
    public static LivePhotoInfo decodeLivephoto(String path, String imagePath, String videoPath) throws IOException {
        File image = new File(imagePath);
        File workDir = new File(image.getParentFile(), "mi_live_" + System.nanoTime());
        try {
            StandardLivePhotoUtils.StandardLivePhotoInfo info =
                    StandardLivePhotoUtils.INSTANCE.parseFile(new File(path), workDir);
            if (info == null) {
                return null;
            }
            Files.move(info.getSourceFile().toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(info.getVideoFile().toPath(), new File(videoPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new LivePhotoInfo(imagePath, videoPath, info.getPresentationTimestampUs());
        } finally {
            File[] left = workDir.listFiles();
            if (left != null) {
                for (File f : left) {
                    f.delete();
                }
            }
            workDir.delete();
        }
    }

    /** Where a decoded live photo was written, and the cover frame's time in the video. */
    public static final class LivePhotoInfo {
        public final String imagePath;
        public final String videoPath;
        public final long presentationTimestampUs;

        LivePhotoInfo(String imagePath, String videoPath, long presentationTimestampUs) {
            this.imagePath = imagePath;
            this.videoPath = videoPath;
            this.presentationTimestampUs = presentationTimestampUs;
        }
    }
}
