// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served here). Registration is
// local and succeeds; shareNote hands the note's text and media to the Xiaohongshu app with
// ACTION_SEND and reports the hand-off (or its failure) to the share callback.
package com.xingin.xhssharesdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;

import java.io.File;
import java.util.ArrayList;

public final class XhsShareSdk {
    private static XhsShareGlobalConfig config = new XhsShareGlobalConfig();
    private static XhsShareCallback shareCallback;

    private XhsShareSdk() {
    }

    public static void registerApp(Context context, String appKey, XhsShareGlobalConfig globalConfig,
                                   XhsShareRegisterCallback callback) {
        if (globalConfig != null) {
            config = globalConfig;
        }
        if (callback == null) {
            return;
        }
        if (appKey == null || appKey.isEmpty()) {
            callback.onError(1, "appKey is empty", null);
        } else {
            callback.onSuccess();
        }
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static void shareNote(Activity activity, XhsNote note) {
        try {
            Intent intent = new Intent();
            intent.setPackage("com.xingin.xhs");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (note.title != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, note.title);
            }
            if (note.content != null) {
                intent.putExtra(Intent.EXTRA_TEXT, note.content);
            }
            if (note.videoInfo != null) {
                XhsVideoResourceBean video = note.videoInfo.video;
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, toUri(activity, video.url, video.uri, video.file));
            } else {
                ArrayList<Uri> uris = new ArrayList<>();
                for (XhsImageResourceBean image : note.imageInfo.images) {
                    uris.add(toUri(activity, image.url, image.uri, image.file));
                }
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            activity.startActivity(intent);
            if (shareCallback != null) {
                shareCallback.onSuccess("0");
            }
        } catch (Throwable t) {
            if (shareCallback != null) {
                shareCallback.onError2("SHARE_FAILED", -1, 0, String.valueOf(t.getMessage()), t);
            }
        }
    }

    private static Uri toUri(Context context, String url, Uri uri, File file) {
        if (uri != null) {
            return uri;
        }
        if (url != null && url.contains("://")) {
            return Uri.parse(url);
        }
        File local = file != null ? file : new File(url);
        if (config.fileProviderAuthority != null) {
            return FileProvider.getUriForFile(context, config.fileProviderAuthority, local);
        }
        return Uri.fromFile(local);
    }
}
