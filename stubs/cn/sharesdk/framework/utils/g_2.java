// Stand-in for ShareSDK's obfuscated share-intent helper (cn.sharesdk.framework.utils.g_2, not
// served here): sends images or a video straight to a platform app's activity with ACTION_SEND,
// handing files over through ShareSDKFileProvider.
package cn.sharesdk.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.MobSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class g_2 {
    private String packageName;
    private String activityName;

    /** The app and activity the share goes to. */
    public void setTarget(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
    }

    /** Sends the share's images (paths, files or Uris). */
    public void shareImages(Platform.ShareParams shareParams, Platform platform) {
        Context context = MobSDK.getContext();
        ArrayList<Uri> uris = new ArrayList<>();
        String[] paths = shareParams.getImageArray();
        if (paths == null && shareParams.getImagePath() != null) {
            paths = new String[]{shareParams.getImagePath()};
        }
        if (paths != null) {
            for (String path : paths) {
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    uris.add(fileUri(context, new File(path)));
                }
            }
        }
        if (shareParams.getImageFileList() != null) {
            for (File file : shareParams.getImageFileList()) {
                uris.add(fileUri(context, file));
            }
        }
        if (shareParams.getImageUriList() != null) {
            uris.addAll(shareParams.getImageUriList());
        }
        Intent intent = baseIntent();
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/*");
        if (!TextUtils.isEmpty(shareParams.getText())) {
            intent.putExtra(Intent.EXTRA_TEXT, shareParams.getText());
        }
        context.startActivity(intent);
    }

    /** Sends a video Uri and reports the hand-off to the listener. */
    public void shareVideo(Uri videoUri, Platform platform, PlatformActionListener listener) {
        sendVideo(videoUri, platform, listener);
    }

    /** Sends a video file and reports the hand-off to the listener. */
    public void shareVideo(String path, Platform platform, PlatformActionListener listener) {
        sendVideo(fileUri(MobSDK.getContext(), new File(path)), platform, listener);
    }

    private void sendVideo(Uri uri, Platform platform, PlatformActionListener listener) {
        try {
            Intent intent = baseIntent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            MobSDK.getContext().startActivity(intent);
            if (listener != null) {
                listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<>());
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(platform, Platform.ACTION_SHARE, t);
            }
        }
    }

    private Intent baseIntent() {
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Uri fileUri(Context context, File file) {
        return ShareSDKFileProvider.getUriForFile(context,
                context.getPackageName() + ".cn.sharesdk.ShareSDKFileProvider", file);
    }
}
