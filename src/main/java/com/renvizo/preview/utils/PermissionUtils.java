package com.renvizo.preview.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/** Permission checks of the preview module. */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Whether the app may write pictures to the shared album: from Android 10 the MediaStore takes
     * the app's own pictures without a permission; before that it needs WRITE_EXTERNAL_STORAGE.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
