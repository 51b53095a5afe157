package com.renvizo.preview.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import cn.sharesdk.framework.StandInPlatform;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J8: the share sheet shares an image to WeChat through ShareSDK and reports the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareSheetTest {
    private FragmentActivity activity;
    private File image;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        activity = controller.setup().get();
        image = new File(activity.getCacheDir(), "shot.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private ShareDialogFragment show() {
        ShareDialogFragment dialog = ShareDialogFragment.Companion.newInstanceForSingle(image.getAbsolutePath(), 0, activity);
        dialog.setShareResultCallback((channel, success) -> results.add(channel + ":" + success));
        dialog.show(activity.getSupportFragmentManager(), "share");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void wechatShareGoesThroughShareSdkWithTheImage() {
        installWechat();
        int before = StandInPlatform.getShared().size();
        ShareDialogFragment dialog = show();

        dialog.getDialog().findViewById(com.renvizo.preview.R.id.share_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        List<StandInPlatform.Shared> shared = StandInPlatform.getShared();
        assertEquals(before + 1, shared.size());
        StandInPlatform.Shared last = shared.get(shared.size() - 1);
        assertEquals(Wechat.NAME, last.platform);
        assertEquals(image.getAbsolutePath(), last.params.getImagePath());
        assertTrue(results.contains("wechat:true"));
    }

    @Test
    public void wechatNotInstalledReportsFailureAndSharesNothing() {
        int before = StandInPlatform.getShared().size();
        ShareDialogFragment dialog = show();

        dialog.getDialog().findViewById(com.renvizo.preview.R.id.share_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(before, StandInPlatform.getShared().size());
        assertTrue(results.contains("wechat:false"));
    }
}
