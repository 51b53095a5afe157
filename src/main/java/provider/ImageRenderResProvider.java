package provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Hands the import editor's preview renderer the picture to draw: the current media's edit
 * source (the AI or transition result when there is one, else the original), decoded no larger
 * than the preview needs.
 */
public class ImageRenderResProvider {
    private static final int MAX_SIDE = 2048;
    public final Source source;

    public ImageRenderResProvider(Source source) {
        this.source = source;
    }

    /** The path of the picture to draw now, or null without media. */
    public String getSource() {
        return source.getEditSource();
    }

    /** The screen whose current picture is drawn. */
    public interface Source {
        String getEditSource();
    }

    public Bitmap loadImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
