package b6;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The cover picture of a live photo made from its video: the first frame, as a JPEG in the cache
 * folder "live_cover", named after the video.
 */
public final class LiveCoverUtils {

    private LiveCoverUtils() {
    }

    public static String getCoverPath(Context context, String videoPath) {
        File dir = new File(context.getCacheDir(), "live_cover");
        dir.mkdirs();
        String name = new File(videoPath).getName();
        int dot = name.lastIndexOf('.');
        return new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_cover.jpg").getPath();
    }

    /** Writes the video's first frame to {@code coverPath}; false when no frame could be read. */
    public static boolean extractCover(String videoPath, String coverPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(coverPath)) {
                return frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                frame.recycle();
            }
        } catch (RuntimeException | IOException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing more to free
            }
        }
    }

    public static void deleteCover(String coverPath) {
        if (coverPath != null) {
            new File(coverPath).delete();
        }
    }
}
