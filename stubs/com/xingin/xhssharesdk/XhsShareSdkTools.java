// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served here): whether the
// installed Xiaohongshu app can take a note; code 0 means yes, 1 that the app is not installed.
package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.xingin.xhssharesdk.model.other.VersionCheckResult;

public final class XhsShareSdkTools {
    private XhsShareSdkTools() {
    }

    public static VersionCheckResult isSupportShareNote(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.xingin.xhs", 0);
            return new VersionCheckResult(0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return new VersionCheckResult(1);
        }
    }
}
