package com.renvizo.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shares images or videos with the system share sheet, or straight to one app when a package is given. */
public final class ShareIntentHelper {
    private ShareIntentHelper() {
    }

    private static Uri uri(Activity activity, File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }

    /** Starts the share; false when no app takes it. */
    private static boolean share(Activity activity, List<File> files, String mime, String targetPackage) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : files) {
            uris.add(uri(activity, f));
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(targetPackage)) {
            intent.setPackage(targetPackage);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean shareImage(Activity activity, File file) {
        return share(activity, Collections.singletonList(file), "image/*", null);
    }

    public static boolean shareImages(Activity activity, List<File> files, String targetPackage) {
        return share(activity, files, "image/*", targetPackage);
    }

    public static boolean shareVideo(Activity activity, File file, String targetPackage) {
        return share(activity, Collections.singletonList(file), "video/*", targetPackage);
    }

    public static boolean shareVideos(Activity activity, List<File> files, String targetPackage) {
        return share(activity, files, "video/*", targetPackage);
    }
}
