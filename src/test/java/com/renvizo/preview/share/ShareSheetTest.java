/*
 * Opens the full-screen viewer on one stored photo and exercises the WeChat button on its share
 * sheet under Robolectric. setUp resets the test data, writes a small JPEG, stores it as a media
 * record, starts PreviewFragmentActivity and waits for its adapter. show then opens the sheet and
 * routes every reported share result into the results list. Each test compares the size of
 * StandInPlatform's shared list before and after the tap, so entries left by earlier tests do not
 * matter. Whether WeChat counts as installed depends only on whether installWechat was called.
 */
package com.renvizo.preview.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.PreviewFragmentActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.testsupport.Finger;

import cn.sharesdk.framework.StandInPlatform;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The viewer's share sheet shares an image to WeChat through ShareSDK and reports the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class ShareSheetTest {
    private PreviewFragmentActivity activity;
    private File image;
    /**
     * Filled by the sheet's callback with "channel:success" strings, for example "wechat:true".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context context = DataTestSupport.reset();
        Utils.init((Application) context);
        image = new File(context.getCacheDir(), "shot.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DataTestSupport.onDb(() -> {
            MediaEntity entity = new MediaEntity();
            entity.setPath(image.getAbsolutePath());
            entity.setCaptureTime(1000L);
            // Inserted through DataTestSupport.onDb; the entity's path is the absolute path of the
            // JPEG written above, which the share test later expects to find in the share params.
            return ResourceDataBase.DatabaseHolder.instance.getFitDao().insert(entity);
        });
        Intent intent = new Intent(context, PreviewFragmentActivity.class).putExtra("key_from", 2);
        activity = Robolectric.buildActivity(PreviewFragmentActivity.class, intent).setup().get();
        // Waits until the activity's adapter exists before any test taps a view.
        DataTestSupport.await(() -> activity.adapter != null);
    }

    /** The viewer's share button opens the sheet over the shot. */
    private ShareDialogFragment show() {
        Finger.tap(activity.findViewById(R.id.ivShare));
        // The sheet is looked up by its tag right after the tap, so show expects the fragment to
        // have been added by then.
        ShareDialogFragment sheet = (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share_tag");
        sheet.setShareResultCallback((channel, success) -> results.add(channel + ":" + success));
        return sheet;
    }

    private void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Registers a package named com.tencent.mm with Robolectric's package manager shadow; the
        // not-installed test skips this, so the same tap takes the failure path there.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void wechatShareGoesThroughShareSdkWithTheImage() {
        installWechat();
        // Taken as a baseline because the shared list comes from a static getter and may already
        // hold entries from earlier shares.
        int before = StandInPlatform.getShared().size();
        ShareDialogFragment dialog = show();

        Finger.tap(dialog.requireView().findViewById(R.id.share_wechat));
        // Runs the main-looper work posted within 400 ms of the tap, so the share and its result
        // callback have finished before the checks.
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

        Finger.tap(dialog.requireView().findViewById(R.id.share_wechat));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(before, StandInPlatform.getShared().size());
        assertTrue(results.contains("wechat:false"));
    }
}
