/*
 * Runs one save request. The host's saveBase64Image first turns the page's image data into a file.
 * A MediaStore image row named after that file is then inserted, the file's bytes are streamed
 * into that row, and the page's completion handler receives a success object carrying the new
 * content URI. All steps share one try, so an IOException, JSONException or runtime failure at any
 * step ends in the single error reply save_failed.
 */
package runnables;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvizo.main.CompositionEyeH5WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import wendu.dsbridge.CompletionHandler;

/**
 * Saves the page's image to the album (4: off the main thread): the data URL is checked and
 * written, then copied into Pictures/Kapi through the media store; the page gets the result.
 */
public final class PlanScrollRunnable implements Runnable {
    public final int index;
    public final CompositionEyeH5WebViewActivity host;
    public final String imageData;
    public final String filename;
    public final CompletionHandler<JSONObject> callback;

    public PlanScrollRunnable(int index, CompositionEyeH5WebViewActivity host, String imageData, String filename,
                              CompletionHandler<JSONObject> callback) {
        this.index = index;
        this.host = host;
        this.imageData = imageData;
        this.filename = filename;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            File file = host.saveBase64Image(imageData, filename);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // The MIME type follows the file name's suffix, matched case-sensitively. For example,
            // "a.png" becomes image/png, while "a.PNG" or "a.webp" is labelled image/jpeg.
            values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
            // The RELATIVE_PATH column exists only from Android 10. On older versions it is left
            // out, and the row goes to the media store's default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Kapi");
            }
            Uri uri = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert may return null. Throwing here routes that case into the catch, which sends
            // the error reply.
            if (uri == null) {
                throw new IOException("media store refused");
            }
            // Both streams are closed before the reply. If openOutputStream returns null, the
            // write throws a NullPointerException, which is caught as a RuntimeException.
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = host.getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[16 * 1024];
                // The file is copied in 16 KiB chunks until read returns -1 at the end of the
                // file.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            JSONObject result = CompositionEyeH5WebViewActivity.successResult(host, true);
            result.put("uri", uri.toString());
            host.replyWith(callback, result);
        } catch (IOException | JSONException | RuntimeException e) {
            host.replyWith(callback, CompositionEyeH5WebViewActivity.errorResult("save_failed"));
        }
    }
}
