package coverloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import effect.EffectWorker;

/**
 * Makes the covers of the import editor's strip: each media's thumbnail, drawn through its
 * filter on the worker, handed to the callback with its index and the version it was made for
 * (a removal bumps the version, so a late cover of the old order is told apart).
 */
public class EffectExecutor {
    private static final int COVER_SIDE = 200;
    public final CopyOnWriteArrayList<String> mediaPaths;
    public final Context context;
    public final boolean pictureMode;
    public ThreadPoolExecutor threadPool;
    public EffectWorker worker;
    public volatile boolean released;
    public volatile int version;
    public Callback callback;

    public interface Callback {
        void onCoverReady(Bitmap bitmap, int index, int version);
    }

    public EffectExecutor(CopyOnWriteArrayList<String> mediaPaths, Context context, boolean pictureMode) {
        this.mediaPaths = mediaPaths;
        this.context = context.getApplicationContext();
        this.pictureMode = pictureMode;
    }

    public synchronized ExecutorService getExecutor() {
        if (threadPool == null) {
            threadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        }
        return threadPool;
    }

    public void removeAt(int index) {
        if (index >= 0 && index < mediaPaths.size()) {
            mediaPaths.remove(index);
            version++;
        }
    }

    /** The media's thumbnail (a video's first frame), drawn through the filter when one is given. */
    public Bitmap makeCover(String path, String filterPath) {
        Bitmap cover = decodeThumbnail(path);
        if (cover == null || filterPath == null) {
            return cover;
        }
        synchronized (this) {
            if (worker == null) {
                worker = new EffectWorker(context);
            }
        }
        return worker.render(cover, filterPath);
    }

    /**
     * Hands a cover to the callback unless the executor was released, with the version read
     * before its index was taken.
     */
    public void deliver(Bitmap cover, int index, int version) {
        Callback cb = callback;
        if (!released && cb != null && cover != null) {
            cb.onCoverReady(cover, index, version);
        }
    }

    static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                return retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= COVER_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
