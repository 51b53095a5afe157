/*
 * Works in two hops. On the worker thread, saveBase64Image writes the image to a file. The share
 * intent is then built and started on the main thread through postToMain. Every outcome is
 * reported twice: once to the page's CompletionHandler through replyWith, and once through
 * notifyShareResult with the channel, a status string and, on failure, the exception message.
 */
package tasks;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.renvizo.main.CompositionEyeH5WebViewActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import wendu.dsbridge.CompletionHandler;

/**
 * Shares the page's image (1: off the main thread, the data URL is written to a file) to WeChat,
 * Moments or Xiaohongshu through the system share sheet of that app; the page hears the result.
 */
public final class ShareTask implements Runnable {
    public final CompositionEyeH5WebViewActivity host;
    public final String imageData;
    public final String channel;
    public final String title;
    public final String text;
    public final CompletionHandler<JSONObject> handler;
    public final int index;

    public ShareTask(CompositionEyeH5WebViewActivity host, String imageData, String channel, String title,
                     String text, CompletionHandler<JSONObject> handler, int index) {
        this.host = host;
        this.imageData = imageData;
        this.channel = channel;
        this.title = title;
        this.text = text;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void run() {
        File file;
        try {
            // A decode or write failure ends the task with "bad_image" on the worker thread
            // itself, before any main-thread work is queued.
            file = host.saveBase64Image(imageData, "composition_eye_share");
        } catch (IOException e) {
            host.replyWith(handler, CompositionEyeH5WebViewActivity.shareResult("bad_image", false));
            host.notifyShareResult(channel, "bad_image", e.getMessage(), false);
            return;
        }
        host.postToMain(() -> {
            // Only "xhs" targets the Xiaohongshu package; any other channel, null included, goes
            // to WeChat's package.
            String pkg = "xhs".equals(channel) ? "com.xingin.xhs" : "com.tencent.mm";
            // The authority is the app package plus ".provider", so it must match the FileProvider
            // the app declares. FLAG_GRANT_READ_URI_PERMISSION below lets the target app read the
            // file through this content URI.
            Uri uri = FileProvider.getUriForFile(host, host.getPackageName() + ".provider", file);
            // The MIME type comes from the file name: "x.png" gives image/png, and any other name
            // gives image/jpeg.
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType(file.getName().endsWith(".png") ? "image/png" : "image/jpeg")
                    .setPackage(pkg)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, text)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Because of setPackage, startActivity throws ActivityNotFoundException, a
            // RuntimeException, when the target app is absent. That case lands in the
            // "share_failed" branch.
            try {
                host.startActivity(intent);
                host.replyWith(handler, CompositionEyeH5WebViewActivity.shareResult("shared", true));
                host.notifyShareResult(channel, "shared", null, true);
            } catch (RuntimeException e) {
                host.replyWith(handler, CompositionEyeH5WebViewActivity.shareResult("share_failed", false));
                host.notifyShareResult(channel, "share_failed", e.getMessage(), false);
            }
        });
    }
}
